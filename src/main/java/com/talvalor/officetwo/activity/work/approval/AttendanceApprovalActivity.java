/*
 * Shows a paged list of attendance approval requests fetched from the server, with a title-bar
 * popup that filters the list by status and an XListView that supports pull-to-refresh and
 * load-more. load posts the user id, company id, the current filter type and the page number, and
 * its flag decides how the parsed ApprovalBean list is merged into mList: 1 replaces it and
 * toggles the empty view, 2 replaces it, and 3 appends to it. The type and page fields carry the
 * filter and paging state between popup clicks, refresh, load-more and the return from a detail
 * screen. Tapping a row opens a detail activity chosen by the row's type, and an OK result from it
 * reloads from page 1.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 审批-考勤审批页面
 */
public class AttendanceApprovalActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private TextView tv_title;
	private LinearLayout ll_goback, ll_title;
	private ImageView img_down;
	private XListView listView;
	/**
	 * Filter sent as the "type" parameter; the popup options set it to "0" for all, "1" for
	 * waiting, "2" for agreed and "3" for disagreed.
	 */
	String type = "0";
	/**
	 * One-based page number: onLoadMore raises it, a failed load-more lowers it again, and a
	 * filter change, refresh or returning detail screen resets it to 1.
	 */
	int page = 1;
	MyAdapter adapter;
	/**
	 * The adapter built by paint holds this same list object, so clearing or appending here also
	 * changes what the adapter shows.
	 */
	private ArrayList<ApprovalBean> mList = new ArrayList<ApprovalBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_approval);

		initView();
		load(1);
	}

	private void initView() {
		doTitle();
		listView = (XListView) findViewById(R.id.lv);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	private void doTitle() {
		ll_title = (LinearLayout) findViewById(R.id.titlebar_ll);
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.approval_sign);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		img_down = (ImageView) findViewById(R.id.titlebar_Imgdown);
		img_down.setImageResource(R.drawable.down_white);
		img_down.setVisibility(View.VISIBLE);
	}

	/**
	 * flag 1 is a fresh load that also switches between the list and the no-data view, flag 2 is a
	 * reload that replaces the rows, and flag 3 appends the next page.
	 */
	private void load(final int flag) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/user-leave/attendance-examine-list";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("type", type);
		params.put("page", page);

		// The dialog is dismissed in both the success and failure callbacks.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// Any exception while parsing or binding is only printed, so the list keeps
					// its previous contents.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						List<ApprovalBean> list = new ArrayList<ApprovalBean>();
						list = JSON.parseArray(obj.getString("result"),
								ApprovalBean.class);

						if (1 == flag) {
							mList.clear();
							if (list.size() == 0) {
								listView.setVisibility(View.GONE);
								findViewById(R.id.ll_noData).setVisibility(
										View.VISIBLE);
							} else {
								paint(list);
								listView.setVisibility(View.VISIBLE);
								findViewById(R.id.ll_noData).setVisibility(
										View.GONE);
							}
						} else if (2 == flag) {
							// Unlike flag 1, an empty result here leaves the list visible with no
							// rows and does not show the no-data view.
							mList.clear();
							paint(list);
						} else if (3 == flag) {

							paintMore(list);
						}

					} else {
						JsonUtil.toastWrongMsg(AttendanceApprovalActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				if (3 == flag) {
					// Rolls back the increment from onLoadMore so the next pull retries the same
					// page; for example page 2 becomes 3 before the request, and a failure sets it
					// back to 2.
					page--;
				}
				Toast.makeText(AttendanceApprovalActivity.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * A new adapter is created over mList on every call, so the list is rebound from the top.
	 */
	private void paint(List<ApprovalBean> list) {
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		adapter = new MyAdapter(AttendanceApprovalActivity.this, mList);
		listView.setAdapter(adapter);

	}

	private void paintMore(final List<ApprovalBean> list) {
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		// After appending a later page, the selection jumps to the last row so the new items come
		// into view.
		if (1 != page) {
			listView.setSelection(listView.getCount());
		}

		if (adapter == null) {
			adapter = new MyAdapter(AttendanceApprovalActivity.this, mList);
			listView.setAdapter(adapter);
		} else {
			// update receives the same mList the adapter already holds, so its effect is to
			// trigger notifyDataSetChanged.
			adapter.update(mList);
		}
	}

	/**
	 * The popup reuses the report-type layout: its day, week and month entries are relabelled as
	 * waiting, agree and disagree. Each option sets type, resets page to 1, reloads with flag 1
	 * and closes the popup.
	 */
	private void showPopupWindow(View view) {

		View contentView = LayoutInflater.from(AttendanceApprovalActivity.this)
				.inflate(R.layout.pop_report_type, null);
		final Intent intent = new Intent();
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
		TextView tv_wait = (TextView) contentView.findViewById(R.id.tv_day);
		TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_week);
		TextView tv_disagree = (TextView) contentView
				.findViewById(R.id.tv_month);

		tv_wait.setText(R.string.wait_approval);
		tv_agree.setText(R.string.agree);
		tv_disagree.setText(R.string.disagree);

		tv_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "0";
				page = 1;
				load(1);
				popupWindow.dismiss();
			}
		});
		tv_wait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "1";
				page = 1;
				load(1);
				popupWindow.dismiss();
			}
		});
		tv_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "2";
				page = 1;
				load(1);
				popupWindow.dismiss();
			}
		});
		tv_disagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "3";
				page = 1;
				load(1);
				popupWindow.dismiss();
			}
		});

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch reach the popup normally.
				return false;
			}
		});

		// The popup gets its background drawable before it is shown.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		// Shown below the passed view, offset 15 px to the left and 15 px down.
		popupWindow.showAsDropDown(view, -15, 15);
	}

	/**
	 * The type parameter here is the row's request kind and shadows the filter field of the same
	 * name. It selects the target screen: 1 leave, 2 go-out, 3 business travel, 4 off, 5 overtime,
	 * 6 attendance anomaly.
	 */
	private void jump(String applyUserID, String type, String applyID,
			String workflow_id, String workflow_node_userid, int position) {
		Intent intent = new Intent();
		intent.putExtra("applyUserID", applyUserID);
		intent.putExtra("applyID", applyID);
		intent.putExtra("workflow_id", workflow_id);
		intent.putExtra("workflow_node_userid", workflow_node_userid);
		// The position is sent as a String, so the receiver must read it with getStringExtra.
		intent.putExtra("position", "" + position);

		if ("1".equals(type)) {
			intent.setClass(AttendanceApprovalActivity.this,
					LeaveApprovalActivity.class);
		} else if ("6".equals(type)) {
			intent.setClass(AttendanceApprovalActivity.this,
					AttendanceAnomalyApprovalActivity.class);
		} else if ("2".equals(type)) {
			intent.setClass(AttendanceApprovalActivity.this,
					GoOutApprovalActivity.class);
		} else if ("3".equals(type)) {
			intent.setClass(AttendanceApprovalActivity.this,
					BusinessTravelApprovalActivity.class);
		} else if ("5".equals(type)) {
			intent.setClass(AttendanceApprovalActivity.this,
					OvertimeApprovalActivity.class);
		} else if ("4".equals(type)) {
			intent.setClass(AttendanceApprovalActivity.this,
					OffApprovalActivity.class);
		}

		// Request code 200 is the one onActivityResult checks to decide on a reload.
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 200:
				// An OK result from a detail screen empties the rows and reloads page 1 with the
				// current filter.
				mList.clear();
				page = 1;
				adapter.clear();
				load(2);
				break;
			}
		}
	}

	/**
	 * Stops the XListView header and footer indicators; callers invoke it right after issuing
	 * load, so the indicators stop before the response arrives.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Runs after 500 ms on the handler from BaseActivity; the adapter may still be null if no
		// page has loaded yet, hence the check.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mList.clear();
				page = 1;
				if (adapter != null) {
					adapter.clear();
				}
				load(2);

				onLoad();
			}
		}, 500);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Raised before load(3) so the request asks for the next page; onFailure undoes
				// it.
				page++;

				load(3);

				onLoad();
			}
		}, 500);
	}

	/**
	 * Binds ApprovalBean rows to item_approval views. data is the list passed in, which is mList
	 * when built by paint or paintMore.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ApprovalBean> data;

		MyAdapter(Context context, List<ApprovalBean> list) {
			mContext = context;
			data = list;
		}

		public void update(List<ApprovalBean> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}

		/**
		 * Clears the backing list itself, which is mList when the adapter was built by this
		 * activity.
		 */
		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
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
			// Row ids are positions, not server ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ApprovalBean item = (ApprovalBean) getItem(position);

			final ViewHolder vh;
			// Inflated views keep their ViewHolder in the tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_approval, null);
				vh = new ViewHolder();

				vh.tv_name = (TextView) convertView
						.findViewById(R.id.item_tv_name);
				vh.tv_type = (TextView) convertView
						.findViewById(R.id.item_tv_type);
				vh.tv_isNew = (TextView) convertView
						.findViewById(R.id.item_tv_isNew);
				vh.tv_state = (TextView) convertView
						.findViewById(R.id.item_tv_state);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.item_tv_time);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.img_red = (ImageView) convertView
						.findViewById(R.id.item_img_red);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}
			// A view_status of "1" shows the red marker dot; any other value hides it.
			if ("1".equals(item.getView_status())) {
				vh.img_red.setVisibility(View.VISIBLE);
			} else {
				vh.img_red.setVisibility(View.GONE);
			}
			// head_pic is appended to the server host to form the avatar URL.
			Picasso.with(AttendanceApprovalActivity.this).load("http://app.office.example/" + item.getHead_pic()).into(vh.img);

			vh.tv_name.setText(item.getUsername());

			// Maps the request type to its label; the string resources do not follow the type
			// order, for example type 4 uses str_06 and type 6 uses str_02.
			if ("1".equals(item.getType())) {
				vh.tv_type.setText(R.string.sign_apply_str_01);
			} else if ("2".equals(item.getType())) {
				vh.tv_type.setText(R.string.sign_apply_str_03);
			} else if ("3".equals(item.getType())) {
				vh.tv_type.setText(R.string.sign_apply_str_04);
			} else if ("4".equals(item.getType())) {
				vh.tv_type.setText(R.string.sign_apply_str_06);
			} else if ("5".equals(item.getType())) {
				vh.tv_type.setText(R.string.sign_apply_str_05);
			} else if ("6".equals(item.getType())) {
				vh.tv_type.setText(R.string.sign_apply_str_02);
			}

			vh.tv_isNew.setVisibility(View.GONE);
			vh.tv_state.setVisibility(View.VISIBLE);

			// Matches the status text from the server; any value other than waiting or agreed is
			// shown as disagreed in red.
			if ("待审批".equals(item.getCheck_status())) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_blue));
			} else if ("已同意".equals(item.getCheck_status())) {
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_green));
			} else {
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_red));
			}

			vh.tv_time.setText(item.getApply_time());

			// The listener is set again on every bind, so a recycled view captures the current
			// item and position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					jump(item.getApplicant_user_id(), item.getType(),
							item.getItem_id(), item.getWorkflow_id(),
							item.getWork_node_userid(), position);
				}
			});

			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tv_name, tv_type, tv_isNew, tv_state, tv_time;
		ImageView img, img_red;
	}

	/**
	 * A title-bar tap opens the filter popup anchored below the title bar; the back area finishes
	 * the activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_ll:
			showPopupWindow(ll_title);
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(AttendanceApprovalActivity.this);
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Sets RESULT_OK before the normal back handling finishes the activity.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
