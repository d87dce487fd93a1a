/*
 * Shows a paged list of position-adjustment applications fetched from a remote list endpoint,
 * filtered by an approval status chosen in a drop-down popup on the title. Each onResume, a
 * title-popup choice and a pull-down refresh calls load(1), which fetches page 1 and rebuilds the
 * adapter through paint. A pull-up calls load(2) after raising page, and paintMore appends the
 * results. The fields page, status and mlist are shared by all these paths. Tapping a row opens a
 * detail screen with the row's id, and the right title button opens a creation screen.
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
import com.talvalor.officetwo.beans.AuthoritiesAdjustApplyBeans;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 岗位调整申请
 *
 */
public class AuthoritiesAdjustActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private TextView tv_title;
	private LinearLayout ly_left_img, ly_right_img;
	private XListView mlistView;
	private MyAdapter adapter;
	private ImageView img_choose;
	/**
	 * Page number sent with the next request: type-1 loads reset it to 1, onLoadMore raises it by
	 * one, and a failed type-2 load lowers it again.
	 */
	int page = 1;
	String status = "";

	/**
	 * The adapter built in paint holds this same list object, so clearing or filling mlist changes
	 * what the adapter shows.
	 */
	private List<AuthoritiesAdjustApplyBeans> mlist = new ArrayList<AuthoritiesAdjustApplyBeans>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_contract);
		initView();
	}

	protected void onResume() {
		super.onResume();
		// mlist can only be non-empty after paint has run, so adapter is set whenever this branch
		// calls it.
		if (mlist.size() != 0) {
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		load(1);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("岗位调整申请");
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
		// Enables the pull-up gesture that calls onLoadMore.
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
			ActivityUtil.startActivity(this, CreateAuthorAdjustApplyActivity.class);
			break;
		case R.id.titlebar_title:
			showPopupWindow(v);
			break;
		default:
			break;
		}
	}

	private void showPopupWindow(View v) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_apply_type, null);
		Intent intent = new Intent();
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tv_all,tv_wait,tv_agree,tv_disagree;
		tv_all = (TextView) contentView.findViewById(R.id.tv_all);
		tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
		tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
		tv_disagree = (TextView) contentView.findViewById(R.id.tv_dont_agree);
		
		tv_wait.setText(R.string.wait_approval);
		tv_agree.setText(R.string.agree);
		tv_disagree.setText(R.string.disagree);

		tv_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Filter choices only change status and reload with type 1, which starts again at
				// the first page.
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
		// Returning false leaves every touch to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));

		// 显示在标题正下方，同时设置偏移量
		popupWindow.showAsDropDown(v, -15, 15);
	}

	/**
	 * Sends a GET with the user id, company id, current status filter and page. Type 1 restarts at
	 * page 1 and replaces the list; type 2 appends the next page.
	 */
	public void load(final int type) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "https://app.office.example/apis/move-job-apply/apply-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("status", status);
		// For type 2, page already holds the value onLoadMore advanced it to.
		if (1 == type) {
			page = 1;
		}
		params.put("page", page);
		// One blocking dialog per request, dismissed in both the success and failure callbacks.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					// Any parse or field error is caught below and only printed, leaving the list
					// as it was.
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// A type-1 load asks for page 1, then replaces the whole list and
						// rebuilds the adapter in paint.
						if (1 == type) {
							mlist.clear();
							List<AuthoritiesAdjustApplyBeans> list = JSON
									.parseArray(obj.getString("result"),
											AuthoritiesAdjustApplyBeans.class);
							paint(list);
						} else if (2 == type) {
							List<AuthoritiesAdjustApplyBeans> list = JSON
									.parseArray(obj.getString("result"),
											AuthoritiesAdjustApplyBeans.class);
							// An empty page appends nothing, so the list stays as it is.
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				// A failed type-1 load keeps page at 1.
				if (2 == type && page > 1) {
					page = page - 1;
				}
				Toast.makeText(AuthoritiesAdjustActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 列表
	private void paint(List<AuthoritiesAdjustApplyBeans> list) {
		// paint empties mlist itself, so it gives the same result whether or not the caller
		// cleared it first.
		mlist.clear();
		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}
		// A new adapter is bound on each page-1 load, which also resets the list view's scroll
		// position.
		adapter = new MyAdapter(this, mlist);
		mlistView.setAdapter(adapter);

	}

	private void paintMore(List<AuthoritiesAdjustApplyBeans> list) {
		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}
		// After appending a later page, this jumps to the end of the list.
		if (1 != page) {
			mlistView.setSelection(mlistView.getCount());
		}
		// Relies on the adapter created by an earlier paint.
		adapter.update(mlist);

	}

	/**
	 * Hides the pull indicators right after a request is sent, not when it returns; the progress
	 * dialog covers the wait.
	 */
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Runs the refresh half a second after the pull gesture.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The list empties at once, before the request returns, so stale rows are not
				// shown during the reload.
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
				// The page advances before the request is sent; a failed request steps it back,
				// so the next pull-up asks for that page again.
				page = page + 1;
				load(2);
				onLoad();
			}
		}, 500);

	}

	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<AuthoritiesAdjustApplyBeans> data;

		public MyAdapter(Context context, List<AuthoritiesAdjustApplyBeans> mlist) {
			super();
			this.mContext = context;
			this.data = mlist;
		}

		/**
		 * Because data is mlist, this empties the activity's list too, then redraws.
		 */
		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
		}

		/**
		 * paintMore passes mlist itself, so this only rebinds the same list and redraws it.
		 */
		public void update(List<AuthoritiesAdjustApplyBeans> uplist) {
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
			// Row ids are just positions, since rows have no stable key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AuthoritiesAdjustApplyBeans item = (AuthoritiesAdjustApplyBeans) getItem(position);
			viewHolder vh;
			// New rows inflate the layout once and keep their views in a holder; recycled rows
			// reuse the holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_authorities_list, null);
				vh = new viewHolder();
				vh.item_new_depart = (TextView) convertView
						.findViewById(R.id.item_new_depart);
				vh.item_new_salary = (TextView) convertView
						.findViewById(R.id.item_new_salary);
				vh.item_status = (TextView) convertView
						.findViewById(R.id.item_status);
				vh.item_new_pos = (TextView) convertView
						.findViewById(R.id.item_new_pos);
				vh.item_date = (TextView) convertView.findViewById(R.id.item_date);
				convertView.setTag(vh);
			} else {
				vh = (viewHolder) convertView.getTag();
			}
			if (item != null) {
				
				vh.item_new_pos.setText(item.getA_pname());//新岗位
				vh.item_new_salary.setText(item.getRequest_salary());//本人提议
				vh.item_new_depart.setText(item.getA_dname());//新部门
				vh.item_date.setText(item.getApply_time());//申请日期
				
				// Status "0", "1" and "2" each set their own text and colour. Any other value
				// leaves whatever a recycled row showed before.
				if("0".equals(item.getStatus())){
					vh.item_status.setText(R.string.wait_pending);	
					vh.item_status.setTextColor(getResources().getColor(R.color.tv_color_blue));
					
				}else if("1".equals(item.getStatus())){
					vh.item_status.setText(R.string.has_agreed);
					vh.item_status.setTextColor(getResources().getColor(R.color.green));
					
				}else if("2".equals(item.getStatus())){
					vh.item_status.setText("不同意");
					vh.item_status.setTextColor(getResources().getColor(R.color.red));
					
				}
			}
			
			// The listener is set again on every bind, so it captures this position's item even
			// when the row view is recycled.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", item.getId());
					intent.setClass(AuthoritiesAdjustActivity.this, AuthoritiesAdjustDetailActivity.class);
					startActivity(intent);
					
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches a row's text views so getView avoids repeated lookups.
	 */
	private class viewHolder {
		TextView item_new_depart, item_new_salary,item_date, item_status,item_new_pos;
	}

}
