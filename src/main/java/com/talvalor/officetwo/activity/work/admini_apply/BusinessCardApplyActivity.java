/*
 * Shows a paged list of business-card applications fetched over HTTP and filtered by a status type
 * chosen from a drop-down under the title bar. load() fetches the current page and type, replaces
 * mList and builds a fresh adapter. loadMore() fetches the next page and appends it to mList.
 * Pull-to-refresh, the filter pop-up and results from the add or detail screens all reset page to
 * 1 and call load(). The page, type, mList and adapter fields are shared by these paths, so each
 * request reads whatever page and type hold when it is built.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.talvalor.officetwo.beans.BusinessCardApplyBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 名片申请列表页
 */
public class BusinessCardApplyActivity extends BaseActivity implements OnClickListener, XListView.IXListViewListener {
	private LinearLayout ll_goback, ll_title,ll_right;// 返回按钮(标题栏)
	// 界面控件
	private TextView tv_title;
	private ImageView img_titleDown;
	XListView listview;
	MyAdapter adapter;
	/**
	 * Reassigned by load() with each freshly parsed first page, so the adapter must be rebuilt
	 * after that (paint) rather than updated in place.
	 */
	List<BusinessCardApplyBean> mList = new ArrayList<BusinessCardApplyBean>();
	private Handler mHandler = new Handler();
	/**
	 * One-based page number sent with every request; onLoadMore raises it before loadMore() and
	 * onFailure lowers it again.
	 */
	int page = 1;
	/**
	 * Filter code sent as "type": "0" all, "1" waiting, "2" agreed, "3" not agreed, as set by the
	 * pop-up items.
	 */
	String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// Pull-up paging stays enabled even when a page comes back short, so a further pull still
		// issues a request for the next page.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		ll_title.setOnClickListener(this);
		ll_goback.setOnClickListener(this);
		ll_right.setOnClickListener(this);
	}
	private void doTitle() {
		ll_title = (LinearLayout) findViewById(R.id.titlebar_ll);
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("名片申请");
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
		String url = "http://app.cardsys.example/apis/card/card-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("page", page);
		params.put("type", type);
		// The same dialog object is captured by both callbacks, so each one dismisses exactly the
		// dialog shown for its own request.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Dismissed before parsing, so a malformed body that throws inside the try still
				// leaves the dialog closed.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						mList.clear();
						mList = JSON.parseArray(obj.getString("result"), BusinessCardApplyBean.class);
						// An empty "result" array hides the list and shows the ll_noData
						// placeholder instead of an empty list.
						if (mList.size() == 0) {
							listview.setVisibility(View.GONE);
							findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
						} else {
							paint(mList);
							listview.setVisibility(View.VISIBLE);
							findViewById(R.id.ll_noData).setVisibility(View.GONE);
						}
					} else {
						if (!"没有数据记录".equals(obj.getString("message"))) {
						}
						// Any non-success reply, whatever its message, also clears the data and
						// shows the no-data placeholder.
						mList.clear();
						listview.setVisibility(View.GONE);
						findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(BusinessCardApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Binds a new adapter to the mList field, not to the argument, so the adapter and the activity
	 * share the same list object.
	 */
	private void paint(List<BusinessCardApplyBean> list) {
		adapter = new MyAdapter(this,mList);
		listview.setAdapter(adapter);
	}
	
	/**
	 * Same request as load() but with the already incremented page; results are appended instead
	 * of replacing mList.
	 */
	private void loadMore() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.cardsys.example/apis/card/card-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("page", page);
		params.put("type", type);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						List<BusinessCardApplyBean> list = JSON.parseArray(obj.getString("result"), BusinessCardApplyBean.class);
						paintMore(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Undoes the increment from onLoadMore, so the next pull asks for the same page
				// again; e.g. page 2 failing returns page to 1.
				page--;
				Toast.makeText(BusinessCardApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void paintMore(List<BusinessCardApplyBean> list) {
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		// With page 1 no scroll happens; from page 2 onward the list jumps to its last row, where
		// the new items were appended.
		if (1 != page) {
			listview.setSelection(listview.getCount());
		}
		// If the first load produced no adapter (empty result or an error), the appended items get
		// a new adapter instead of an update.
		if (adapter == null) {
			paint(mList);
		} else {
			adapter.update(mList);
		}
	}
	//下拉框
		private void showPopupWindow(View view) {
			// 一个自定义的布局，作为显示的内容
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_apply_type, null);
			final Intent intent = new Intent();
			// The true argument makes the pop-up focusable so it receives the item clicks below.
			final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
			TextView tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
			TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
			TextView tv_disagree = (TextView) contentView.findViewById(R.id.tv_dont_agree);

			tv_wait.setText(R.string.wait_approval);
			tv_agree.setText(R.string.agree);
			tv_disagree.setText(R.string.disagree);

			// Each item sets its filter code, resets page to 1, reloads the first page and closes
			// the pop-up.
			tv_all.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					type = "0";
					page = 1;
					load();
					popupWindow.dismiss();
				}
			});
			tv_wait.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					type = "1";
					page = 1;
					load();
					popupWindow.dismiss();
				}
			});
			tv_agree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					type = "2";
					page = 1;
					load();
					popupWindow.dismiss();
				}
			});
			tv_disagree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					type = "3";
					page = 1;
					load();
					popupWindow.dismiss();
				}
			});

			// 设置可触摸
			popupWindow.setTouchable(true);
			// Returning false lets every touch reach the pop-up's normal handling.
			popupWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.pop_bg));
			// Anchored under the title bar with a 15-pixel downward offset.
			popupWindow.showAsDropDown(view, 0, 15);
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Request code 200 is used both for the add screen and for the detail screen opened
			// from a row, so an OK result from either reloads the first page.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 200:
					page = 1;
					load();
					break;
				}
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_left_ll:
				ActivityUtil.finish(BusinessCardApplyActivity.this);
				break;
			case R.id.titlebar_ll:
				showPopupWindow(ll_title);
				break;
			case R.id.titlebar_right_ll:
				// Opens the form for a new application; returning RESULT_OK triggers the reload in
				// onActivityResult.
				Intent intent = new Intent();
				intent.setClass(this, AddBusinessCardApplyActivity.class);
				startActivityForResult(intent, 200);
				break;
			default:
				break;
			}
		}
		/**
		 * Called right after a request is started rather than when it finishes, so the pull
		 * indicators close at once and the progress dialog covers the wait.
		 */
		private void onLoad() {
			listview.stopRefresh();
			listview.stopLoadMore();
		}
		
		/**
		 * Runs 500 ms after a pull-down: empties the shown rows, returns to page 1 and reloads
		 * with the current filter type.
		 */
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				mList.clear();
				page = 1;
				// 首次加载未成功时还没有适配器
				if (adapter != null) {
					// The adapter holds the same list as mList after paint, so clearing through it
					// and notifying empties the visible rows.
					adapter.clear();
				}
				load();
				onLoad();
			}
		};

		@Override
		public void onRefresh() {
			mHandler.postDelayed(runnable, 500);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Incremented before the request is built, so loadMore() sends the next page;
					// onFailure rolls it back.
					page++;
					loadMore();
					onLoad();
				}
			}, 500);
		}
		/**
		 * Renders one row per application; its data list is the list handed in by paint or update.
		 */
		public class MyAdapter extends BaseAdapter {
			Context mContext;
			List<BusinessCardApplyBean> data;

			MyAdapter(Context context, List<BusinessCardApplyBean> list) {
				this.mContext = context;
				this.data = list;
			}

			/**
			 * Swaps in the given list and redraws; paintMore passes mList, which already holds the
			 * appended page.
			 */
			public void update(List<BusinessCardApplyBean> uplist) {
				this.data = uplist;
				notifyDataSetChanged();
			}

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
				return position;
			}

			/**
			 * Uses the holder pattern: new rows inflate the layout and store their views in a
			 * ViewHolder tag, and recycled rows reuse that tag.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final BusinessCardApplyBean item = (BusinessCardApplyBean) getItem(position);
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_business_card_apply, null);
					holder = new ViewHolder();
					holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
					holder.tv_name = (TextView) convertView.findViewById(R.id.item_tvName);
					holder.tv_dept = (TextView) convertView.findViewById(R.id.item_tvDept);
					holder.tv_pos = (TextView) convertView.findViewById(R.id.item_tvPos);
					holder.tv_date = (TextView) convertView.findViewById(R.id.item_tvApplyDate);
					holder.tv_state = (TextView) convertView.findViewById(R.id.item_tvState);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.tv_name.setText(item.getName());
				holder.tv_dept.setText(item.getDepart_name());
				holder.tv_pos.setText(item.getPosition_name());
				holder.tv_date.setText(item.getApply_time());
					// Status "0" shows pending in blue, "1" agreed in green, and any other value,
					// including null, shows not agreed in red.
					if ("0".equals(item.getStatus())) {
						holder.tv_state.setText("待审批");
						holder.tv_state.setTextColor(getResources().getColor(R.color.tv_color_blue));
					} else if ("1".equals(item.getStatus())){
						holder.tv_state.setText("已同意");
						holder.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
					} else {
						holder.tv_state.setText("不同意");
						holder.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
					}
					// The listener is set on every bind, so a recycled row always opens the item
					// it currently shows, passing its card id as "ID".
					holder.ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("ID",item.getCard_id());
							intent.setClass(BusinessCardApplyActivity.this, BusinessCardApplyInfoActivity.class);
							startActivityForResult(intent, 200);
						}
					});
				return convertView;
			}
		}
		 /**
		  * Holds the looked-up views of one row so getView skips findViewById on recycled rows.
		  */
		 private static class ViewHolder {
				LinearLayout ll;
				TextView  tv_name, tv_dept, tv_pos,tv_date,tv_state;
			}
}
