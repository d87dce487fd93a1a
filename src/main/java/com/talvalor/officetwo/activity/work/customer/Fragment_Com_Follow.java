/*
 * Shows one customer's follow-up records for a date picked on a calendar, plus a grid of the
 * people assigned to follow that customer. The customer id comes from the host activity's intent,
 * and every request also sends the stored user and company ids. On creation a leader check decides
 * whether the edit toggle is shown. Each resume rebinds the views and reloads today's records. One
 * request returns both the record list and the follower grid, and it is repeated after a date tap,
 * a delete or a successful add, so both adapters are rebuilt each time.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.talvalor.officetwo.beans.FollowBean;
import com.talvalor.officetwo.beans.FzrFollowBean;
import com.talvalor.officetwo.calendar.KCalendar;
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
import org.json.JSONObject;

public class Fragment_Com_Follow extends Fragment implements
		View.OnClickListener {
	/**
	 * Id of the follower last chosen for deletion, written by the grid's delete icon before the
	 * confirm dialog opens.
	 */
	String userID="";
	private KCalendar calendar;// 日历显示控件
	private TextView tv_date;// 显示日历上方的日期文本控件

	private ImageView img_today;

	/**
	 * Selected day in yyyy-MM-dd form, the same format as sDateFormat; it is sent as
	 * contanct_time, so it must be set before FollowScheduleList runs.
	 */
	private String date = null;// 记录点击日历上的日期

	private Context mContext;

	private mListView listView;

	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private List<String> list = new ArrayList<String>();
	/**
	 * Follow records shown by the list; MyAdapter keeps this same list object, so clearing it here
	 * empties the adapter too.
	 */
	List<FollowBean> mList = new ArrayList<FollowBean>();
	MyAdapter adapter;

	private LinearLayout ll_calendar;

	private LinearLayout ll_dismiss;

	View view;

	/**
	 * Grid mode: "0" is normal view and "1" is edit mode, where delete badges and the add cell are
	 * visible; onClick switches it.
	 */
	String flag = "0";

	/**
	 * Grid data, kept in a fixed order by dealFZR: the principal at index 0, then the other
	 * followers, then one empty placeholder that acts as the add button.
	 */
	ArrayList<FzrFollowBean> listFZR = new ArrayList<FzrFollowBean>();

	mGridView gv;

	MyGridAdapter mAdapter;

	private TextView tv_edit;
	int screenWidth;
	String customer_id="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// View lookups and listeners are set in onResume rather than here, so only the leader
		// check runs once per view creation.
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_follow, null);
		screenWidth = MathUtil.getPhonePX(getActivity());
		customer_id=getActivity().getIntent().getStringExtra("customer_id");

		mContext = getActivity();

		idFzr();
		return view;
	}

	/**
	 * Layout params shared by all grid cells; each newly inflated cell overwrites them.
	 */
	ViewGroup.LayoutParams para,para02;

	@Override
	public void onResume() {
		super.onResume();
		initView(view);
		// mList is only filled by dealFZR, which also creates adapter, so adapter is non-null
		// whenever the list is non-empty.
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		backtoday();
	}


	/**
	 * Called on every resume, so listeners are replaced, not stacked.
	 */
	private void initView(View view) {

		img_today = (ImageView) view.findViewById(R.id.today_calendar_button);
		ll_calendar = (LinearLayout) view.findViewById(R.id.ll_calendar);
		tv_date = (TextView) view.findViewById(R.id.tv_date_cal);
		listView = (mListView) view.findViewById(R.id.lv_list);
		gv = (mGridView) view.findViewById(R.id.GV);
		gv.setFocusable(false);
		tv_edit = (TextView) view.findViewById(R.id.tv_edit);
		calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
		ll_calendar.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		// 获取日历中年月 ：
		tv_date.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");

		// 获取控件值 （年月日 格式都是 “0000”、“00”、“00”）：
		if (date != null) {
			// Year is the text before the first dash and month the text between the first and last
			// dash, so a month of "03" parses to 3; this restores the previously picked month and
			// its highlight.
			int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer.parseInt(date.substring(
					date.indexOf("-") + 1, date.lastIndexOf("-")));
			tv_date.setText(years + "年" + month + "月");

			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date,
					R.drawable.calendar_date_focused);
		}

		// 监听所选中的日期
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			// dateFormat is the tapped day in yyyy-MM-dd form; days from the neighbouring months
			// shown in the grid only page the calendar.
			public void onCalendarClick(int row, int col, String dateFormat) {
				int month = Integer.parseInt(dateFormat.substring(
						dateFormat.indexOf("-") + 1,
						dateFormat.lastIndexOf("-")));

				// The shown month is one after the tapped one, or it is January when December is
				// tapped (1 - 12 = -11), so the tap was on a leading day of the previous month.
				if (calendar.getCalendarMonth() - month == 1//跨年跳转
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();

				} else if (month - calendar.getCalendarMonth() == 1 //跨年跳转
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();

				} else {
					// Store the day first, because FollowScheduleList reads it as the request
					// date.
					date = dateFormat;
					calendar.removeAllBgColor();

					if (mList.size() != 0) {
						mList.clear();
						adapter.notifyDataSetChanged();
					}

					FollowScheduleList();
					calendar.setCalendarDayBgColor(dateFormat,
							R.drawable.calendar_date_focused);
				}

			}
		});

		// 监听当前月份
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			public void onCalendarDateChanged(int year, int month) {
				tv_date.setText(year + "年" + month + "月");
			}
		});

	}

	/**
	 * Asks the server whether the current user leads this customer; only a leader sees the edit
	 * toggle.
	 */
	private void idFzr() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-service.example/apis/crm/business/is-leader";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						// {"status":200,"type":"success","result":"1","message":"查询成功"}
						String isfzr = obj.getString("result");
						// "1" shows the toggle and "0" hides it; any other result leaves the
						// visibility as it is in the layout.
						if ("1".equals(isfzr)) {
							tv_edit.setVisibility(View.VISIBLE);
						} else if ("0".equals(isfzr)) {
							tv_edit.setVisibility(View.GONE);
						}

					} else {
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(responseBody));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	// 跳转到今天
	private void backtoday() {
		// Today formatted like the calendar's dates, so it both drives the request and finds the
		// day cell to highlight.
		date = sDateFormat.format(new java.util.Date());

		calendar.removeAllBgColor();
		list.clear();
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}

		Log.e("aaaaaaa", "调用了~~~~~~~~~~~~~~~~~~~~2222222222222222222222");
		FollowScheduleList();

		calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
		// Redraws the calendar before the header is read back from it, so the year and month text
		// match what is shown.
		calendar.showCalendar();
		tv_date.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			// Toggles edit mode, switching the label between cancel and operate, then re-renders
			// the grid so delete badges and the add cell follow the new mode.
			if ("0".equals(flag)) {
				tv_edit.setText("取消");
				flag = "1";
			} else if ("1".equals(flag)) {
				tv_edit.setText("操作");
				flag = "0";
			}
			// The grid adapter exists only after the first successful load, so a tap before that
			// only changes the label and the mode.
			if (mAdapter != null) {
				mAdapter.update(listFZR);
			}
			break;

		case R.id.ll_calendar:
			// 跳转到今天
			backtoday();
			break;

		default:
			break;
		}
	}



	// 客戶跟進列表

	public void FollowScheduleList() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();

		Log.e("AAAAAAAAAAAAAAAAAA", "调用了~~~~~~~~~~~~~~~~~~~~~");


		String url = "http://app.crm-service.example/apis/crm/customer/custorm-follows";

		params.put("custorm_id", customer_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("contanct_time", date);
		
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						dealFZR(obj);

					} else {
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String s = obj.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	// 解析负责人、跟进人列表及跟进记录
	private void dealFZR(JSONObject obj) throws Exception {
		// Both lists are cleared first, so a reload replaces the data rather than appending to it.
		listFZR.clear();
		mList.clear();
		JSONObject jobj = new JSONObject(obj.getString("result"));

		JSONArray record = jobj.getJSONArray("record");

		JSONObject jobj01 = new JSONObject(jobj.getString("follows"));

		JSONObject jobj02 = new JSONObject(jobj01.getString("main"));
		FzrFollowBean item = new FzrFollowBean();
		item.setHead_pic(jobj02.getString("head_pic"));
		item.setUsername(jobj02.getString("username"));
		item.setUser_id(jobj02.getString("user_id"));
		listFZR.add(item);

		List<FzrFollowBean> list = new ArrayList<FzrFollowBean>();
		list = JSON
				.parseArray(jobj01.optString("other"), FzrFollowBean.class);
		// The null check stops the loop when parseArray returns null.
		for (int i = 0; list != null && i < list.size(); i++) {
			listFZR.add(list.get(i));
		}
		// 末尾的空项用作“添加”按钮
		FzrFollowBean item01 = new FzrFollowBean();
		item01.setHead_pic("");
		item01.setUser_id("");
		item01.setUser_id("");
		listFZR.add(item01);

		mAdapter = new MyGridAdapter(listFZR, getActivity());
		gv.setAdapter(mAdapter);

		// Only contanct_time and content are read from each record, and they are the two fields
		// the list rows display.
		for (int i = 0; i < record.length(); i++) {
			FollowBean mlist = new FollowBean();
			JSONObject itemtObj = record.getJSONObject(i);

			mlist.setContanct_time(itemtObj.getString("contanct_time"));
			mlist.setContent(itemtObj.getString("content"));

			mList.add(mlist);
		}
		adapter = new MyAdapter(mContext, mList);
		listView.setAdapter(adapter);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 200 is the request code used when the grid's add cell opens
			// DepartmentEmployeeActivity; a successful pick reloads the follower grid.
			case 200:
				FollowScheduleList();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Confirmation dialog; only the right button deletes, and both buttons close it.
	 */
	private void dialogDel(final String userID) {
		View view = View.inflate(getActivity(), R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		tv_title.setText("确认删除吗");
		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});

		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				del(userID);
				dialog.cancel();

			}
		});
	}

	/**
	 * Removes one follower, passed as follow_user_id, from this customer, then reloads the grid on
	 * success.
	 */
	private void del(String userID) {

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();

		String url = "http://app.crm-service.example/apis/crm/customer/delete-assign-custorm";

		params.put("custorm_id", customer_id);
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("follow_user_id", userID);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			// 返回 {"status":200,"type":"success","result":null,"message":"删除成功"}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(responseBody));

					// The server message is toasted before the status is checked, so a successful
					// delete also shows its message.
					JsonUtil.toastWrongMsg(getActivity(), obj);
					if (JsonUtil.isSuccess(obj)) {
						FollowScheduleList();

					} else {
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				dlg.dismiss();
				// The fragment may be detached by the time the request fails, so the toast runs
				// only while an activity is attached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT)
							.show();
				}

			}

		});
	}

	/**
	 * Row adapter for follow records; each row shows the content and contact time.
	 */
	public class MyAdapter extends BaseAdapter {

		List<FollowBean> mList;
		Context mContext;

		MyAdapter(Context context, List<FollowBean> listData) {
			mList = listData;
			mContext = context;
		}

		public void clear() {
			mList.clear();
			adapter.notifyDataSetChanged();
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			vh_schedule vh;
			// Standard holder reuse: a recycled row keeps its looked-up views in the tag.
			if (convertView == null) {
				vh = new vh_schedule();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_follow_listview, null);

				vh.img_state = (ImageView) convertView
						.findViewById(R.id.img_state);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}

			if (mList.size() != 0) {
				FollowBean item = mList.get(position);
				if (item != null) {
					vh.tv_content.setText(item.getContent());
					vh.tv_time.setText(item.getContanct_time());
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

	}

	private static class vh_schedule {
		TextView tv_time;
		ImageView img_state;
		TextView tv_content;

	}

	// 更改负责人列表
	public class MyGridAdapter extends BaseAdapter {

		private List<FzrFollowBean> mItemList;// 负责人集合
		private Context mContext; // 上下文环境

		// 构造函数
		public MyGridAdapter(List<FzrFollowBean> list, Context context) {
			mItemList = list; // 设置初值
			mContext = context;
		}

		/**
		 * Replaces the list and redraws; onClick passes the same listFZR to re-render after a mode
		 * change.
		 */
		public void update(List<FzrFollowBean> list) {
			mItemList = list; // 设置初值
			notifyDataSetChanged();
		}

		// 获取item个数
		public int getCount() {
			return (mItemList != null) ? mItemList.size() : 0;
		}

		// 获取项
		public Object getItem(int position) {
			return (mItemList != null) ? mItemList.get(position) : null;
		}

		// 获取项id
		public long getItemId(int position) {
			return position;
		}

		// 获取View
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// 数据项
			final FzrFollowBean item = mItemList.get(pos);
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_fzr, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.item_tvTitle);
				holder.imgHead = (ImageCircleView) convertView
						.findViewById(R.id.item_imgHead);
				holder.imgDel = (ImageView) convertView
						.findViewById(R.id.item_imgDel);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);

				// Each cell is a fifth of the screen width and the head image is a square 20dp
				// smaller; for a width of 1080 and 20dp equal to 60px, cells are 216 and heads
				// 156.
				para = holder.ll.getLayoutParams();
				para.width = screenWidth / 5;
				holder.ll.setLayoutParams(para);

				para02 = holder.imgHead.getLayoutParams();
				para02.height = screenWidth / 5 - MathUtil.dip2px(getActivity(), 20);
				para02.width = screenWidth / 5 - MathUtil.dip2px(getActivity(), 20);
				holder.imgHead.setLayoutParams(para02);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Normal mode shows the badge only on the principal, where it is a crown; edit mode
			// shows it on every cell except the add placeholder.
			if ("0".equals(flag)) {

				if (pos == 0) {
					holder.imgDel.setVisibility(View.VISIBLE);
				} else {
					holder.imgDel.setVisibility(View.GONE);
				}
			} else {
				if (pos == listFZR.size() - 1) {
					holder.imgDel.setVisibility(View.GONE);
				} else {
					holder.imgDel.setVisibility(View.VISIBLE);

				}
			}

			// 加载图片
			if (pos == 0) {
				holder.imgDel.setImageResource(R.drawable.king);
				Picasso.with(getActivity())
						.load("http://app.crm-service.example/" + item.getHead_pic())
						.into(holder.imgHead);
			} else if (pos == listFZR.size() - 1) {
				holder.imgDel.setImageResource(R.drawable.del_red);
				holder.imgHead.setImageResource(R.drawable.add_perosn);
			} else {
				holder.imgDel.setImageResource(R.drawable.del_red);
				Picasso.with(getActivity())
						.load("http://app.crm-service.example/" + item.getHead_pic())
						.into(holder.imgHead);
			}

			// In normal mode the add placeholder's image is hidden, so new followers can only be
			// added in edit mode.
			if("0".equals(flag)){
				if (pos == listFZR.size() - 1) {
					holder.imgHead.setVisibility(View.GONE);
				} else {
					holder.imgHead.setVisibility(View.VISIBLE);
				}
			}else{
				holder.imgHead.setVisibility(View.VISIBLE);
			}

			// 设置标题
			holder.tv.setText(item.getUsername());

			holder.imgDel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Position 0 carries the crown rather than a delete badge, so taps on it are
					// ignored and the principal can't be removed here.
					if(pos!=0){
						userID=item.getUser_id();
						dialogDel(userID);

					}
				}
			});

			holder.imgHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the add placeholder opens the employee picker; the result comes back to
					// onActivityResult with code 200.
					if (pos == listFZR.size() - 1) {
						Intent intent = new Intent();
						intent.putExtra("customer_id",customer_id);
						intent.setClass(getActivity(),
								DepartmentEmployeeActivity.class);
						startActivityForResult(intent, 200);
					}
				}
			});

			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tv;
		ImageCircleView imgHead;
		ImageView imgDel;
		LinearLayout ll;
	}

}
