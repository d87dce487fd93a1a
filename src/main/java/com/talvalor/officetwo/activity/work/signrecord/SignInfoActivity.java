/*
 * Shows one user's punch records, picked by the "userID" intent extra, as a paged pull-to-refresh
 * list under a two-row attendance summary. onCreate starts two independent GET requests. load()
 * fetches page 1 for the current type filter and rebuilds the adapter, and loadNum() fills the ten
 * summary text views. Pull-down resets page to 1 and reloads, while pull-up advances page and
 * loadMore() appends the next page to mList, the list the adapter shares. Tapping a row opens
 * PunchInfoActivity for that record, and the type dialog switches the filter and reloads from page
 * 1.
 */
package com.talvalor.officetwo.activity.work.signrecord;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AttendanceStatusBean;
import com.talvalor.officetwo.beans.SignBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 签到/签退/外勤详情
 */
public class SignInfoActivity extends BaseActivity implements XListView.IXListViewListener{

	private LinearLayout ll_goback;
	private TextView tv_title;
	XListView listview;
	/**
	 * Layout params of the XListView header, whose width initView sets from screenWidth.
	 */
	ViewGroup.LayoutParams para_01;
	RelativeLayout rl_head;
	int screenWidth;
	/**
	 * Record filter sent as the "type" request parameter; it starts at "0" and only the selection
	 * dialog replaces it, with "1", "2" or "3".
	 */
	String type="0";

	/**
	 * Whose records are shown; taken from the launching intent and passed on unchanged to every
	 * request and to PunchInfoActivity.
	 */
	String userID="";
	TextView tv_01,tv_02,tv_03,tv_04,tv_05,tv_06,tv_07,tv_08,tv_09,tv_10;

	/** 内容展示集合 **/
	List<SignBean> mList = new ArrayList<SignBean>();
	/**
	 * Created only in paint(), over the list load() just parsed, so its data and mList are then
	 * the same list and clearing or appending through either shows in both.
	 */
	MyAdapter adapter;
	/**
	 * Main-thread handler used to delay refresh and load-more work by 500 ms.
	 */
	private Handler mHandler = new Handler();
	/**
	 * 1-based page number sent with each record request; reset to 1 on refresh or filter change
	 * and advanced before each loadMore().
	 */
	int page=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_info);
        // May be null when the launching intent has no "userID" extra.
        userID=getIntent().getStringExtra("userID");
        initView();
        initEvent();
        // The two requests run concurrently and neither waits for the other, so the summary and
        // the list can fill in either order.
        load();
        loadNum();
		
	}
	private void initView() {
		doTitle();
		listview = (XListView)findViewById(R.id.lv);
		rl_head = (RelativeLayout)findViewById(R.id.xlistview_header_content);
		para_01 = rl_head.getLayoutParams();
		para_01.width = screenWidth;
		rl_head.setLayoutParams(para_01);

		tv_01 = (TextView) findViewById(R.id.tv_01);
		tv_02 = (TextView) findViewById(R.id.tv_02);
		tv_03 = (TextView) findViewById(R.id.tv_03);
		tv_04 = (TextView) findViewById(R.id.tv_04);
		tv_05 = (TextView) findViewById(R.id.tv_05);
		tv_06 = (TextView) findViewById(R.id.tv_06);
		tv_07 = (TextView) findViewById(R.id.tv_07);
		tv_08 = (TextView) findViewById(R.id.tv_08);
		tv_09 = (TextView) findViewById(R.id.tv_09);
		tv_10 = (TextView) findViewById(R.id.tv_10);
		// Hides the filter button that onClick would route to dialog().
		findViewById(R.id.img_select).setVisibility(View.GONE);
	}

	/** 标题栏 **/
	@SuppressWarnings("deprecation")
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("打卡详情");
		ll_goback = (LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化控件事件
	 */
	private void initEvent() {
		// Enables the pull-up footer so onLoadMore fires; this activity listens for both refresh
		// and load-more.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
	}


	/**
	 * 考勤统计加载
	 */
	private void loadNum() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url="http://api.attendance.example/apis/user/attendance-record";
		params.put("userid",userID);
		params.put("companyid",SharedPrefUtil.getCompID());

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] body) {
				try {
					// The body must parse as a JSON object; JsonUtil.isSuccess decides between
					// filling the summary and toasting the server's error message.
					JSONObject obj = new JSONObject(new String(body));
					if (JsonUtil.isSuccess(obj)) {
						List<AttendanceStatusBean> list = new ArrayList<>();
						// The first two entries fill five views each: a period label from
						// getTime() and four counts such as "迟到3次". Later entries are ignored.
						// With fewer than two, list.get throws IndexOutOfBoundsException, which
						// the catch logs, leaving the remaining views unchanged.
						list = JSON.parseArray(obj.getString("result"), AttendanceStatusBean.class);
						tv_01.setText(list.get(0).getTime());
						tv_02.setText("迟到"+list.get(0).getLate()+"次");
						tv_03.setText("早退"+list.get(0).getLeave()+"次");
						tv_04.setText("缺勤"+list.get(0).getAbsence()+"次");
						tv_05.setText("请假"+list.get(0).getVacate()+"次");

						tv_06.setText(list.get(1).getTime());
						tv_07.setText("迟到"+list.get(1).getLate()+"次");
						tv_08.setText("早退"+list.get(1).getLeave()+"次");
						tv_09.setText("缺勤"+list.get(1).getAbsence()+"次");
						tv_10.setText("请假"+list.get(1).getVacate()+"次");

					} else {
						JsonUtil.toastWrongMsg(SignInfoActivity.this, obj);
					}
				} catch (Exception e) {e.printStackTrace();}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(SignInfoActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();}
		});
	}

	/**
	 * 初始页数据加载
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url="http://api.attendance.example/apis/user/punch-record01";
		params.put("userid",userID);
		params.put("companyid",SharedPrefUtil.getCompID());
		params.put("page",page);
		params.put("type",type);

		// Progress dialog shown for the request; both callbacks dismiss it first, so it closes
		// even when parsing then fails.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] body) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(body));
					
					if (JsonUtil.isSuccess(obj)) {

						mList.clear();
						// mList is replaced by the freshly parsed list, not refilled, and paint()
						// then builds a new adapter over that list.
						mList = JSON.parseArray(obj.getString("result"), SignBean.class);
						// An empty page hides the list and shows the no-data panel instead.
						if (mList.size()==0){
							listview.setVisibility(View.GONE);
							findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
						} else {
							paint();
							listview.setVisibility(View.VISIBLE);
							findViewById(R.id.ll_noData).setVisibility(View.GONE);
						}
					} else {
						if("没有数据记录".equals(obj.getString("message"))) {
						}
							// For every unsuccessful response the list is hidden and the no-data
							// panel shown; unlike loadMore(), no error toast appears.
							listview.setVisibility(View.GONE);
							findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {e.printStackTrace();}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	/** load() 绘制界面 **/
	private void paint() {
		// Called only after load() has replaced mList, so the adapter wraps the new page-1 list.
		adapter = new MyAdapter(this, mList);
		listview.setAdapter(adapter);
		
	}

	/**
	 * 加载页数据加载
	 */
	private void loadMore() {
		// Same request as load(), but for the already-advanced page. Results are appended rather
		// than replacing the list, and an unsuccessful response toasts the server message instead
		// of showing the no-data panel.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url="http://api.attendance.example/apis/user/punch-record01";
		params.put("userid",userID);
		params.put("companyid",SharedPrefUtil.getCompID());
		params.put("page",page);
		params.put("type",type);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] body) {dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(body));
					if (JsonUtil.isSuccess(obj)) {
						List<SignBean> list = JSON.parseArray(obj.getString("result"), SignBean.class);
						paintMore(list);
					} else {
						JsonUtil.toastWrongMsg(SignInfoActivity.this, obj);
					}
				} catch (Exception e) {e.printStackTrace();}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");}
		});
	}

	/** loadMore() 绘制界面 **/
	private void paintMore(List<SignBean> list) {
		// Appends each record to mList, which the adapter already holds, so update() mainly
		// triggers notifyDataSetChanged. The adapter exists only after paint() has run for a
		// non-empty page; before that, adapter.update throws NullPointerException and loadMore()'s
		// catch logs it.
		for (int i = 0;i<list.size();i++)
		{mList.add(list.get(i));}
		// After any page beyond the first, jumps to the end of the list so the new records come
		// into view.
		if (1!=page){listview.setSelection(listview.getCount());}
		adapter.update(mList);
	}

	/**
	 * Holds one row's views so that recycled rows skip findViewById; getView toggles v_01 and v_02
	 * by whether neighbouring rows share a day.
	 */
	private static class vh_schedule {
		View v_01,v_02;
		TextView tv_date,tv_time,tv_type;
		LinearLayout ll;
		ImageView img_state,img_type;
	}

	/**
	 * Renders SignBean rows; getView reads both data and mList, which normally refer to the same
	 * list.
	 */
	public class MyAdapter extends BaseAdapter{

		Context mContext;
		List<SignBean> data;
		MyAdapter(Context context, List<SignBean> list)
		{mContext = context;data = list;}

		/**
		 * Swaps in the given list reference and redraws.
		 */
		public void update(List<SignBean> uplist)
		{data = uplist;notifyDataSetChanged();}
		/**
		 * Empties the backing list in place, which also empties mList when both are the same list.
		 */
		public void clear()
		{data.clear();adapter.notifyDataSetChanged();}

		@Override
		public int getCount() {return data.size();}
		@Override
		public Object getItem(int position) {return data.get(position);}
		@Override
		public long getItemId(int position) {return position;}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final  SignBean item = (SignBean) getItem(position);
			vh_schedule vh;
			final int pos=position;
			// Inflates and caches views only for new rows; recycled rows reuse the holder stored
			// in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sign_record, null);
				vh = new vh_schedule();

				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);

				vh.tv_date=(TextView)convertView.findViewById(R.id.item_tv_date);
				vh.tv_time=(TextView)convertView.findViewById(R.id.item_tv_time);
				vh.tv_type=(TextView)convertView.findViewById(R.id.item_tv_type);

				vh.img_state=(ImageView) convertView.findViewById(R.id.item_img_state);
				vh.img_type=(ImageView) convertView.findViewById(R.id.item_img_type);
				vh.ll=(LinearLayout)convertView.findViewById(R.id.item_ll);


				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();}

			vh.tv_date.setText(item.getDay());
			vh.tv_time.setText(item.getTime());


			// Types "1" and "2" get the sign icon and "3" the picture icon; any other type sets
			// neither text nor icon, so a recycled row keeps what it showed before.
			if ("1".equals(item.getType())){
				vh.tv_type.setText(item.getTypename());
				vh.img_type.setImageResource(R.drawable.sign);
			} else if ("2".equals(item.getType())){
				vh.tv_type.setText(item.getTypename());
				vh.img_type.setImageResource(R.drawable.sign);
			} else if ("3".equals(item.getType())){
				vh.tv_type.setText(item.getTypename());
				vh.img_type.setImageResource(R.drawable.sign_picture);
			}

			String status=item.getStatus();
			String place_error = item.getPlace_error();
			// Green only when status and place_error are both "1"; any other value, including
			// null, gives red. For example, status "1" with place_error "0" shows red.
			if ("1".equals(status) &&"1".equals(place_error)){
				vh.tv_time.setTextColor(getResources().getColor(R.color.tv_color_green));
				vh.tv_type.setTextColor(getResources().getColor(R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			}else {
				vh.tv_time.setTextColor(getResources().getColor(R.color.tv_color_red));
				vh.tv_type.setTextColor(getResources().getColor(R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}

			String date=item.getDay();
			// A null day or the text "null" skips the date handling, leaving the row's date and
			// v_01 visibility as they were.
			if ("null".equals(date)){} else if (date==null){}else {
				// Shows the date only on the first row of each day. For days A, A, B the rows show
				// date, hidden date with v_01, date.
				if (position == 0) {
					vh.tv_date.setVisibility(View.VISIBLE);
					vh.v_01.setVisibility(View.INVISIBLE);
				} else {
					if ("null".equals(data.get(position - 1))) {
					} else {
						if (date.equals(data.get(position - 1).getDay())) {
							vh.tv_date.setVisibility(View.GONE);
							vh.v_01.setVisibility(View.VISIBLE);
						} else {
							vh.tv_date.setVisibility(View.VISIBLE);
							vh.v_01.setVisibility(View.INVISIBLE);
						}
					}
				}
			}

			// v_02 is visible only when the next row has the same day. For days A, A, B it shows
			// on row 0 and is hidden on row 1 (next is B) and row 2 (last).
			if (pos==mList.size()-1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else if (mList.size()-pos>=2 && date != null && date.equals(data.get(pos+1).getDay())){
				vh.v_02.setVisibility(View.VISIBLE);
			}else {
				vh.v_02.setVisibility(View.INVISIBLE);
			}

			// Each bind sets a fresh listener capturing this row's item, so a recycled view opens
			// the record it currently shows.
			vh.ll.setOnClickListener(new View.OnClickListener() {  //点击进入详情
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// PunchInfoActivity receives the record's type as "flag", plus the user id and
					// the punch id.
					intent.putExtra("flag",item.getType());
					intent.putExtra("userID",userID);
					intent.putExtra("punchID",item.getId());
					intent.setClass(SignInfoActivity.this,PunchInfoActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**打卡类型选择dialog**/
	private void dialog() {
		// Each of the three options sets type to "1", "2" or "3", resets page to 1 and reloads
		// before closing; dismissing the dialog otherwise leaves the filter unchanged.
		View view = View.inflate(this, R.layout.dialog_select_sign_type, null);
		LinearLayout ll_sign=(LinearLayout)view.findViewById(R.id.ll_sign);
		LinearLayout ll_sign_out=(LinearLayout)view.findViewById(R.id.ll_sign_out);
		LinearLayout ll_punch_out=(LinearLayout)view.findViewById(R.id.ll_punch_out);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		ll_sign.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				type="1";
				page=1;
				load();
				dialog.cancel();
			}
		});

		ll_sign_out.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				type="2";
				page=1;
				load();
				dialog.cancel();
			}
		});

		ll_punch_out.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				type="3";
				page=1;
				load();
				dialog.cancel();
			}
		});
	}

	/**
	 * Stops both the header and footer indicators; it is called right after a request starts, not
	 * when it completes.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		// After 500 ms, empties mList and the adapter so the old rows disappear while page 1 is
		// fetched again.
		mHandler.postDelayed(new Runnable() {
			public void run() 
			{
				mList.clear();
				page=1;
				if (adapter != null) {
					adapter.clear();
				}
				load();
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() 
			{
				// page is advanced before the request, and loadMore() sends this new value.
				page=page+1;
				loadMore();
				onLoad();
			}
		}, 500);
	}

	/**
	 * The back button finishes through ActivityUtil; img_select opens the type dialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
			case R.id.img_select:
				dialog();
				break;
		default:
			break;
		}
	}
}
