/*
 * Shows the current user's leave applications in a pull-to-refresh list, filtered by a status type
 * chosen from a popup under the title. onCreate builds the views and wires the listeners, and
 * onResume resets the filter to "0" and calls refreshData, which empties mlist and calls LoadData
 * to fetch page 1. A pull-down (onRefresh) reloads page 1, while a pull-up (onLoadMore) increments
 * page and calls LoadMoreData, which appends that page. Both loaders add to mlist, which MyAdapter
 * holds by reference, so any clear or add shows up once the adapter is notified. Tapping a row
 * opens ApplyLeaveDetailActivity with that row's leave_id.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApplyLeaveBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *请假申请页面
 */
public class ApplyLeaveActivity extends BaseActivity implements OnClickListener, XListView.IXListViewListener {
	private TextView tv_title;
	private ImageView img_choose;
	private LinearLayout ly_left_img, ly_right_img;
	private MyAdapter adapter;
	private XListView mlistView;
	private LinearLayout ll_schedule;
	/**
	 * The one backing list for the screen. It is handed to MyAdapter by reference, the loaders
	 * append to it, and refreshData, onRefresh and MyAdapter.clear empty it in place.
	 */
	private List<ApplyLeaveBean> mlist = new ArrayList<ApplyLeaveBean>();
	/**
	 * The last page requested. LoadData sets it to 1, onLoadMore increments it before LoadMoreData
	 * reads it, and a failed load-more steps it back. For example, the first pull-up after a
	 * refresh turns 1 into 2, and it returns to 1 if that request fails.
	 */
	int page = 1;
	/**
	 * The status filter sent as the type parameter: "0" is the "all" entry of the popup, and "1",
	 * "2" and "3" are its other three entries.
	 */
	String type = "0";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overtime);
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		type = "0";
		refreshData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.sign_apply_str_01);
		img_choose = (ImageView) findViewById(R.id.titlebar_Imgdown);
		img_choose.setVisibility(View.VISIBLE);
		img_choose.setImageResource(R.drawable.down_white);
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		ly_right_img = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ly_right_img.setVisibility(View.VISIBLE);
		mlistView = (XListView) findViewById(R.id.my_listview);
		ll_schedule = (LinearLayout) findViewById(R.id.ll_schedule);
	}

	/**
	 * Builds a fresh adapter over mlist and attaches it. The loaders call this for each parsed
	 * item, so adapter stays null until some request has returned at least one row. refreshData
	 * touches adapter only when mlist is non-empty, which implies this has already run.
	 */
	private void setAdapter() {
		adapter = new MyAdapter(ApplyLeaveActivity.this, mlist);
		mlistView.setAdapter(adapter);
	}

	private void setListener() {
		tv_title.setOnClickListener(this);
		ly_left_img.setOnClickListener(this);
		ly_right_img.setOnClickListener(this);
		// Turns on the pull-up footer so onLoadMore can fire. This activity listens for both pull
		// directions.
		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_ll:
			ActivityUtil.startActivity(ApplyLeaveActivity.this,
					ApplyLeaveNewAcvtivity.class);
			break;
		case R.id.titlebar_title:
			showPopupWindow(v);
			break;
		default:
			break;
		}
	}

	private void showPopupWindow(View parent) {
		// Each of the four popup entries sets type, reloads page 1 through refreshData and
		// dismisses the popup. The popup is created focusable and given a background drawable,
		// which lets a touch outside it close it.
		View contentView = LayoutInflater.from(ApplyLeaveActivity.this)
				.inflate(R.layout.pop_apply_type, null);
		Intent intent = new Intent();
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
		TextView tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
		TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
		TextView tv_disagree = (TextView) contentView.findViewById(R.id.tv_dont_agree);
		tv_wait.setText(R.string.wait_approval);
		tv_agree.setText(R.string.agree);
		tv_disagree.setText(R.string.disagree);

		tv_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "0";
				refreshData();
				popupWindow.dismiss();
			}
		});
		tv_wait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "1";
				refreshData();
				popupWindow.dismiss();
			}
		});
		tv_agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "2";
				refreshData();
				popupWindow.dismiss();
			}
		});
		tv_disagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "3";
				refreshData();
				popupWindow.dismiss();
			}
		});

		popupWindow.setTouchable(true);
		// Returning false lets every touch continue to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		// Places the popup 15 px left of and 15 px below the title's bottom-left corner.
		popupWindow.showAsDropDown(parent, -15, 15);
	}

	// 获取列表数据
	private void LoadData() {
		// Requests page 1 for the current type while a progress dialog is shown. On success, each
		// entry in "result" becomes an ApplyLeaveBean appended to mlist, so callers empty mlist
		// first or the new rows land after the old ones.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://api.host.example/apis/user-leave/leave-list";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		// This request always asks for page 1 and sets the page field back to it. Later pages
		// come only from LoadMoreData.
		page = 1;
		params.put("page", "1");
		params.put("type", type);
		final ProgressDialog dlg = ProgressDialog.show(ApplyLeaveActivity.this, "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// getJSONArray throws when "result" is absent. Control then goes to the catch,
					// so such a reply neither fills the list nor shows the server's error toast.
					JSONArray result = obj.getJSONArray("result");

					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);
							ApplyLeaveBean applelist = new ApplyLeaveBean();
							applelist.setLeave_id(itemObj.getString("leave_id"));
							applelist.setTypename(itemObj.getString("typename"));
							applelist.setApply_time(itemObj.getString("apply_time"));
							applelist.setBegin_date(itemObj.getString("begin_date"));
							applelist.setEnd_date(itemObj.getString("end_date"));
							applelist.setStatus(itemObj.getString("status"));
							mlist.add(applelist);
							setAdapter();
							adapter.notifyDataSetChanged();
						}
						// When page 1 yields no rows, ll_schedule is shown in place of the
						// XListView. For example, a filter with no matching applications leaves
						// only the empty-state layout visible.
						if (mlist.size() == 0) {
							ll_schedule.setVisibility(View.VISIBLE);
							mlistView.setVisibility(View.GONE);
						} else {
							ll_schedule.setVisibility(View.GONE);
							mlistView.setVisibility(View.VISIBLE);
						}
					} else {
						JsonUtil.toastWrongMsg(ApplyLeaveActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 上拉刷新获取更多数据
	private void LoadMoreData() {
		// Requests the page that onLoadMore has already advanced, for the same type, and appends
		// its rows to mlist so earlier pages stay on screen.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://api.host.example/apis/user-leave/leave-list";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("page", page);
		params.put("type", type);
		final ProgressDialog dlg = ProgressDialog.show(ApplyLeaveActivity.this, "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					JSONArray result = obj.getJSONArray("result");

					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);
							ApplyLeaveBean applelist = new ApplyLeaveBean();
							applelist.setLeave_id(itemObj.getString("leave_id"));
							applelist.setTypename(itemObj.getString("typename"));
							applelist.setApply_time(itemObj.getString("apply_time"));
							applelist.setBegin_date(itemObj.getString("begin_date"));
							applelist.setEnd_date(itemObj.getString("end_date"));
							applelist.setStatus(itemObj.getString("status"));
							mlist.add(applelist);
							setAdapter();
							adapter.notifyDataSetChanged();
						}
						if (1 != page)
							mlistView.setSelection(mlistView.getCount()); // 刷新后不到顶部
						// update receives mlist, the same object the adapter already holds, so the
						// call only redraws the list.
						adapter.update(mlist);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dlg.dismiss();
				// Undoes the increment from onLoadMore so the next pull-up asks for the same page
				// again. The check keeps page from dropping below 1.
				if (page > 1) {
					page--;
				}
				try {
					// Shows the server's "message" field as a toast. A null or non-JSON body
					// throws inside the try and is only logged.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 刷新数据
	private void refreshData() {
		// 默认刷新
		if (mlist.size() != 0) {
			// Clearing and notifying before the request removes the old rows at once, so entries
			// from the previous filter are not shown while page 1 loads. Skipping this step while
			// the list is empty avoids touching adapter before it exists.
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		LoadData();
	}

	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Waits 500 ms on mHandler, then resets to page 1 and reloads. onLoad only stops the
		// header and footer animations; it does not wait for the request to finish.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mlist.clear();
				page = 1;
				if (adapter != null) {
					adapter.clear();
				}
				LoadData();
				onLoad();
			}
		}, 500);
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onLoadMore() {
		// After the same 500 ms delay, page is advanced before LoadMoreData reads it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				LoadMoreData();
				onLoad();
			}
		}, 500);
	}

	/**
	 * Wraps the list given to its constructor. setAdapter passes mlist, so data and mlist are the
	 * same object, and changes made through either one appear after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ApplyLeaveBean> data;

		public MyAdapter(Context context, List<ApplyLeaveBean> mlist) {
			this.mContext = context;
			this.data = mlist;

		}

		/**
		 * Empties the shared list and notifies through the activity's adapter field, which refers
		 * to this instance when clear is reached through it.
		 */
		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
		}

		@SuppressWarnings("static-access")
		public void update(List<ApplyLeaveBean> uplist) {
			this.data = uplist;
			this.notifyDataSetChanged();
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
			// Uses the row position as the id, so ids follow list order and do not stay with an
			// item across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ApplyLeaveBean item = (ApplyLeaveBean) getItem(position);
			viewHolder vh;
			final int pos = position;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_applyleave, null);
				vh = new viewHolder();
				vh.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
				vh.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
				vh.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh.img_state = (ImageView) convertView.findViewById(R.id.img_02);
				convertView.setTag(vh);
			} else {
				vh = (viewHolder) convertView.getTag();
			}
			if (item != null) {
				vh.tv_reason.setText(item.getTypename());
				vh.tv_start_time.setText(item.getBegin_date());
				vh.tv_end_time.setText(item.getEnd_date());
				vh.tv_date.setText(item.getApply_time());
				// The raw status is shown first. When it equals one of the three status strings
				// checked below, the row also gets the matching icon and the label replaced.
				vh.tv_state.setText(item.getStatus());

				if ("待审批".equals(item.getStatus())) {
					vh.img_state.setImageResource(R.drawable.normal2x);
					vh.tv_state.setText(R.string.wait_pending);
				} else if ("已同意".equals(item.getStatus())) {
					vh.img_state.setImageResource(R.drawable.smile2x);
					vh.tv_state.setText(R.string.has_agreed);
				} else if ("不同意".equals(item.getStatus())) {
					vh.img_state.setImageResource(R.drawable.cry2x);
					vh.tv_state.setText("不同意");
				}
			}

			// 查看详情
			convertView.setOnClickListener(new OnClickListener() {
				// Reads the row from mlist at the position captured when the row was bound, and
				// passes its leave_id as the "id" extra to ApplyLeaveDetailActivity.
				public void onClick(View v) {
					String id = mlist.get(pos).getLeave_id();
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.setClass(mContext, ApplyLeaveDetailActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds one row's child views so getView can rebind a recycled row without new lookups.
	 */
	private class viewHolder {
		TextView tv_reason;
		TextView tv_start_time;
		TextView tv_end_time;
		TextView tv_state;
		TextView tv_date;
		ImageView img_state;
	}
}
