/*
 * Shows a paged, filterable list of billing applications for the user and company stored in
 * SharedPrefUtil, fetched from the bill-list endpoint. load() requests the current page and
 * replaces the list, while loadMore() requests the next page and appends to it through
 * paintMore(). The fields page and type are shared state read by both request methods, so every
 * filter change, refresh or return from a child screen resets page to 1 before calling load().
 * mList is the same list object the adapter displays once paint() has run, which is why appends
 * only need a notify.
 */
package com.talvalor.officetwo.activity.work.money_apply;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.talvalor.officetwo.beans.BillingApplyBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BillingApplyActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private LinearLayout ll_title, ll_goback, ll_right;
	private TextView tv_title;
	private ImageView img_titleDown;
	XListView listview;
	/**
	 * Backing list for the adapter; load() swaps in a new parsed list, and loadMore() adds to
	 * whichever list is current.
	 */
	List<BillingApplyBean> mList = new ArrayList<BillingApplyBean>();
	/**
	 * Stays null until load() receives a non-empty result, so code that touches it must check for
	 * null first.
	 */
	MyAdapter adapter;

	private Handler mHandler = new Handler();
	/**
	 * One-based page number sent with every request; onLoadMore increments it before the request,
	 * and loadMore's failure path decrements it again.
	 */
	int page = 1;
	/**
	 * Filter code sent as the type parameter; the popup sets "0" for all, "1" for waiting, "2" for
	 * agreed and "3" for disagreed.
	 */
	String type = "0";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_money_reimbur);
		initView();
		initEvent();
		load();
	}

	private void initView() {
		doTitle();
		listview = (XListView) findViewById(R.id.lv);

	}

	private void initEvent() {
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		ll_title.setOnClickListener(this);
		ll_goback.setOnClickListener(this);
		ll_right.setOnClickListener(this);
	}

	private void doTitle() {
		ll_title = (LinearLayout) findViewById(R.id.titlebar_ll);
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("开票申请");
		img_titleDown = (ImageView) findViewById(R.id.titlebar_Imgdown);
		img_titleDown.setVisibility(View.VISIBLE);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);

		ll_right = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ll_right.setVisibility(View.VISIBLE);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.vendor.example/apis/bill/bill-list";
		params.put("user_id", SharedPrefUtil.getUserID());// 获取用户id
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("page", page);
		params.put("type", type);
		// The dialog is dismissed in both callbacks, so a parse error in onSuccess still leaves no
		// spinner behind.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// Clearing before reassignment also empties the list the old adapter
						// holds, so stale rows are not shown while the new ones bind.
						mList.clear();
						mList = JSON.parseArray(obj.getString("result"),
								BillingApplyBean.class);
						// An empty result hides the list and shows the no-data view instead of
						// binding an adapter.
						if (mList.size() == 0) {
							listview.setVisibility(View.GONE);
							findViewById(R.id.ll_noData).setVisibility(
									View.VISIBLE);
						} else {
							paint(mList);
							listview.setVisibility(View.VISIBLE);
							findViewById(R.id.ll_noData).setVisibility(
									View.GONE);
						}
					} else {
						// Whatever the message, a non-success reply clears the list and shows the
						// no-data view.
						if (!"没有数据记录".equals(obj.getString("message"))) {
						}
						mList.clear();
						listview.setVisibility(View.GONE);
						findViewById(R.id.ll_noData)
								.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(BillingApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void paint(List<BillingApplyBean> list) {
		// Binds the adapter to the field mList rather than to the parameter, so later appends to
		// mList reach the adapter directly.
		adapter = new MyAdapter(this, mList);
		listview.setAdapter(adapter);
	}

	private void loadMore() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.vendor.example/apis/bill/bill-list";
		params.put("user_id", SharedPrefUtil.getUserID());// 获取用户id
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("page", page);
		params.put("type", type);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						List<BillingApplyBean> list = JSON.parseArray(
								obj.getString("result"), BillingApplyBean.class);
						paintMore(list);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				// Rolls back the increment made in onLoadMore, so the next pull requests the same
				// page again; for example, page 2 becomes 3 on the pull and returns to 2 on
				// failure.
				page--;
				Toast.makeText(BillingApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void paintMore(List<BillingApplyBean> list) {
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		// The jump to the bottom is skipped for page 1, so a first page filled through this path
		// starts at the top.
		if (1 != page) {
			listview.setSelection(listview.getCount());
		}
		// The adapter may not exist yet if load() found no data, so the first appended page
		// creates it here.
		if (adapter == null) {
			paint(mList);
		} else {
			adapter.update(mList);
		}
	}

	private void showPopupWindow(View parent) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_apply_type, null);
		// The final true makes the popup focusable, so it takes key and touch focus while it is
		// open.
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tv_all = (TextView) view.findViewById(R.id.tv_all);
		TextView tv_wait = (TextView) view.findViewById(R.id.tv_wait_sign);
		TextView tv_agree = (TextView) view.findViewById(R.id.tv_agreed);
		TextView tv_disagree = (TextView) view
				.findViewById(R.id.tv_dont_agree);
		tv_wait.setText(R.string.wait_approval);
		tv_agree.setText(R.string.agree);
		tv_disagree.setText(R.string.disagree);
		tv_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each option resets to page 1 before reloading, because the old page number
				// belongs to the previous filter.
				type = "0";
				page = 1;
				load();
				popupWindow.dismiss();
			}
		});
		tv_wait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "1";
				page = 1;
				load();
				popupWindow.dismiss();
			}
		});
		tv_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "2";
				page = 1;
				load();
				popupWindow.dismiss();
			}
		});
		tv_disagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "3";
				page = 1;
				load();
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

		// The background drawable lets a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.pop_bg));
		// 设置好参数之后再show
		popupWindow.showAsDropDown(parent, 0, 15);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 200 is used both for creating an application and for opening its details,
		// and either one reloads page 1 with the current filter when it returns RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				page = 1;
				load();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_ll:
			showPopupWindow(ll_title);
			break;
		case R.id.titlebar_right_ll:
			Intent intent = new Intent();
			intent.setClass(BillingApplyActivity.this,
					AddBillingApplyActivity.class);
			startActivityForResult(intent, 200);
			break;
		}
	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<BillingApplyBean> data;

		MyAdapter(Context context, List<BillingApplyBean> list) {
			mContext = context;
			data = list;
		}

		/**
		 * Replaces the reference and redraws; paintMore passes mList, which is usually the list
		 * already held.
		 */
		public void update(List<BillingApplyBean> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}

		public void clear() {
			data.clear();
			// Notifies through the activity's adapter field, which is this same instance whenever
			// onRefresh calls it.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getView reads the bean through getItem, so position must be within data.size().
			final BillingApplyBean item = (BillingApplyBean) getItem(position);
			ViewHolder holder = null;
			// A new row is inflated and its child views cached in a ViewHolder tag; recycled rows
			// reuse the tag instead of looking the views up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_billing_apply, null);
				holder = new ViewHolder();
				holder.ll = (LinearLayout) convertView
						.findViewById(R.id.item_ll);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.item_tvName);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.item_tvType);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.item_tvMoney);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.item_tvDate);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.item_tvState);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(item.getBill_header());
			holder.tv_type.setText(item.getBill_type());
			holder.tv_money.setText(item.getBill_money() + "元");
			holder.tv_date.setText(item.getApply_time());
			// Status "0" maps to waiting in blue and "1" to agreed in green; any other value, null
			// included, is shown as disagreed in red.
			if ("0".equals(item.getStatus())) {
				holder.tv_state.setText("待审批");
				holder.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_blue));
			} else if ("1".equals(item.getStatus())) {
				holder.tv_state.setText("已同意");
				holder.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_green));
			} else {
				holder.tv_state.setText("不同意");
				holder.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_red));
			}
			// The listener is set again on every bind so that a recycled row opens the bill of its
			// current item, not the item it first showed.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("billID", item.getBill_id());
					intent.setClass(BillingApplyActivity.this,
							BillingApplyInfoActivity.class);
					startActivityForResult(intent, 200);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the row views found once at inflation, so binding a row needs no view lookups.
	 */
	private static class ViewHolder {
		LinearLayout ll;
		TextView tv_name;
		TextView tv_type;
		TextView tv_date;
		TextView tv_state;
		TextView tv_money;
	}

	/**
	 * Ends both pull indicators; callers run it right after starting a request, so the indicators
	 * stop before the response arrives.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	@Override
	public void onRefresh() {

		// The half-second delay defers the reset and reload until after the pull gesture has been
		// handed off.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The list is emptied and page reset before load(), so the reload starts from the
				// first page with the current type.
				mList.clear();
				page = 1;
				// the adapter only exists once a non-empty list was loaded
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

			@Override
			public void run() {

				// The page is advanced before the request goes out; loadMore's failure handler
				// undoes it.
				page += 1;
				loadMore();
				onLoad();
			}
		}, 500);
	}
}
