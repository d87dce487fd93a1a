/*
 * Shows one sales lead's follow-up screen: the lead's contact, phone and company, a grid of the
 * people in charge of it, and a calendar whose selected day drives a list of follow-up log
 * entries. The first time the page becomes visible, it reads clueID and nextDate from the host
 * activity's intent and fetches the lead detail and the people in charge. Every onResume rebinds
 * the views and jumps the calendar back to today, which fetches that day's log. Tapping a day
 * fetches the log for that day. The edit toggle, the delete dialog and the add-person activity
 * change the people grid and then reload it from the server. All requests are asynchronous HTTP
 * GETs whose callbacks write into the shared lists and views.
 */
package com.talvalor.officetwo.activity.work.clue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.ClueFollowBean;
import com.talvalor.officetwo.beans.FollowBean;
import com.talvalor.officetwo.calendar.KCalendar;
import com.talvalor.officetwo.calendar.KCalendar.OnCalendarClickListener;
import com.talvalor.officetwo.calendar.KCalendar.OnCalendarDateChangedListener;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mGridView;
import com.talvalor.officetwo.view.mListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ClueFollow extends Fragment implements OnClickListener{

	View view;
	/**
	 * Lead id read from the host activity's intent in setUserVisibleHint; it is sent as leads_id
	 * or id in every request.
	 */
	String clueID="";
	/**
	 * Set to the main person in charge in dealFZR; dialogDel and del take their own parameter of
	 * the same name, which shadows this field.
	 */
	String userID="";
	/**
	 * Read from the intent together with clueID; initView copies it into tv_nextDate.
	 */
	String nextDate="";
	/**
	 * Makes setUserVisibleHint read the intent and fetch the lead detail and people grid only the
	 * first time the page becomes visible.
	 */
	Boolean IsFirst=true;
	private LinearLayout ll_calendar,ll_dismiss;	//加载日历的控件	
	private TextView tv_date,tv_nextDate,tv_name,tv_phone,tv_comp,tv_edit;				//日历控件年月的显示
	private KCalendar calendar;
	private mListView listView;
	MyAdapter adapter;
	mGridView gv;
	/**
	 * Grid data built by dealFZR. Index 0 is the main person in charge, then come the other
	 * people, then one blank entry that the grid draws as the add tile, so once loaded it holds at
	 * least two items.
	 */
	List<ClueFollowBean> listFZR=new ArrayList<ClueFollowBean>();
	/**
	 * Gives the same yyyy-MM-dd shape that the calendar passes to onCalendarClick and
	 * setCalendarDayBgColor, and that date carries to the server.
	 */
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Reused by every grid cell in MyAdapter.getView; each new cell overwrites them before
	 * applying them.
	 */
	ViewGroup.LayoutParams para,para02;
	/**
	 * "0" is view mode and "1" is edit mode; tv_edit toggles it, and MyAdapter.getView reads it to
	 * decide which icons show.
	 */
	String flag="0";
	
	/**
	 * Pixel width from MathUtil.getPhonePX; each grid cell is sized to a fifth of it.
	 */
	int screenWidth;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view=inflater.inflate(R.layout.fragment_clue_follow_, null);
		screenWidth=MathUtil.getPhonePX(getActivity());
		return view;
	}

	@Override 
	public void onResume() {
		super.onResume();
		// Views are looked up again on every resume, so the listeners and the stored date are
		// reapplied to the same inflated view.
		initView(view);
		//加载系统时间的日历
		if(mList.size()!=0){
			mList.clear();
			mAdapter.notifyDataSetChanged();				
		}
		// Runs after initView, so the restored date is replaced by today and the log always
		// reloads for today on resume.
		backtoday();
	}

	/**
	 * Selected day as yyyy-MM-dd; sent as datetime and kept across resumes so initView can reopen
	 * its month.
	 */
	private String date=null;
	private List<String> list = new ArrayList<String>();
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reads the extras from the hosting activity, so that activity must be attached when the
		// page first turns visible.
		if (isVisibleToUser&&IsFirst) {
		clueID = getActivity().getIntent().getStringExtra("clueID");
		nextDate= getActivity().getIntent().getStringExtra("nextDate");
		loadInfo();
		loadFZR();
		IsFirst=!IsFirst;
		}
	}

	private void initView(View view){
		gv=(mGridView)view.findViewById(R.id.GV);
		gv.setFocusable(false);
		ll_dismiss=(LinearLayout)view.findViewById(R.id.ll_dismiss);
		tv_edit=(TextView)view.findViewById(R.id.tv_edit);
		tv_nextDate=(TextView)view.findViewById(R.id.tv_nextDate);
		// Shows whatever nextDate holds at this moment; it is only filled in setUserVisibleHint.
		tv_nextDate.setText(nextDate);
		tv_name=(TextView)view.findViewById(R.id.tv_name);
		tv_phone=(TextView)view.findViewById(R.id.tv_phone);
		tv_comp=(TextView)view.findViewById(R.id.tv_comp);
		tv_date=(TextView)view.findViewById(R.id.tv_date_cal);
		calendar = (KCalendar)view.findViewById(R.id.popupwindow_calendar);
		listView=(mListView)view.findViewById(R.id.lv_list);
		tv_date.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		//恢复已选中的日期
		if(date!=null){
		// Year is the text before the first '-' and month is the text between the first and last
		// '-', so the string must keep the yyyy-MM-dd shape or parseInt throws.
		int years=Integer.parseInt(date.substring(0, date.indexOf("-")));
	  	int month=Integer.parseInt(date.substring(date.indexOf("-")+1, date.lastIndexOf("-")));
		tv_date.setText(years + "年" + month + "月");
		calendar.showCalendar(years, month);  // 设置要显示的年月
		calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
		}
		// 监听所选中的日期
		calendar.setOnCalendarClickListener(new OnCalendarClickListener() {

				@Override
				public void onCalendarClick(int row, int col, String dateFormat) {
					// A tap on a greyed day from a neighbouring month only turns the page. With
					// month 1 shown, a tap in month 12 gives 1-12 = -11 in the first test, which
					// counts as the previous month. With month 12 shown, a tap in month 1 gives
					// 1-12 = -11 in the second test, which turns forward.
					int month =Integer.parseInt( dateFormat.substring(dateFormat.indexOf("-")+1, dateFormat.lastIndexOf("-")));
					if(calendar.getCalendarMonth()-month==1//跨年跳转
							||calendar.getCalendarMonth()-month==-11){
						calendar.lastMonth();
						
					}else if(month-calendar.getCalendarMonth()==1//跨年跳转
							||month-calendar.getCalendarMonth()==-11){
						calendar.nextMonth();
						
					}else{
						// Only a day in the shown month becomes the selected date; the highlights
						// are cleared, the old log rows are dropped and the log is fetched for the
						// new day.
						date=dateFormat;
						
						calendar.removeAllBgColor();
						if(mList.size()!=0){
							mList.clear();
							mAdapter.notifyDataSetChanged();				
						}
						
						FollowScheduleList();
					  	calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
					}
				}
		});

		//监听日历控件月份变换，更新年月显示
		calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener() {	

				@Override
				public void onCalendarDateChanged(int year, int month) {
					tv_date.setText(year + "年" + month + "月");
				}
		});
		initEvent();
	}
	
	private void initEvent() {
		ll_dismiss.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
	}
	
	MyFollowAdapter mAdapter;
	List<FollowBean> mList = new ArrayList<FollowBean>();
	/*
	 *跟进日报的数据
	 */
	private void FollowScheduleList() {
		// Fetches the log for the selected day, sending leads_id, the company and user ids, and
		// datetime set to date. Callers clear mList first, because the callback appends to it.
		AsyncHttpClient client = new AsyncHttpClient();
		// 5000 ms timeout; both callbacks dismiss the progress dialog.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		Log.e("AAAAAAAAAAAAAAAAAA","调用了~~~~~~~~~~~~~~~~~~~~~");
		String url = "http://api.sample-crm.example/apis/crm/leads-follow-log/leads-follow-log-list";
		params.put("leads_id", clueID);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("datetime", date);
		// Blocking progress dialog, shown until either callback runs.
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try{
					JSONObject obj=new JSONObject(new String(arg2));
					// result is read before the success check, so a reply without a result array
					// goes straight to the catch and shows no message.
					JSONArray result=obj.getJSONArray("result");
					if(JsonUtil.isSuccess(obj)){
							for (int i = 0; i < result.length(); i++) {
								JSONObject itemObj=result.getJSONObject(i); 
								FollowBean folloslist= new FollowBean();
								folloslist.setCurrentDate(itemObj.getString("currentDate"));
								folloslist.setIs_relation(itemObj.getString("is_relation"));
								folloslist.setContacts_name(itemObj.getString("contacts_name"));
								mList.add(folloslist);
								
								// The adapter is rebuilt around mList after each added row, so
								// mAdapter always wraps the same list the fragment clears.
								mAdapter = new MyFollowAdapter(getActivity(),mList);
								listView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();									
							}
					}else{
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}
					}catch (Exception e){
						e.printStackTrace();
					}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				dlg.dismiss();
				try {
					JSONObject obj =  new JSONObject(new String(arg2));
					String strerror = obj.getString("message");
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Resets the selection to today's date as yyyy-MM-dd and clears the day highlights and log
	 * rows. It then fetches today's log, highlights today, redraws the calendar and refreshes the
	 * year/month header from it.
	 */
	private void backtoday() {
		date=sDateFormat.format(new Date());
		calendar.removeAllBgColor();
		list.clear();
	  	if(mList.size()!=0){
			mList.clear();
			mAdapter.notifyDataSetChanged();				
		}
		FollowScheduleList();
	  	calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
		calendar.showCalendar();  // 设置要显示的年月
	  	tv_date.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
	}
	
	/**
	 * Fetches the lead detail and hands the reply to setData; the failure path toasts a request to
	 * check the network.
	 */
	public void loadInfo(){
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params=new RequestParams();
		String url="http://api.sample-crm.example/apis/crm/leads/get-leads-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("leads_id", clueID);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");	
		client.get(url,params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try{
					JSONObject obj=new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj)){
						setData(obj);
					}else{
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}
					}catch (Exception e){
						e.printStackTrace();
					}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
		
		private void setData(JSONObject obj) throws Exception{
			// result is read as text and parsed again. getString throws if a key is missing, and
			// the throw ends in loadInfo's catch, leaving the remaining fields unchanged. Empty
			// values keep the current text.
			JSONObject object=new JSONObject(obj.getString("result"));
			if(!TextUtils.isEmpty(object.getString("contacts_name"))){
				tv_name.setText(object.getString("contacts_name"));
			}
			if(!TextUtils.isEmpty(object.getString("mobile"))){
				tv_phone.setText(object.getString("mobile"));
				}
			if(!TextUtils.isEmpty(object.getString("name"))){
				tv_comp.setText(object.getString("name"));
				}
	}
	/**
	 * Fetches the people in charge of the lead without a progress dialog, and dealFZR turns a
	 * successful reply into the grid. Also called after a delete and after the add-person activity
	 * returns.
	 */
	private void loadFZR(){
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params=new RequestParams();
		String url="http://api.sample-crm.example/apis/crm/leads/all-charge";
		params.put("id", clueID);
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url,params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try{
					JSONObject obj=new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj)){
						dealFZR(obj);
					}else{
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}
					}catch (Exception e){
						e.printStackTrace();
					}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void dealFZR(JSONObject obj) throws JSONException{
		// Cleared first, so reloads after an add or a delete replace the grid instead of appending
		// to it.
		listFZR.clear();
	
			JSONObject object=new JSONObject(obj.getString("result"));
			JSONObject result=new JSONObject(object.getString("main"));
			userID=result.getString("user_id");
			ClueFollowBean clueFollowbean=new ClueFollowBean();
			clueFollowbean.setHead_pic(result.getString("head_pic"));
			clueFollowbean.setUser_id(result.getString("user_id"));
			clueFollowbean.setName(result.getString("name"));
			listFZR.add(clueFollowbean);
			// This local list shadows the field of the same name; it only holds the parsed other
			// entries until they are appended.
			List<ClueFollowBean> mList=new ArrayList<ClueFollowBean>();
			mList=JSON.parseArray(object.getString("other"), ClueFollowBean.class);
			for (int i = 0; i < mList.size(); i++) {
				listFZR.add(mList.get(i));
			}
			// The blank last entry becomes the add tile in MyAdapter; its empty name shows no
			// label.
			ClueFollowBean clueFollowbean02=new ClueFollowBean();
			clueFollowbean02.setHead_pic("");
			clueFollowbean02.setUser_id("");
			clueFollowbean02.setName("");
			listFZR.add(clueFollowbean02);
			adapter=new MyAdapter(listFZR,getActivity());
			gv.setAdapter(adapter);
			
		}

	/**
	 * Draws listFZR as the people grid. The first cell is the main person with a crown icon, the
	 * last cell is the add tile, and the cells between are people who can be deleted.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<ClueFollowBean> mItemList;
		private Context mContext;

		public MyAdapter(List<ClueFollowBean> list, Context context) {
			mItemList = list;
			mContext = context;
		}
		public void update(List<ClueFollowBean> list){  
	        this.mItemList  = list;    
	        this.notifyDataSetChanged();  
	    } 
		@Override
		public int getCount() {
			return mItemList != null ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return mItemList != null ? mItemList.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			final ClueFollowBean item=mItemList.get(arg0);
			final int pos=arg0;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(mContext).inflate(R.layout.item_fzr,null);
				holder.tv = (TextView) arg1.findViewById(R.id.item_tvTitle);
				holder.imgHead = (ImageCircleView) arg1.findViewById(R.id.item_imgHead);
				holder.imgDel=(ImageView)arg1.findViewById(R.id.item_imgDel);
				holder.ll=(LinearLayout)arg1.findViewById(R.id.item_ll);
				// Each new cell is a fifth of screenWidth wide, and its round head is a square of
				// that width minus 20 dp. With screenWidth 1080 a cell is 216 px, and if 20 dp
				// comes to 60 px the head is 156 px.
				para=holder.ll.getLayoutParams();
				para.width=screenWidth/5;
				holder.ll.setLayoutParams(para);
				
				para02=holder.imgHead.getLayoutParams();
				para02.height=screenWidth/5-MathUtil.dip2px(getActivity(), 20.0F);
				para02.width=screenWidth/5- MathUtil.dip2px(getActivity(), 20.0F);
				holder.imgHead.setLayoutParams(para02);
				
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			//删除图标的显示
			if("0".equals(flag)){
				if(pos==0){
					holder.imgDel.setVisibility(View.VISIBLE);
				}else{
					holder.imgDel.setVisibility(View.GONE);
				}
			}else{
				// Position checks read listFZR rather than mItemList; both refer to the same list
				// here, because update is only called with listFZR.
				if(pos==listFZR.size()-1){
					holder.imgDel.setVisibility(View.GONE);
				}else{
					holder.imgDel.setVisibility(View.VISIBLE);
				}
			}
			// pos 0 is tested before the last position, which keeps the owner drawn as a person;
			// with at least two entries the two positions never coincide.
			if (pos == 0) {
				holder.imgDel.setImageResource(R.drawable.king);
				// head_pic is a path appended to the server host.
				Picasso.with(getActivity()).load("http://api.sample-crm.example/" + item.getHead_pic()).into(holder.imgHead);
			} else if(pos==listFZR.size()-1){
				holder.imgDel.setImageResource(R.drawable.del_red);
				holder.imgHead.setImageResource(R.drawable.add_perosn);
			}else {
				holder.imgDel.setImageResource(R.drawable.del_red);
				Picasso.with(getActivity()).load("http://api.sample-crm.example/" + item.getHead_pic()).into(holder.imgHead);
			}
			if(!"0".equals(flag)){
				holder.imgHead.setVisibility(View.VISIBLE);
			}else{
				// In view mode the add tile's head is hidden, so adding a person needs edit mode
				// first.
				if(pos==listFZR.size()-1){
					holder.imgHead.setVisibility(View.GONE);
				}else{
					holder.imgHead.setVisibility(View.VISIBLE);
				}
			}
			holder.tv.setText(item.getName());
			holder.imgDel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The first cell's icon is the crown, so tapping it never deletes anyone.
					if(pos!=0){
					dialogDel(item.getUser_id());
					}
				}
			});
			holder.imgHead.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only the add tile reacts; request code 200 is matched in onActivityResult.
					if(pos==listFZR.size()-1){
						Intent intent=new Intent();
						intent.putExtra("userID", SharedPrefUtil.getUserID());
						intent.putExtra("clueID", clueID);
						intent.setClass(getActivity(), AddFollowPerosnActivity.class);
						startActivityForResult(intent, 200);
					}
				}
			});
			return arg1;
		}
	}
	
	/**
	 * Lists the follow-up log rows. It holds the fragment's mList itself, so clearing that list
	 * and notifying this adapter empties the view.
	 */
	public class MyFollowAdapter extends BaseAdapter {
		List<FollowBean> mList;
		Context mContext;
		
		MyFollowAdapter(Context context,List<FollowBean> list) {
			mList = list;
			mContext = context;
		}
		
		public void clear(){
			this.mList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			vh_schedule vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_follow_listview, null );
				vh = new vh_schedule();
				vh.img_state = (ImageView) convertView.findViewById(R.id.img_state);
				vh.tv_content= (TextView) convertView.findViewById(R.id.tv_content);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}

			if (mList.size() != 0) {
				FollowBean item = mList.get(position);
				if (item != null) {
					// Contact name and relation are joined with no separator.
					vh.tv_content.setText(item.getContacts_name()+item.getIs_relation());
					vh.tv_time.setText(item.getCurrentDate());
				}
			}
			//行的监听事件
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					
				}
			});
			return convertView;
		}
		
	}

	/**
	 * Cached views of one log row, stored in the row's tag.
	 */
	private static class vh_schedule {
		ImageView img_state;
		TextView  tv_content;
		TextView tv_time;
	}

	
	/**
	 * Cached views of one grid cell, stored in its tag so that recycled cells skip findViewById.
	 */
	private static class ViewHolder{
		ImageCircleView imgHead;
		ImageView  imgDel;
		LinearLayout ll;
		TextView tv;
	}
	
	/**
	 * Asks for confirmation in a custom dialog. The right button calls del for the given person
	 * and then closes; the left button only closes.
	 */
	private void dialogDel(final String userID) {
		View view = View.inflate(getActivity(), R.layout.dialog_del, null);
		TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
		Button tv_left=(Button)view.findViewById(R.id.tv_left);
		Button tv_right=(Button)view.findViewById(R.id.tv_right);
		tv_title.setText("确认删除吗");
		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				del(userID);
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Removes follow_user_id from the lead's people in charge, sending the logged-in user as
	 * user_id. On success it rebuilds the grid through loadFZR.
	 */
	private void del(String userID){
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params=new RequestParams();
		String url="http://api.sample-crm.example/apis/crm/leads/delete-charge";
		params.put("id", clueID);
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id",SharedPrefUtil.getCompID());
		params.put("follow_user_id", userID);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");	
		client.get(url,params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try{
					JSONObject obj=new JSONObject(new String(arg2));
					JsonUtil.toastWrongMsg(getActivity(), obj);
					if(JsonUtil.isSuccess(obj)){
						loadFZR();
					}else{
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}
					}catch (Exception e){
						e.printStackTrace();
					}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the add-person activity reloads the detail and the grid; a
		// cancelled return changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 200:
				loadInfo();
				loadFZR();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_dismiss:
			// Hides the top block, which is found by id at click time.
			view.findViewById(R.id.ll_top).setVisibility(View.GONE);
			break;
		case R.id.tv_edit:
			// Toggles between view and edit mode and relabels the button. Calling update with the
			// same list only makes the grid redraw its icons.
			if("0".equals(flag)){
				tv_edit.setText("取消");
				flag="1";
			}else if("1".equals(flag)){
				tv_edit.setText("操作");
				flag="0";
			}
			// adapter is null until the first grid load finishes.
			if(adapter!=null){
				adapter.update(listFZR);
			}
			break;

		}
		
	}
}
