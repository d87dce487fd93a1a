/*
 * Shows a paged list of tasks fetched over HTTP, with two sort headers (publish time and end time)
 * and a drop-down filter panel. Every sort or filter change, and every resume, goes through
 * refreshData, which empties mList and calls getSendTaskList for page 1. Pull-up raises page and
 * calls getSendTaskMoreList, which appends to the same list. The request methods, click handlers
 * and both adapters all share mList, page, sendtiem, endtiem, type and the two Boolean flags.
 * Tapping a task row opens TaskDetailActivity for that task id.
 */
package com.talvalor.officetwo.activity.work.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.TaskMainBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ShowToast") public class MySendFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener
{
	/**
	 * Stays null until the first response that contains at least one row, because only the parsing
	 * loop calls setAdapter.
	 */
	MyAdapter adapter;
	MyAdapterSelect adaptereSelect;
	ArrayList<TaskMainBean> mList = new ArrayList<TaskMainBean>();
	View view;
	XListView lv;
	private ImageView img_down_send,img_up_send,img_up_end,img_down_end;
	private RelativeLayout rl_send_time,rl_end_time,rl_choose;
	/**
	 * sendtiem and endtiem go out as the publishtime and endtime parameters. Each sort click sets
	 * one of them to 0 and the other to 1 or 2.
	 */
	int page=1,sendtiem=1,endtiem=1;
	/**
	 * The filter key sent as "filter". It starts at "1", the first entry of keyTask, and is
	 * replaced by the key of whichever panel row is tapped.
	 */
	String type = "1";
	private LinearLayout ll_schedule;
	private TextView tv_chooose;
	ListView lv_select;
	ViewGroup.LayoutParams para;
	private LinearLayout ll_select;
	private View v;
	/**
	 * keyTask and valTask are parallel arrays paired by index in initData, so they must have the
	 * same length.
	 */
	String[] keyTask= {"1","2","3","4","5","6","7","8"};
	String[] valTask= {"全部","今天截止","2天内截止","5天内截止","7天内截止","进行中","已延误","已完成"};
	private List<Item> mListTask = new ArrayList<Item>();
	
	public static final String TASK_KEY_01 = "1";
	public static final String TASK_KEY_02 = "2";
	public static final String TASK_KEY_03 = "3";
	public static final String TASK_KEY_04 = "4";
	public static final String TASK_KEY_05 = "5";
	public static final String TASK_KEY_06 = "6";
	public static final String TASK_KEY_07 = "7";
	public static final String TASK_KEY_08 = "8";
	
	public static final String TASK_VAL_01 = "全部";
	public static final String TASK_VAL_02 = "今天截止";
	public static final String TASK_VAL_03 = "2天内截止";
	public static final String TASK_VAL_04 = "5天内截止";
	public static final String TASK_VAL_05 = "7天内截止";
	public static final String TASK_VAL_06 = "进行中";
	public static final String TASK_VAL_07 = "已延误";
	public static final String TASK_VAL_08 = "已完成";
	
	/**
	 * Both sort headers read and flip this one flag. For example, tapping publish time while it is
	 * true sets sendtiem=2 and makes it false. A following tap on end time then takes its else
	 * branch and sends endtime=2, not 1.
	 */
	Boolean isChecked = true;//排序切换状态
    /**
     * True while the filter panel is hidden. clearDate resets it to true.
     */
    Boolean isScreen = true;//筛选列表不显示状态为true
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// initData only builds the filter items and needs no views, so it can run before initView.
		// The first task load waits until onResume.
		view=inflater.inflate(R.layout.fragment_task_main, null);
		initData();
		initView(view);
		return view;
	}
	/**
	 * Turns the parallel key/value arrays into Item objects for the filter panel adapter.
	 */
	private void initData() {
		for (int i = 0; i < keyTask.length; i++) {
			Item item = new Item();
			item.key = keyTask[i];
			item.val = valTask[i];
			mListTask.add(item);
		}
		// This adapter is replaced each time the panel is opened.
		adaptereSelect = new MyAdapterSelect(getActivity(), mListTask);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		refreshData();
		
	}
	/**
	 * Every call builds a new MyAdapter over the same mList object, so the list view always shows
	 * mList itself.
	 */
	private void setAdapter()
	{
		adapter=new MyAdapter(getActivity(), mList);
		lv.setAdapter(adapter);
	}
	private void initView(View view)
	{
		lv=(XListView) view.findViewById(R.id.lv);
		img_up_send=(ImageView) view.findViewById(R.id.img_up_sned);
		img_down_send=(ImageView) view.findViewById(R.id.img_down_send);
		img_up_end=(ImageView) view.findViewById(R.id.img_up_gray_end);
		img_down_end=(ImageView) view.findViewById(R.id.img_down_end);
		rl_send_time=(RelativeLayout) view.findViewById(R.id.rl_send_time);
		rl_end_time=(RelativeLayout) view.findViewById(R.id.rl_end_time);
		rl_choose = (RelativeLayout)view.findViewById(R.id.rl_choose);
		tv_chooose = (TextView)view.findViewById(R.id.tv_chose);
		ll_schedule=(LinearLayout) view.findViewById(R.id.ll_schedule);
		ll_schedule=(LinearLayout) view.findViewById(R.id.ll_schedule);
		lv_select = (ListView)view.findViewById(R.id.lv_select);
		ll_select = (LinearLayout)view.findViewById(R.id.ll_select);
		v = view.findViewById(R.id.v);
		// para is kept so the panel height can be set each time it opens.
		para = lv_select.getLayoutParams(); 
		
		rl_send_time.setOnClickListener(this);
		rl_end_time.setOnClickListener(this);
		rl_choose.setOnClickListener(this);
		v.setOnClickListener(this);
		ll_select.setOnClickListener(this);
		
		// Enables the pull-up gesture. XListView reports pulls to onRefresh and onLoadMore.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		
	}
	//任务列表(刷新)
  	private void getSendTaskList(){
  		
  		AsyncHttpClient client =new AsyncHttpClient();
		RequestParams params =new RequestParams();
		String url  = "http://api.worktasks.example/apis/user-task/task-list";
		params.put("userid",SharedPrefUtil.getUserID());
		params.put("companyid",SharedPrefUtil.getCompID());
		params.put("publishtime",sendtiem);
		params.put("endtime",endtiem);
		params.put("filter",type);
		// Always fetches page 1 and resets page, so a later load-more asks for page 2. Callers
		// must clear mList first, because rows are appended.
		page = 1;
		params.put("page",1);
		
	    // Blocks the screen until one of the two callbacks dismisses it.
	    final ProgressDialog dlg=ProgressDialog.show(getActivity(), "","请稍等");
  		client.get(url,params,new AsyncHttpResponseHandler()
		{
			
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody)
			{
				dlg.dismiss();
				try
				{
					JSONObject obj=new JSONObject(new String(responseBody));
					// If JsonUtil.isSuccess is false, nothing changes, including the empty-state
					// views.
					if (JsonUtil.isSuccess(obj))
					{
						JSONArray result = obj.getJSONArray("result");
						// getString throws when a field is missing. Control then jumps to the
						// catch, and rows parsed before that stay in mList.
						for (int i = 0; i < result.length(); i++)
						{
							JSONObject itemObj=result.getJSONObject(i);
							TaskMainBean taskList=new TaskMainBean();
							taskList.setContent(itemObj.getString("content"));
							taskList.setEnd_time(itemObj.getString("end_time"));
							taskList.setHead_pic(itemObj.getString("head_pic"));
							taskList.setStatus(itemObj.getString("status"));
							taskList.setTask_id(itemObj.getString("task_id"));
							taskList.setFinsh_status(itemObj.getString("finsh_status"));
							
							mList.add(taskList);
							
							// Because setAdapter runs inside the loop, an empty result never
							// creates an adapter.
							setAdapter();
						}					
						// The placeholder ll_schedule replaces the list only after a page-1 load
						// that leaves mList empty.
						if (mList.size()==0) 
						{
							ll_schedule.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						}
						else
						{
							ll_schedule.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
						}

					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error)
			{
				dlg.dismiss();
				try {
					// Reads a "message" field from the error body. A null or non-JSON body ends in
					// the catch.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg =obj.getString("message");
					Toast.makeText(getActivity(), msg, 2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

  	}
  	
  //任务列表(加载更多)
  	private void getSendTaskMoreList(){
  		
  		AsyncHttpClient client =new AsyncHttpClient();
		RequestParams params =new RequestParams();
		String url  = "http://api.worktasks.example/apis/user-task/task-list";
		params.put("userid",SharedPrefUtil.getUserID());
		params.put("companyid",SharedPrefUtil.getCompID());
		params.put("publishtime",sendtiem);
		params.put("endtime",endtiem);
		params.put("filter",type);
		// Uses the page value already raised by onLoadMore.
		params.put("page",page);
		
	    final ProgressDialog dlg=ProgressDialog.show(getActivity(), "","请稍等");
  		client.get(url,params,new AsyncHttpResponseHandler()
		{
			
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody)
			{
				dlg.dismiss();
				try
				{
					JSONObject obj=new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj))
					{
						JSONArray result = obj.getJSONArray("result");
						for (int i = 0; i < result.length(); i++)
						{
							JSONObject itemObj=result.getJSONObject(i);
							TaskMainBean taskList=new TaskMainBean();
							taskList.setContent(itemObj.getString("content"));
							taskList.setEnd_time(itemObj.getString("end_time"));
							taskList.setHead_pic(itemObj.getString("head_pic"));
							taskList.setStatus(itemObj.getString("status"));
							taskList.setTask_id(itemObj.getString("task_id"));
							taskList.setFinsh_status(itemObj.getString("finsh_status"));
							mList.add(taskList);
							setAdapter();
						}					
						// Past page 1, jumps to the last position so the appended rows are in
						// view.
						if (1 != page)
						{
							lv.setSelection(lv.getCount());
						}
		    			// Rebinds the adapter to mList, which is the same list it already holds,
		    			// and redraws it.
		    			adapter.update(mList);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error)
			{
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg =obj.getString("message");
					Toast.makeText(getActivity(), msg, 2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

  	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The view v is tapped to close the filter panel.
		case R.id.v:
			ll_select.setVisibility(View.GONE);
			clearDate();
			break;
		case R.id.rl_send_time://发布时间排序
				if (isChecked)
				{
					img_up_send.setImageResource(R.drawable.up2x);
					img_down_send.setImageResource(R.drawable.down2x);
					img_up_end.setImageResource(R.drawable.up_gray);
					img_down_end.setImageResource(R.drawable.down2x);
					// The publish-time header alternates between sendtiem=2 and sendtiem=1, and
					// always zeroes endtiem before reloading.
					sendtiem=2;
					endtiem=0;
					refreshData();
					isChecked = false;
				}else
				{
					img_up_send.setImageResource(R.drawable.up_gray);
					img_down_send.setImageResource(R.drawable.down_blue);
					img_up_end.setImageResource(R.drawable.up_gray);
					img_down_end.setImageResource(R.drawable.down2x);
					sendtiem=1;
					endtiem=0;
					refreshData();
					isChecked = true;
				}
			break;
		case R.id.rl_end_time://截止时间排序
				if (isChecked)
				{
					img_up_send.setImageResource(R.drawable.up_gray);
					img_down_send.setImageResource(R.drawable.down2x);
					img_up_end.setImageResource(R.drawable.up_gray);
					img_down_end.setImageResource(R.drawable.down_blue);
					// The end-time header alternates between endtiem=1 and endtiem=2, and always
					// zeroes sendtiem.
					endtiem=1;
					sendtiem=0;
					refreshData();
					isChecked = false;
				}else
				{
					img_up_send.setImageResource(R.drawable.up_gray);
					img_down_send.setImageResource(R.drawable.down2x);
					img_up_end.setImageResource(R.drawable.up2x);
					img_down_end.setImageResource(R.drawable.down2x);
					endtiem=2;
					sendtiem=0;
					refreshData();
					isChecked = true;
				}
			break;
		case R.id.rl_choose:
			if (isScreen)
			{
				clearDate();
				// The panel height is 45 (through MathUtil.dip2px) times the row count, capped at
				// 8 rows. With the 8 built-in items the cap and the count are equal.
				if (mListTask.size()>8) {
					para.height = MathUtil.dip2px(getActivity(), 45)*8;
				}else{
					para.height = MathUtil.dip2px(getActivity(), 45)*mListTask.size();
				}
				lv_select.setLayoutParams(para);
				ll_select.setVisibility(View.VISIBLE); 
				// A fresh adapter over the same mListTask on every open.
				adaptereSelect = new MyAdapterSelect(getActivity(), mListTask);
				lv_select.setAdapter(adaptereSelect);
				
				isScreen=false;
			} else
			{
				// Closes the panel and marks it hidden, so the next tap opens it again.
				ll_select.setVisibility(View.GONE);
				clearDate();
			}
			break;
		}
	}
	//重置筛选列表的显示状态
	private void clearDate() {
			isScreen = true;
	}
	private void refreshData()
	{
		// The size check also guards adapter: rows only enter mList in the loop that calls
		// setAdapter, so a non-empty mList means adapter exists. Notifying clears the stale rows
		// while the new request runs.
		if (mList.size()!=0)
		{
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		getSendTaskList();
	}

	private void onLoad()
	{
		// Runs right after the request is sent, so the pull indicators stop before the response
		// arrives.
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	@Override
	public void onRefresh()
	{
		// Posted through mHandler on the main thread after 500 ms. adapter.clear empties the same
		// mList that was just cleared.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mList.clear();
				page = 1;
				if (adapter != null)
				{
					adapter.clear();
				}
				getSendTaskList();
				onLoad();
			}

		}, 500);

	}

	@Override
	public void onLoadMore()
	{
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// page is raised before the request and is not lowered if the request fails.
				page += 1;
				getSendTaskMoreList();
				onLoad();
			}

		}, 500);

	}
	 /**
	  * One filter choice: key is sent as the filter value, and val is the label shown.
	  */
	 public  static class Item{
		 public String key,val;
	 }
	
	
	/**
	 * Lists the filter choices in the drop-down panel. Tapping a row applies that filter.
	 */
	public class MyAdapterSelect extends BaseAdapter{
		Context mContext;
		List<Item> data;
		int type_a;
		
		MyAdapterSelect(Context context,List<Item> list){
			this.mContext = context;
			this.data = list;
		}
		public void update(List<Item> uplist) {
			
			this.data = uplist;
			notifyDataSetChanged();
		}
		
		public void clear() {
			
			// data is the list given to the constructor, here mListTask, so this empties the
			// fragment's own filter list.
			data.clear();
			adaptereSelect.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder vh = null;
			Item item = (Item) getItem(position);
			
			// Reuses a recycled row and its ViewHolder from the tag, and inflates only when no row
			// is given.
			if (convertView==null) {
				
				view = LayoutInflater.from(mContext).inflate(R.layout.item_select, null);
				
				vh = new ViewHolder();
				
				vh.tv_content = (TextView)view.findViewById(R.id.item_tv_content);
				
				
				view.setTag(vh);
				
				
			}else {
				view = convertView;
				vh = (ViewHolder)view.getTag();
			}
				
				if (position==0) {
					view.setVisibility(View.VISIBLE);
				}
				
			vh.tv_content.setText(item.val);
			
			//item的点击事件
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Applying a choice hides the panel, shows the label in tv_chooose, stores the
					// key in type, then reloads from page 1. The choice is read from mListTask by
					// position, which matches data while both are the same list.
					ll_select.setVisibility(View.GONE);
					clearDate();
					
					//tv_chooose文本改成选中的类型
					tv_chooose.setText(mListTask.get(position).val);
					type = mListTask.get(position).key;
					refreshData();
				}
			});
			
			return view;
		}
		
	}
	
	
	
	/**
	 * Lists the task rows; it is backed by the fragment's mList.
	 */
	public class MyAdapter extends BaseAdapter{
		Context mContext;
		List<TaskMainBean> data;
		
		MyAdapter(Context context,List<TaskMainBean> list){
			this.mContext = context;
			this.data = list;
		}
		public void clear() {
			// Empties the backing list, which is mList when built by setAdapter, and notifies
			// through the fragment's adapter field.
			data.clear();
			adapter.notifyDataSetChanged();
		}
		public void update(List<TaskMainBean> uplist) {
			
			this.data = uplist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			vh_schedule vh = null;
			TaskMainBean item = (TaskMainBean) getItem(position);
			
			if (convertView==null) {
				
				view = LayoutInflater.from(mContext).inflate(R.layout.item_task_main, null);
				
				vh = new vh_schedule();
				
				vh.tv_task_content = (TextView)view.findViewById(R.id.tv_task_content);
				vh.tv_task_time = (TextView)view.findViewById(R.id.tv_task_time);
				vh.img_header = (ImageCircleView) view.findViewById(R.id.img_task_icon);
				vh.img_state = (ImageView) view.findViewById(R.id.img_task_state);
				// Captured once from a freshly inflated row so that recycled rows can be reset.
				// Without this, a row reused after a red or completed task would keep that look.
				vh.defaultTimeColors = vh.tv_task_time.getTextColors();
				vh.defaultState = vh.img_state.getDrawable();
				
				view.setTag(vh);
				
				
			}else {
				view = convertView;
				vh = (vh_schedule)view.getTag();
				
			}
			if (item!=null)
			{
				vh.tv_task_content.setText(item.getContent());
				vh.tv_task_time.setText(item.getEnd_time());
				// The avatar URL is head_pic appended to the server base.
				Picasso.with(getActivity()).load("http://api.worktasks.example/"+item.getHead_pic()).into(vh.img_header);
			    // A status of "1" turns the time red, and a finsh_status of "3" shows the complete
			    // icon. Every other value restores the saved defaults.
			    if ("1".equals(item.getStatus()))
			    {
					vh.tv_task_time.setTextColor(mContext.getResources().getColor(R.color.red));
			    }
			    else
			    {
			    	vh.tv_task_time.setTextColor(vh.defaultTimeColors);
			    }
			    if ("3".equals(item.getFinsh_status()))
			    {
			    	vh.img_state.setImageResource(R.drawable.complete_icon);
			    }
			    else
			    {
			    	vh.img_state.setImageDrawable(vh.defaultState);
			    }
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Looks up the task in mList by the row position captured when the row was
					// bound.
					String task_id = mList.get(position).getTask_id();
					
					Intent intent = new Intent();
					intent.putExtra("userid", SharedPrefUtil.getUserID());
					intent.putExtra("id", task_id);
					// TaskDetailActivity receives the current user id, the task id and flag "1".
					intent.putExtra("flag", "1");
					intent.setClass(mContext, TaskDetailActivity.class);
					startActivity(intent);
					
				}
			});
			
			
			
			return view;
		}
		
	}
	/**
	 * Holds the text view of a filter row between getView calls.
	 */
	private static class ViewHolder{
		 TextView tv_content;
		 CheckBox cb;
	 }
	/**
	 * Holds a task row's views and the default time color and state icon used to reset recycled
	 * rows.
	 */
	private static class vh_schedule{
		 TextView tv_task_content,tv_task_time;
		 ImageCircleView img_header;
		 ImageView img_state;
		 ColorStateList defaultTimeColors;
		 Drawable defaultState;
	 }
	/**
	 * Serves as the timer for the delayed runnables in onRefresh and onLoadMore, and also handles
	 * message 998.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 998:
				// Expects msg.obj to be a list with an ImageView at index 0 and a Bitmap at index
				// 1. It sets the bitmap stretched with FIT_XY. A list shorter than two elements
				// makes get throw.
				List<Object> list = (List<Object>) msg.obj;
				if (list != null && list.get(0) !=null && list.get(1)  !=null)
				{
					ImageView im = (ImageView) list.get(0);
					im.setScaleType(ImageView.ScaleType.FIT_XY);
					Bitmap bit = (Bitmap)list.get(1);
					im.setImageBitmap(bit);
				}
				break;
			}
		};
	};
	
}
