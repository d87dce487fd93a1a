/*
 * Shows a paged list of recruitment applications fetched from a server, with a status filter
 * picked from a popup under the title. onResume, pull-to-refresh and each filter choice call
 * load(1), which resets page to 1 and replaces mlist. Load-more increments page and calls load(2),
 * which appends to mlist. The activity and MyAdapter share the same mlist object, and the chosen
 * filter is kept in status and sent with every request.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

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
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.RecruitementApplyBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class RecruitmentApplyActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private XListView mlistView;
	private LinearLayout ly_left_img;
	private LinearLayout ly_right_img;
	private TextView tv_title;
	private ImageView img_choose;
	/**
	 * One-based page number sent to the server. load(1) resets it, onLoadMore raises it, and a
	 * failed load(2) steps it back.
	 */
	int page = 1;
	private MyAdapter adapter;
	/**
	 * Filter sent as the status parameter. It stays empty until a popup entry sets it to "0"
	 * through "3", and it persists across later refreshes and load-more calls.
	 */
	String status = "";

	/**
	 * Backing list for the rows. paint hands this same object to each new MyAdapter, so clearing
	 * it here also empties the adapter's data.
	 */
	private List<RecruitementApplyBean> mlist = new ArrayList<RecruitementApplyBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_contract);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before the reload keeps stale rows off screen while the request runs. A
		// non-empty mlist means a load has already filled it.
		if (mlist.size() != 0) {
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		load(1);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("招聘申请");
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		ly_right_img = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ly_right_img.setVisibility(View.VISIBLE);
		img_choose = (ImageView) findViewById(R.id.titlebar_Imgdown);
		img_choose.setVisibility(View.VISIBLE);
		img_choose.setImageResource(R.drawable.down_white);

		mlistView = (XListView) findViewById(R.id.my_listview);

		tv_title.setOnClickListener(this);
		ly_left_img.setOnClickListener(this);
		ly_right_img.setOnClickListener(this);

		// Enables the footer that triggers onLoadMore. The listener set next also receives
		// pull-to-refresh as onRefresh.
		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_ll:
			ActivityUtil.startActivity(this, CreateRecruitementApplyActivity.class);
			break;
		case R.id.titlebar_title:
			showPopupWindow(v);
			break;
		default:
			break;
		}
	}

	private void showPopupWindow(View view) {
		// 加载布局
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_apply_type, null);
		final Intent it = new Intent();
		// The final true makes the popup focusable, so it takes key and touch focus while shown.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
		TextView tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
		TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
		TextView tv_disagree = (TextView) contentView.findViewById(R.id.tv_dont_agree);

		tv_wait.setText(R.string.wait_approval);
		tv_agree.setText(R.string.agree);
		tv_disagree.setText(R.string.disagree);

		tv_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selecting a filter reloads with type 1, so the filtered list starts at its first
				// page.
				status = "0";
				load(1);
				popupWindow.dismiss();
			}
		});
		tv_wait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				status = "1";
				load(1);
				popupWindow.dismiss();
			}
		});
		tv_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				status = "2";
				load(1);
				popupWindow.dismiss();
			}
		});

		tv_disagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				status = "3";
				load(1);
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// The popup needs a background drawable so that touches outside it, which the interceptor
		// above passes through, can dismiss it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		// 设置好参数之后再show
		popupWindow.showAsDropDown(view, -15, 15);

	}

	/**
	 * Fetches one page of applications filtered by the current status; type1 1 replaces the list,
	 * 2 appends to it. Type 1 sets page back to 1; for type 2 callers set page before calling.
	 */
	public void load(final int type1) {
		// A new client is made for each request, with a 5000 ms timeout.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "https://app.oa-server.example/apis/job-fair-apply/apply-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("status", status);
		// For example, if load-more has reached page 3 and the user then picks a filter, page is
		// reset to 1 before it is put into the request.
		if (1 == type1) {
			page = 1;
		}
		params.put("page", page);
		// The dialog is dismissed in both onSuccess and onFailure, so it closes whatever the
		// outcome.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					// The body must be a JSON object whose result field is an array of beans. Any
					// parse error is printed and skipped, which leaves mlist as it was.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						if (1 == type1) {
							mlist.clear();
							List<RecruitementApplyBean> list = JSON.parseArray(
									obj.getString("result"), RecruitementApplyBean.class);
							paint(list);
						} else if (2 == type1) {
							List<RecruitementApplyBean> list = JSON.parseArray(
									obj.getString("result"), RecruitementApplyBean.class);

							// An empty page leaves the list untouched but keeps page advanced. For
							// example, if page 2 comes back empty, page stays 2 and the next
							// load-more asks for page 3.
							if (list.size() != 0) {
								paintMore(list);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dlg.dismiss();
				// Rolls back the increment made in onLoadMore. For example, a failed request for
				// page 3 sets page back to 2, so the next load-more retries page 3.
				if (2 == type1 && page > 1) {
					page--;
				}
				Toast.makeText(RecruitmentApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Copies the fetched rows into mlist and sets a new adapter over it. This is the only place an
	 * adapter is created.
	 */
	private void paint(List<RecruitementApplyBean> list) {
		mlist.clear();
		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}
		adapter = new MyAdapter(this, mlist);
		mlistView.setAdapter(adapter);
	}

	private void paintMore(List<RecruitementApplyBean> list) {

		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}
		// In a type 2 load, onLoadMore has already raised page to at least 2 before this runs.
		if (1 != page) {
			mlistView.setSelection(mlistView.getCount());// 定位到刷新时位置
		}
		// The argument is mlist itself, so this keeps the adapter on the same list and just
		// notifies it of the appended rows.
		adapter.update(mlist);
	}

	/**
	 * Stops the header and footer indicators. It is called right after the request starts, not
	 * when the response arrives.
	 */
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// The 500 ms delay lets the pull gesture settle before the list is cleared and page 1 is
		// requested.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mlist.clear();
				page = 1;
				// adapter.clear relies on adapter already set, so it is skipped before any successful
				// load.
				if (adapter != null) {
					adapter.clear();
				}
				load(1);
				onLoad();
			}
		}, 500);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is advanced before the request; a failed request steps it back in
				// onFailure.
				page++;
				load(2);
				onLoad();
			}
		}, 500);
	}

	/**
	 * Caches the four text views of a row so that a recycled row view is not searched again with
	 * findViewById.
	 */
	private class viewHolder {
		TextView item_date;
		TextView item_pernum;
		TextView item_pos;
		TextView item_status;
	}

	class MyAdapter extends BaseAdapter {

		Context mContext;
		List<RecruitementApplyBean> data;

		public MyAdapter(Context context, List<RecruitementApplyBean> mlist) {
			this.mContext = context;
			this.data = mlist;
		}

		/**
		 * data is the same object as mlist, so this also empties the activity's list. It notifies
		 * through the outer adapter field, which points at this instance once paint has run.
		 */
		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
		}

		public void update(List<RecruitementApplyBean> uplist) {
			data = uplist;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are bound by position from the shared list. The click listener below captures
			// this item for its position.
			final RecruitementApplyBean item = (RecruitementApplyBean) getItem(position);
			viewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_recruitement_list, null);
				vh = new viewHolder();

				vh.item_pos = (TextView) convertView.findViewById(R.id.item_pos);
				vh.item_pernum = (TextView) convertView.findViewById(R.id.item_pernum);
				vh.item_status = (TextView) convertView.findViewById(R.id.item_status);
				vh.item_date = (TextView) convertView.findViewById(R.id.item_date);
				
				convertView.setTag(vh);
			} else {
				vh = (viewHolder) convertView.getTag();
			}

			if (item != null) {
				
				vh.item_date.setText(item.getApply_time());
				vh.item_pernum.setText(item.getNumbers() + "人");
				vh.item_pos.setText(item.getPosition());
				// Row status uses "0" for pending, "1" for agreed and "2" for disagreed, shown in
				// blue, green and red. Any other value leaves the status view as it was last set.
				if ("0".equals(item.getStatus())) {
					vh.item_status.setText(R.string.wait_pending);
					vh.item_status.setTextColor(getResources().getColor(R.color.tv_color_blue));
				} else if ("1".equals(item.getStatus())) {
					vh.item_status.setText(R.string.has_agreed);
					vh.item_status.setTextColor(getResources().getColor(R.color.green));
				} else if ("2".equals(item.getStatus())) {
					vh.item_status.setText("不同意");
					vh.item_status.setTextColor(getResources().getColor(R.color.red));
				}
			}
			// A new listener is attached on every bind, so a recycled row view opens the detail
			// screen for the item it currently shows, passing that item's id as the extra "id".
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("id", item.getId());
					intent.setClass(RecruitmentApplyActivity.this,
							RecruitementApplyDetailActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

}
