/*
 * Shows one customer's follow-up records for the chosen day in a month calendar, with a grid of
 * the users who follow that customer. On creation, idFzr asks the server whether the current user
 * leads this customer, and that decides whether the edit toggle is shown. Each resume rebinds the
 * views and jumps back to today, which calls FollowScheduleList. That single request returns both
 * the day's records and the follower list, and dealFZR rebuilds listFZR and mList and attaches new
 * adapters. Deleting a follower goes through dialogDel and del, adding one opens
 * DepartmentEmployeeActivity with request code 200, and both paths end by reloading.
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
import com.talvalor.officetwo.beans.FollowBean;
import com.talvalor.officetwo.beans.FzrFollowBean;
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
import org.json.JSONObject;

public class FragmentPer_follow extends Fragment implements OnClickListener {
	View view;
	String userID = "";
	private ImageView img_today;
	private TextView tv_date;
	private LinearLayout ll_calendar;
	private KCalendar calendar;
	private mListView listView;
	private mGridView gridView;
	private TextView tv_edit;
	/**
	 * Stays null until backtoday or a calendar click sets it. It is sent as contanct_time, and
	 * initView uses it to move the calendar back to the selected month.
	 */
	private String date = null;// 选中的日期，格式为 yyyy-MM-dd
	private List<String> list = new ArrayList<String>();
	private Context mContext;
	MyAdapter adapter;
	MyGridAdapter mAdapter;
	List<FollowBean> mList = new ArrayList<FollowBean>();
	/**
	 * "0" is view mode and "1" is edit mode. tv_edit toggles it, and MyGridAdapter.getView reads
	 * it for every cell to decide badge and head visibility.
	 */
	String flag = "0";
	/**
	 * After dealFZR, index 0 is always the main follower, then come the other followers, and the
	 * last entry is an empty placeholder used as the add cell. The grid adapter depends on
	 * position 0 and size()-1 meaning exactly this.
	 */
	ArrayList<FzrFollowBean> listFZR = new ArrayList<FzrFollowBean>();
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Scratch layout params shared by every grid cell. Each newly inflated cell overwrites them.
	 */
	ViewGroup.LayoutParams para;
	ViewGroup.LayoutParams para02;
	int screenWidth;
	String customer_id = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the root view's layout attributes are not resolved against
		// the container.
		view = inflater.inflate(R.layout.fragment_follow, null);
		screenWidth = MathUtil.getPhonePX(getActivity());
		// customer_id comes from the host activity's intent. It must be read before idFzr, because
		// that request sends it.
		customer_id = getActivity().getIntent().getStringExtra("customer_id");
		// idFzr uses getActivity() directly rather than mContext, so it does not depend on the
		// assignment below.
		idFzr();

		mContext = getActivity();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume: views are found again and listeners registered again. If date is
		// already set, the calendar is moved back to that month.
		initView(view);
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		backtoday();
	}

	private void initView(View view) {
		img_today = (ImageView) view.findViewById(R.id.today_calendar_button);
		tv_date = (TextView) view.findViewById(R.id.tv_date_cal);
		ll_calendar = (LinearLayout) view.findViewById(R.id.ll_calendar);
		listView = (mListView) view.findViewById(R.id.lv_list);
		gridView = (mGridView) view.findViewById(R.id.GV);
		tv_edit = (TextView) view.findViewById(R.id.tv_edit);
		calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);

		ll_calendar.setOnClickListener(this);
		tv_edit.setOnClickListener(this);

		tv_date.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");

		if (date != null) {
			// Year and month are cut out between the dashes, so a month part of "03" becomes 3 and
			// matches the calendar's month numbering in the header.
			int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer
					.parseInt(date.substring(date.indexOf("-") + 1,
							date.lastIndexOf("-")));
			tv_date.setText(years + "年" + month + "月");

			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date,
					R.drawable.calendar_date_focused);
		}

		calendar.setOnCalendarClickListener(new OnCalendarClickListener() {
			public void onCalendarClick(int row, int col, String dateFormat) {
				int month = Integer.parseInt(dateFormat.substring(
						dateFormat.indexOf("-") + 1,
						dateFormat.lastIndexOf("-")));

				// The calendar grid also shows days from the neighbouring months. A click on one
				// of those only pages the calendar. For example, with month 1 on show, a click on
				// month 12 gives 1 - 12 = -11, so lastMonth runs. Only a day inside the shown
				// month selects it and reloads.
				if (calendar.getCalendarMonth() - month == 1//
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();

				} else if (month - calendar.getCalendarMonth() == 1 //
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();

				} else {

					// date must be set before FollowScheduleList, because the request reads this
					// field.
					date = dateFormat;

					if (mList.size() != 0) {
						mList.clear();
						adapter.notifyDataSetChanged();
					}
					FollowScheduleList();
					// All highlights are cleared first so that only the newly chosen day stays
					// marked.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat,
							R.drawable.calendar_date_focused);
				}

			};
		});

		// Keeps the year/month header in step when lastMonth or nextMonth pages the calendar.
		calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener() {
			public void onCalendarDateChanged(int year, int month) {
				tv_date.setText(year + "年" + month + "月");
			}
		});

	}

	// 判断是否为实际负责人
	private void idFzr() {

		// The server returns result "1" for leader or "0" for not. Any other value leaves tv_edit
		// as the layout declared it.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.bizportal.example/apis/crm/business/is-leader";
		// 负责人判断
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);

		// A blocking progress dialog is shown, and both callbacks dismiss it.
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						String isfzr = obj.getString("result");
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
					new JSONObject(new String(responseBody));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void backtoday() {

		// Today is formatted as yyyy-MM-dd and stored before FollowScheduleList reads date.
		date = sDateFormat.format(new java.util.Date());
		calendar.removeAllBgColor();
		list.clear();

		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		Log.e("aaaaaaa", "调用了~~~~~~~~~~~~~~~~~~~~2222222222222222222222");
		FollowScheduleList();
		// The highlight is set, then showCalendar returns the view to the current month, and the
		// header is read back from the calendar afterwards.
		calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
		calendar.showCalendar();
		tv_date.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 200 is the request code used by the add cell. A successful pick reloads so the new
			// follower shows in the grid. Other results are ignored.
			case 200:

				FollowScheduleList();
				break;

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			// Flips between view and edit mode. update is called with the same listFZR only to
			// redraw the badges. mAdapter is null until the first successful load.
			if ("0".equals(flag)) {
				tv_edit.setText("取消");
				flag = "1";
			} else if ("1".equals(flag)) {
				tv_edit.setText("操作");
				flag = "0";
			}
			if (mAdapter != null) {
				mAdapter.update(listFZR);
			}

			break;
		case R.id.ll_calendar:

			// Tapping the calendar header area jumps back to today.
			backtoday();
			break;
		default:
			break;
		}
	}

	// 跟进计划列
	public void FollowScheduleList() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Five-second timeout for this request.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.bizportal.example/apis/crm/customer/custorm-follows";

		params.put("custorm_id", customer_id);

		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("contanct_time", date);

		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Any JSON exception from dealFZR is caught and logged below, and no toast
						// is shown for it.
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
					obj.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Expects result to hold a record array and a follows object, where follows has a main object
	 * and an other array. result and follows are read as strings and parsed again, so they may
	 * arrive as nested objects or as JSON text.
	 */
	private void dealFZR(JSONObject obj) throws Exception {
		listFZR.clear();
		mList.clear();
		JSONObject result = new JSONObject(obj.getString("result"));
		JSONArray record = result.getJSONArray("record");

		JSONObject follows = new JSONObject(result.getString("follows"));
		JSONObject fzr = new JSONObject(follows.getString("main"));

		FzrFollowBean item = new FzrFollowBean();
		item.setHead_pic(fzr.getString("head_pic"));
		item.setUsername(fzr.getString("username"));
		item.setUser_id(fzr.getString("user_id"));
		listFZR.add(item);

		List<FzrFollowBean> list = new ArrayList<FzrFollowBean>();
		// follows.optString gives an empty string when other is absent. The loop below also guards
		// against a null list.
		list = JSON.parseArray(follows.optString("other"), FzrFollowBean.class);

		for (int i = 0; list != null && i < list.size(); i++) {
			listFZR.add(list.get(i));
		}
		// Placeholder with an empty head_pic and no username. It becomes the trailing add cell.
		FzrFollowBean item01 = new FzrFollowBean();
		item01.setHead_pic("");
		item01.setUser_id("");
		item01.setUser_id("");
		listFZR.add(item01);
		// A new adapter is built on every load rather than updating the old one.
		mAdapter = new MyGridAdapter(listFZR, getActivity());
		gridView.setAdapter(mAdapter);
		for (int i = 0; i < record.length(); i++) {
			FollowBean mlist = new FollowBean();
			JSONObject itemtObj = record.getJSONObject(i);

			mlist.setContanct_time(itemtObj.getString("contanct_time"));
			mlist.setContent(itemtObj.getString("content"));

			mList.add(mlist);
		}

		// MyAdapter shares the fragment's mList instance, so the fragment can clear mList and call
		// adapter.notifyDataSetChanged elsewhere.
		adapter = new MyAdapter(mContext, mList);
		listView.setAdapter(adapter);

	}

	public class MyGridAdapter extends BaseAdapter {
		private List<FzrFollowBean> mItemList;
		private Context mContext;

		public MyGridAdapter(List<FzrFollowBean> mItemList, Context mContext) {
			super();
			this.mItemList = mItemList;
			this.mContext = mContext;

		}

		/**
		 * Replaces the list reference and redraws. The fragment passes the same listFZR, so only
		 * flag-dependent state changes.
		 */
		public void update(List<FzrFollowBean> list) {
			this.mItemList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItemList != null ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Captured as final so the click listeners below use this cell's follower.
			final FzrFollowBean item = mItemList.get(position);
			final int pos = position;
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

				// Each cell is one fifth of the screen wide. The head image is a square that much
				// minus 20dp. For example, a 1080px screen gives 216px cells, and if dip2px
				// returns 60 for 20dp the image is 156px.
				para = holder.ll.getLayoutParams();
				para.width = screenWidth / 5;
				holder.ll.setLayoutParams(para);

				para02 = holder.imgHead.getLayoutParams();
				para02.height = screenWidth / 5
						- MathUtil.dip2px(getActivity(), 20F);
				para02.width = screenWidth / 5
						- MathUtil.dip2px(getActivity(), 20F);
				holder.imgHead.setLayoutParams(para02);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// In view mode only position 0 shows its badge, the crown. In edit mode every cell
			// except the add cell shows a delete badge.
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

			// Position 0 loads the main follower's picture under a crown badge. The last cell
			// shows the add icon. All others load their picture under a delete badge.
			if (pos == 0) {
				holder.imgDel.setImageResource(R.drawable.king);
				Picasso.with(getActivity())
						.load("http://app.bizportal.example/" + item.getHead_pic())
						.into(holder.imgHead);

			} else if (pos == listFZR.size() - 1) {
				holder.imgDel.setImageResource(R.drawable.del_red);
				holder.imgHead.setImageResource(R.drawable.add_perosn);

			} else {
				holder.imgDel.setImageResource(R.drawable.del_red);
				Picasso.with(getActivity())
						.load("http://app.bizportal.example/" + item.getHead_pic())
						.into(holder.imgHead);
			}

			// 非编辑状态下隐藏最后一项的添加按钮
			if ("0".equals(flag)) {
				if (pos == listFZR.size() - 1) {
					holder.imgHead.setVisibility(View.GONE);

				} else {
					holder.imgHead.setVisibility(View.VISIBLE);

				}
			} else {
				holder.imgHead.setVisibility(View.VISIBLE);
			}

			holder.tv.setText(item.getUsername());
			holder.imgDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position 0 is the main follower. Its badge is the crown, and tapping it does
					// nothing.
					if (pos != 0) {
						// 删除跟进人

						userID = item.getUser_id();
						dialogDel(userID);

					} else {
						return;
					}
				}
			});
			holder.imgHead.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Only the last cell opens the employee picker. In view mode that cell's head
					// is GONE, so this works only in edit mode.
					if (pos == listFZR.size() - 1) {
						Intent intent = new Intent();

						intent.putExtra("customer_id", customer_id);
						intent.setClass(getActivity(),
								DepartmentEmployeeActivity.class);
						startActivityForResult(intent, 200);

					}

				}
			});

			return convertView;
		}

	}

	/**
	 * Holder for one follower grid cell, kept in the cell view's tag so that reused cells skip
	 * findViewById.
	 */
	private static class ViewHolder {
		TextView tv;
		ImageCircleView imgHead;
		ImageView imgDel;
		LinearLayout ll;
	}

	private static class vh_schedule {
		ImageView img_state;
		TextView tv_content;
		TextView tv_time;
	}

	/**
	 * List adapter for the day's follow-up records. Each row shows content and contact time.
	 */
	public class MyAdapter extends BaseAdapter {
		List<FollowBean> mList;
		Context mContext;

		MyAdapter(Context mContext, List<FollowBean> mList) {
			this.mList = mList;
			this.mContext = mContext;
		}

		/**
		 * Notifies through the fragment's adapter field, which dealFZR points at this adapter once
		 * it is set.
		 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			vh_schedule vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_follow_listview, null);
				vh = new vh_schedule();
				vh.img_state = (ImageView) convertView
						.findViewById(R.id.img_state);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}
			// A row with a null item keeps whatever text a reused view already held.
			if (mList.size() != 0) {
				FollowBean item = mList.get(position);
				if (item != null) {
					vh.tv_content.setText(item.getContent());
					vh.tv_time.setText(item.getContanct_time());
				}
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}

			});
			return convertView;
		}

	}

	/**
	 * Confirmation dialog. The left button only closes it. The right button starts del and closes
	 * the dialog right away, without waiting for the server.
	 */
	private void dialogDel(final String userID) {
		View view = View.inflate(getActivity(), R.layout.dialog_del, null);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确认删除吗");

		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);

		dialog.show();// 显示对话框
		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除操作
				del(userID);

				dialog.cancel();
			}
		});

	}

	/**
	 * Asks the server to remove follow_user_id from this customer. On success it reloads through
	 * FollowScheduleList, so both the grid and the list are rebuilt.
	 */
	private void del(final String userID) {

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.bizportal.example/apis/crm/customer/delete-assign-custorm";
		params.put("custorm_id", customer_id);
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("follow_user_id", userID);

		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {

					JSONObject obj = new JSONObject(new String(responseBody));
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
				// The fragment may already be detached when the callback arrives, and
				// getActivity() is then null.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

}
