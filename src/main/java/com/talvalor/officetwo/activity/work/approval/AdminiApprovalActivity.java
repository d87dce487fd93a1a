/*
 * Shows a pageable list of approval records fetched from a remote endpoint and opens a detail
 * screen for the tapped record. load() sends a GET request with the user and company ids, a fixed
 * type, the current status filter and the page number. It hands the parsed result either to
 * paint(), which replaces the list, or to paintMore(), which appends to it. The shared page
 * counter is advanced by onLoadMore before load(2) and rolled back on failure, while onResume,
 * pull-to-refresh and the title popup all restart at page 1. mlist is the single backing list
 * shared by the activity and MyAdapter.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalContractBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AdminiApprovalActivity extends BaseActivity implements
		OnClickListener, XListView.IXListViewListener {
	private TextView tv_title;
	private LinearLayout ly_left_img;
	private ImageView img_choose;
	private XListView mlistView;
	private MyAdapter adapter;
	/**
	 * Backing list handed to MyAdapter by reference, so clearing or appending here changes what
	 * the adapter shows once it is notified.
	 */
	private List<ApprovalContractBean> mlist = new ArrayList<ApprovalContractBean>();

	// 当前页码
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_contract);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears stale rows before reloading so returning from a detail screen shows fresh data;
		// guarded because adapter stays null until paint() or paintMore() first fills mlist, and
		// notifying it earlier would throw.
		if (mlist.size() != 0) {
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		// Always reloads the first page with the current status filter, which also covers the
		// first start right after onCreate.
		load(1);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("行政审批");
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		img_choose = (ImageView) findViewById(R.id.titlebar_Imgdown);
		img_choose.setVisibility(View.VISIBLE);
		img_choose.setImageResource(R.drawable.down_white);
		mlistView = (XListView) findViewById(R.id.my_listview);
		tv_title.setOnClickListener(this);
		ly_left_img.setOnClickListener(this);
		mlistView.setPullLoadEnable(true);// 设置支持加载更多
		mlistView.setXListViewListener(this);// 设置监听器
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_title:
			showPopupWindow(v);
			break;
		default:
			break;
		}
	}

	String type = "0";
	/**
	 * Status filter sent with every request; it starts at "0" and the popup sets it to "0" through
	 * "3" before reloading page 1.
	 */
	String status = "0";

	/**
	 * Builds a drop-down of four filter entries under the title; each entry stores its status
	 * code, reloads page 1 and closes the popup.
	 */
	private void showPopupWindow(View v) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_apply_type, null);
		Intent intent = new Intent();
		// The final true makes the popup focusable, so it takes touches and key events while
		// shown.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		TextView tv_all, tv_wait, tv_agree, tv_disagree;
		tv_all = (TextView) contentView.findViewById(R.id.tv_all);
		tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
		tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
		tv_disagree = (TextView) contentView.findViewById(R.id.tv_dont_agree);
		tv_wait.setText(R.string.wait_approval);
		tv_agree.setText(R.string.agree);
		tv_disagree.setText(R.string.disagree);
		tv_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "0";
				load(1);
				popupWindow.dismiss();
			}
		});
		tv_wait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "1";
				load(1);
				popupWindow.dismiss();
			}
		});
		tv_agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "2";
				load(1);
				popupWindow.dismiss();
			}
		});
		tv_disagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				status = "3";
				load(1);
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchable(true);
		// The interceptor returns false so touches go on to the popup's normal handling.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		Drawable drawable = getResources().getDrawable(R.drawable.pop_bg);
		popupWindow.setBackgroundDrawable(drawable);
		// Places the popup 15 pixels left of and 15 pixels below the title's bottom-left corner.
		popupWindow.showAsDropDown(v, -15, 15);
	}

	/**
	 * 加载数据 loadType 1 为覆盖填充 2为 更多数据
	 * */
	public void load(final int loadType) {
		// A new client is made per call with a 5-second timeout; its handlers run on the calling
		// thread, so they can touch views directly.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.approval-host.example/apis/examine/examine-record";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "3");
		params.put("status", status);
		// Mode 1 resets the counter, so a refresh or filter change always asks for page 1; mode 2
		// uses the page already advanced by onLoadMore, e.g. 1 becomes 2 before this call.
		if (1 == loadType) {
			page = 1;
		}
		params.put("page", page);
		// Modal dialog dismissed in both the success and failure handlers, so it closes whatever
		// the outcome.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// A response that is not a success leaves the list untouched; parse errors are
					// only printed.
					if (JsonUtil.isSuccess(obj)) {
						if (1 == loadType) {
							mlist.clear();
							List<ApprovalContractBean> list = JSON.parseArray(
									obj.getString("result"),
									ApprovalContractBean.class);
							paint(list);
						} else if (2 == loadType) {
							List<ApprovalContractBean> list = JSON.parseArray(
									obj.getString("result"),
									ApprovalContractBean.class);
							// An empty later page appends nothing, but page stays advanced, so the
							// next load-more asks for the page after it.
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
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// A failed load-more undoes the increment from onLoadMore so a retry requests the
				// same page, e.g. 3 goes back to 2; mode 1 needs no rollback because it resets
				// page.
				if (2 == loadType) {
					page--;
				}
				Toast.makeText(AdminiApprovalActivity.this,
						"请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 覆盖填充
	 * */
	private void paint(List<ApprovalContractBean> list) {
		// Copies the result into mlist and installs a fresh adapter on it, which also brings the
		// list back to its first row.
		mlist.clear();
		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}
		adapter = new MyAdapter(this, mlist);
		mlistView.setAdapter(adapter);
	}

	/**
	 * 追加数据
	 */
	private void paintMore(List<ApprovalContractBean> list) {
		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}
		// After appending, scrolls to the last row so the newly loaded items come into view;
		// skipped when page is 1.
		if (1 != page) {
			mlistView.setSelection(mlistView.getCount());
		}
		// Creates the adapter only if no earlier paint() did; otherwise points it at mlist again
		// and notifies.
		if (adapter == null) {
			adapter = new MyAdapter(this, mlist);
			mlistView.setAdapter(adapter);
		} else {
			adapter.update(mlist);
		}
	}

	/**
	 * Ends both the pull-to-refresh and load-more indicators of the list.
	 */
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Runs after 500 ms; the list, counter and adapter are reset first so the screen empties
		// before page 1 is requested.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mlist.clear();
				page = 1;
				if (adapter != null) {
					adapter.clear();
				}
				load(1);
				// Stops the indicators right after the request is issued; the progress dialog
				// stays up until the response arrives.
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances the shared page before load(2) reads it; onFailure rolls it back.
				page += 1;
				load(2);
				onLoad();
			}
		}, 500);
	}

	/**
	 * Adapter over a list reference supplied by the activity; it keeps no copy, so changes to
	 * mlist show after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ApprovalContractBean> data;

		public MyAdapter(Context context, List<ApprovalContractBean> mlist) {
			this.mContext = context;
			this.data = mlist;
		}

		/**
		 * Empties the shared list and notifies through the activity's adapter field.
		 */
		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
		}

		public void update(List<ApprovalContractBean> uplist) {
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
			// Row ids are only positions, so the same record can get a different id after a
			// reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ApprovalContractBean item = (ApprovalContractBean) getItem(position);
			viewHolder hv;
			// Inflates a row and caches its child views in a viewHolder tag only for new rows;
			// recycled rows reuse the tag and keep whatever the previous bind set unless it is
			// overwritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_approval_contract, null);
				hv = new viewHolder();
				hv.item_imgHead = (ImageCircleView) convertView
						.findViewById(R.id.item_imgHead);
				hv.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				hv.item_time = (TextView) convertView
						.findViewById(R.id.item_time);
				hv.item_status = (TextView) convertView
						.findViewById(R.id.item_status);
				hv.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				hv.item_typeName = (TextView) convertView
						.findViewById(R.id.item_typeName);
				convertView.setTag(hv);
			} else {
				hv = (viewHolder) convertView.getTag();
			}

			if (item != null) {
				hv.item_typeName.setText(item.getWork_name());
				hv.item_name.setText(item.getName());
				hv.item_time.setText(item.getApply_time());
				// View status "0" shows the item_img marker and "1" hides it; any other value
				// leaves the recycled row's visibility as it was.
				if ("0".equals(item.getView_status())) {
					hv.item_img.setVisibility(View.VISIBLE);
				} else if ("1".equals(item.getView_status())) {
					hv.item_img.setVisibility(View.GONE);
				}
				// Row status codes "0", "1" and "2" each map to a label and a text colour.
				if ("0".equals(item.getStatus())) {
					hv.item_status.setText(R.string.wait_pending);
					hv.item_status.setTextColor(getResources().getColor(
							R.color.tv_color_03));
				} else if ("1".equals(item.getStatus())) {
					hv.item_status.setText(R.string.has_agreed);
					hv.item_status.setTextColor(getResources().getColor(
							R.color.green));
				} else if ("2".equals(item.getStatus())) {
					hv.item_status.setText("不同意");
					hv.item_status.setTextColor(getResources().getColor(
							R.color.red));
				}
				// The head picture path is appended to the server root and loaded asynchronously
				// into the circular view.
				Picasso.with(AdminiApprovalActivity.this)
						.load("http://app.approval-host.example/" + item.getHead_pic())
						.into(hv.item_imgHead);
			}
			// The listener captures this row's item and chooses the detail activity by matching
			// the work name against five fixed strings; any other name starts nothing.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Record ids travel as extras so the detail screen can load the same record.
					intent.putExtra("work_user_id", item.getWork_user_id());
					intent.putExtra("id", item.getItem_id());
					intent.putExtra("work_id", item.getWork_id());
					intent.putExtra("work_name", item.getWork_user_id());
					if ("用章申请".equals(item.getWork_name())) {
						intent.setClass(mContext,
								AkikoApplyApprovalInfoActivity.class);
						startActivity(intent);
					} else if ("招待申请".equals(item.getWork_name())) {
						intent.setClass(mContext,
								EntertainApplyApprovalActivity.class);
						startActivity(intent);
					} else if ("名片申请".equals(item.getWork_name())) {
						intent.setClass(mContext,
								BusinessCardApplyApprovalActivity.class);
						startActivity(intent);
					} else if ("活动申请".equals(item.getWork_name())) {
						intent.setClass(mContext,
								ActivityApplyApprovalActivity.class);
						startActivity(intent);
					} else if ("证件申请".equals(item.getWork_name())) {
						intent.setClass(mContext,
								CertifApplyApprovalActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so getView looks them up only once for each inflated row.
	 */
	private class viewHolder {
		ImageCircleView item_imgHead;
		TextView item_name, item_time, item_status, item_typeName;
		ImageView item_img;
	}
}
