/*
 * Shows the user's salary adjustment applications as a paged list with pull-to-refresh and pull-up
 * loading, filtered by an approval status chosen from a popup under the title. onResume, the popup
 * choices and onRefresh all reload page 1 through load(1), and onLoadMore asks for the next page
 * through load(2). load sends the user, company, status and page to the list endpoint and passes
 * the parsed beans to paint, which replaces the rows, or paintMore, which appends them. Both fill
 * the shared mlist that MyAdapter renders. Tapping a row opens SalaryApplyDetailActivity with the
 * row's id, and the right title button opens CreateSalaryAdjustActivity.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.talvalor.officetwo.beans.SalaryApplyBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SalaryAdjustApplyActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private TextView tv_title;
	private LinearLayout ly_left_img, ly_right_img;
	private ImageView img_choose;
	private XListView mlistView;
	/**
	 * One-based page number sent with every list request. load(1) resets it to 1, onLoadMore
	 * increments it before load(2), and a failed load(2) steps it back, so a failure on page 3
	 * returns it to 2.
	 */
	int page = 1;
	/**
	 * Filter sent as the "status" parameter. It starts empty until a popup choice sets "0" to "3",
	 * and it is kept across later reloads, including the one in onResume.
	 */
	String status = "";
	private MyAdapter adapter;
	/**
	 * Backing list for the adapter. MyAdapter holds this same list instance, so clearing or
	 * appending here changes what the list view shows after the next notify.
	 */
	private List<SalaryApplyBean> mlist = new ArrayList<SalaryApplyBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_contract);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Empties the visible rows before reloading page 1, so returning from the create or detail
		// screen shows a fresh first page with the current filter.
		if (mlist.size() != 0) {
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		load(1);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("薪资调整申请");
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
		// Turns on the pull-up footer. This activity receives both the refresh and the load-more
		// callbacks.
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
			ActivityUtil.startActivity(this, CreateSalaryAdjustActivity.class);
			break;
		case R.id.titlebar_title:
			showPopupWindow(v);
			break;
		default:
			break;
		}
	}


	/**
	 * Builds a drop-down anchored under the title with four choices. The first sends status "0"
	 * and the next three send "1", "2" and "3". Each choice reloads from page 1 and then dismisses
	 * the popup.
	 */
	private void showPopupWindow(View view) {
		// 加载布局
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_apply_type, null);
		
		Intent intent = new Intent();
		// The true focusable flag, together with the background drawable set below, lets a tap
		// outside the popup dismiss it.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 获得控件
		TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
		TextView tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
		TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
		TextView tv_disagree = (TextView) contentView.findViewById(R.id.tv_dont_agree);
		tv_wait.setText(R.string.wait_approval);
		tv_agree.setText(R.string.agree);
		tv_disagree.setText(R.string.disagree);
		// 设置点击事件
		tv_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		// view获取触摸事件
		popupWindow.setTouchable(true); // 设置popupwindow可点击
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;// 这里如果返回true的话，touch事件将被拦截
								// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		// 获取drawable对象
		Drawable drawable = getResources().getDrawable(R.drawable.pop_bg);
		popupWindow.setBackgroundDrawable(drawable);
		// 设置popupwindow显示的位置，参照view
		popupWindow.showAsDropDown(view, -15, 15);
	}
	
	/**
	 * type 1 loads a fresh first page: it resets page and replaces the list. type 2 loads the next
	 * page: it appends rows, and only when that page is non-empty. Both callbacks dismiss the
	 * progress dialog. A parse error is caught and printed, and the list stays as it was.
	 */
	public void load(final int type) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/salary-adjust-apply/apply-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("status", status);
		if (1 == type) {
			page = 1;
		}
		params.put("page", page);
		// The modal dialog blocks input until the response arrives, or until the 5-second timeout
		// ends in onFailure.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// When JsonUtil.isSuccess rejects the response, nothing happens: no toast and
					// no change to the list.
					if (JsonUtil.isSuccess(obj)) {
						if (1 == type) {
							mlist.clear();
							List<SalaryApplyBean> list = JSON.parseArray(obj.getString("result"), SalaryApplyBean.class);
							paint(list);
						} else if (2 == type) {
							List<SalaryApplyBean> list = JSON.parseArray(obj.getString("result"), SalaryApplyBean.class);
							// An empty next page changes nothing on screen.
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
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Undoes the increment made in onLoadMore, so the next pull-up requests the same
				// page again. For example, if page 3 fails, page goes back to 2 and the next
				// onLoadMore asks for 3 again.
				if (2 == type && page > 1) {
					page = page - 1;
				}
				Toast.makeText(SalaryAdjustApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Copies the page into mlist and binds a new adapter on that list, so the list view is rebound
	 * from its first row.
	 */
	private void paint(List<SalaryApplyBean> list) {
		mlist.clear();
		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}
		adapter = new MyAdapter(this, mlist);
		mlistView.setAdapter(adapter);
	}

	private void paintMore(List<SalaryApplyBean> list) {
		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}

		// Scrolls to the end after appending a later page. page is at least 2 whenever load(2)
		// runs, so this branch normally runs.
		if (1 != page) {
			mlistView.setSelection(mlistView.getCount());
		}
		// update points data at mlist, which is normally already the adapter's list, and then
		// notifies the view.
		adapter.update(mlist);
	}

	/**
	 * Hides the refresh header and the load-more footer. onRefresh and onLoadMore call this right
	 * after starting the request, so the indicators close before the response arrives while the
	 * progress dialog covers the wait.
	 */
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Runs after 500 ms on mHandler. It empties mlist and the adapter first, so the view is
		// blank while page 1 is requested.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mlist.clear();
				page = 1;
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
				page = page + 1;
				load(2);
				onLoad();
			}
		}, 500);
	}
	
	/**
	 * Renders each SalaryApplyBean as old salary, new salary, range, date and a status label.
	 * Status "0", "1" and "2" map to pending blue, agreed green and disagreed red. Any other value
	 * leaves the status from whatever row the recycled view showed before.
	 */
	class MyAdapter extends BaseAdapter {
		List<SalaryApplyBean> data;
		Context mContext;

		public MyAdapter(Context context, List<SalaryApplyBean> mlist) {
			mContext = context;
			data = mlist;
		}

		/**
		 * Empties the shared list through data and notifies through the activity's adapter field.
		 */
		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
		}

		public void update(List<SalaryApplyBean> uplist) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			viewHolder vh = null;
			final SalaryApplyBean item = (SalaryApplyBean) getItem(position);
			// Inflates a row and caches its views in a holder only when no recycled view is given.
			// Otherwise it reuses the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_salary_list, null);
				vh = new viewHolder();
				vh.item_old_salary = (TextView) convertView.findViewById(R.id.item_old_salary);
				vh.item_new_salary = (TextView) convertView.findViewById(R.id.item_new_salary);
				vh.item_status = (TextView) convertView.findViewById(R.id.item_status);
				vh.item_fudu = (TextView) convertView.findViewById(R.id.item_fudu);
				vh.item_date = (TextView) convertView.findViewById(R.id.item_date);
				convertView.setTag(vh);
			} else {
				vh = (viewHolder) convertView.getTag();
			}
			
			if (item != null) {
				vh.item_old_salary.setText(item.getSalary());
				vh.item_new_salary.setText(item.getApply_salary());
				vh.item_fudu.setText(item.getRange());
				vh.item_date.setText(item.getApply_time());
				if ("0".equals(item.getStatus())) {
					vh.item_status.setText(R.string.wait_pending);
					vh.item_status.setTextColor(getResources().getColor(R.color.tv_color_blue));
				} else if ("1".equals(item.getStatus())) {
					vh.item_status.setText(R.string.has_agreed);
					vh.item_status.setTextColor(getResources().getColor(R.color.green));
				}else if ("2".equals(item.getStatus())) {
					vh.item_status.setText("不同意");
					vh.item_status.setTextColor(getResources().getColor(R.color.red));
				}
			}
			// The listener is rebuilt on every bind so it captures this position's item. The
			// detail screen receives that item's id as the "id" extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", item.getId());
					intent.setClass(SalaryAdjustApplyActivity.this, SalaryApplyDetailActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	private class viewHolder {
		TextView item_old_salary, item_new_salary, item_fudu, item_status, item_date;
	}
	
}
