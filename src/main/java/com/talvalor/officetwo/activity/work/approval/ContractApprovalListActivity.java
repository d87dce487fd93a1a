/*
 * Shows a paged, pull-to-refresh list of contract approval records from the examine-record
 * endpoint, always sending type 4 and the current status filter. onResume and the title popup call
 * load(1) to restart from page one. A pull-up calls onLoadMore, which advances page and calls
 * load(2) to append. load's callbacks replace mlist through paint or append to it through
 * paintMore, and they roll page back when an append fails. Every progress dialog is kept in
 * dialogs so onDestroy can close any that are still showing.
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

/**
   * 说明：  合同审批列表
 */
public class ContractApprovalListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Null until the first successful load; paint builds a new one on every full reload.
	 */
	private MyAdapter adapter;
	private XListView mlistView;
	private LinearLayout ly_left_img;
	private TextView tv_title; 
	private ImageView img_choose;
	/**
	 * Backing rows, and the same list object the adapter holds, so clearing or filling it changes
	 * what the adapter shows.
	 */
	private List<ApprovalContractBean> mlist = new ArrayList<ApprovalContractBean>();
	/**
	 * Progress dialogs of requests still in flight; each callback removes its own dialog before
	 * dismissing it.
	 */
	private List<ProgressDialog> dialogs = new ArrayList<ProgressDialog>();
	
	/**
	 * One-based page sent to the server. load(1) resets it, onLoadMore raises it before load(2),
	 * and a failed load(2) lowers it again so the next pull asks for the same page (3 → 4 on pull
	 * → 3 after failure).
	 */
	int page = 1;
	String type = "0";//审批类型
	/**
	 * Status filter sent with every request, "0" by default and "0" to "3" from the popup.
	 */
	String status = "0";//状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_contract);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// mlist only fills through paint or paintMore, and both create the adapter first, so
		// adapter is never null when this branch runs; the list then reloads from page 1 each time
		// the screen returns.
		if (mlist.size() != 0) {
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		load(1);
	}
	@Override
	protected void onDestroy() {
		// Dismisses dialogs whose requests have not answered yet, so none outlives the activity
		// window.
		for (ProgressDialog d : dialogs) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		dialogs.clear();
		super.onDestroy();
	}
	/**
	 * 头部导航条
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("合同审批");
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		img_choose = (ImageView) findViewById(R.id.titlebar_Imgdown);
		img_choose.setVisibility(View.VISIBLE);
		img_choose.setImageResource(R.drawable.down_white);
		mlistView = (XListView) findViewById(R.id.my_listview);
		tv_title.setOnClickListener(this);
		ly_left_img.setOnClickListener(this);
		
		// Turns on pull-up loading; the listener sends onRefresh and onLoadMore back to this
		// activity.
		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_ll:// 如果是titlebar的后退按钮就退出该层
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_title:// 点击标题弹出下拉列表
			showPopupWindow(view);
			break;
		default:
			break;
		}
	}
	/**
	 * 弹出下拉列表
	 */
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(ContractApprovalListActivity.this).inflate(R.layout.pop_apply_type, null);
		Intent intent = new Intent();
		// The focusable popup takes touches while it is open.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
				// Each choice sets the status filter and reloads from page 1, so paging restarts
				// under the new filter.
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
		// Returning false lets every touch go on to the popup's own views.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// A background drawable set before showing lets the focusable popup close when touched
		// outside.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		// Drops down under the title, offset 15 pixels left and 15 down.
		popupWindow.showAsDropDown(view, -15, 15);
	}
	/**
	 * load
	 * @param loadType 1:load  2:load more
	 */
	public void load(final int loadType) {
		// A new client for each call, with a 5000 ms timeout.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/examine/examine-record";
		
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "4");
		params.put("status", status);
		// load(1) always starts over at page 1; load(2) sends page as onLoadMore already advanced
		// it.
		if (1 == loadType) {
			page = 1;
		}
		params.put("page", page);
		// Each request opens its own dialog, kept in dialogs until the response arrives.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		dialogs.add(dlg);
		client.get(url, params,  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Removed from dialogs first so onDestroy never handles a dialog that is already
				// closed.
				dialogs.remove(dlg);
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						
						// A full reload replaces the rows; paint clears mlist again and installs a
						// new adapter.
						if (1 == loadType) {
							mlist.clear();
							List<ApprovalContractBean> list = JSON.parseArray(obj.getString("result"), ApprovalContractBean.class);
							paint(list);
						} else if (2 == loadType) {
							List<ApprovalContractBean> list = JSON.parseArray(obj.getString("result"), ApprovalContractBean.class);
							// An empty page adds nothing and page stays advanced, so the next pull
							// asks for the following number.
							if(list.size()!=0){
								paintMore(list);
							}
						}
					} else if (2 == loadType) {
						// The server refused an append, so the increment from onLoadMore is
						// undone; a refused load(1) changes nothing.
						page--;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialogs.remove(dlg);
				dlg.dismiss();
				// A network failure on an append undoes onLoadMore's increment before the toast.
				if (2 == loadType) {
					page--;
				}
				Toast.makeText(ContractApprovalListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Copies the rows into mlist and sets a fresh adapter, which also returns the list to its top.
	 */
	private void paint(List<ApprovalContractBean> list) {
		mlist.clear();
		for(int i=0;i<list.size();i++){
			mlist.add(list.get(i));
		}
		adapter = new MyAdapter(this, mlist);
		mlistView.setAdapter(adapter);
	}
	/**
	 * Appends a page to mlist, jumps to the last row when past page 1, and reuses the adapter when
	 * one exists.
	 */
	private void paintMore(List<ApprovalContractBean> list){
		for(int i=0;i<list.size();i++){
			mlist.add(list.get(i));
		}
		if(1 != page){
			mlistView.setSelection(mlistView.getCount());
		}
		if (adapter == null) {
			adapter = new MyAdapter(this, mlist);
			mlistView.setAdapter(adapter);
		} else {
			adapter.update(mlist);
		}
	}

	/**
	 * Holds the list it is given, not a copy, so in practice it shows mlist directly.
	 */
	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ApprovalContractBean> data;
		public MyAdapter(Context context, List<ApprovalContractBean> mlist) {
			mContext = context;
			data = mlist;
		}
		/**
		 * Empties the shared list and notifies through the activity's adapter field, which is this
		 * instance when onRefresh calls it.
		 */
		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
		}
		/**
		 * Swaps in the given list and redraws; paintMore passes mlist, the list already held.
		 */
		public void update(List<ApprovalContractBean> uplist) {
			data = uplist;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ApprovalContractBean item = (ApprovalContractBean) getItem(position);
			viewHolder vh = null;
			// Inflates a row only when none is recycled; otherwise it reuses the holder stored in
			// the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_approval_contract, null);
				vh = new viewHolder();
				vh.item_imgHead = (ImageCircleView) convertView.findViewById(R.id.item_imgHead);
				vh.item_name = (TextView) convertView.findViewById(R.id.item_name);
				vh.item_time = (TextView) convertView.findViewById(R.id.item_time);
				vh.item_status = (TextView) convertView.findViewById(R.id.item_status);
				vh.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(vh);
			} else {
				vh = (viewHolder) convertView.getTag();
			}
			if (null != item) {
				vh.item_name.setText(item.getName());//申请人
				//申请时间
				vh.item_time.setText(item.getApply_time());
				// view_status "0" shows the item_img marker and "1" hides it; other values keep
				// the recycled row's previous visibility.
				if ("0".equals(item.getView_status())) {
					vh.item_img.setVisibility(View.VISIBLE);
				} else if ("1".equals(item.getView_status())) {
					vh.item_img.setVisibility(View.GONE);
				}
				// Status "0", "1" and "2" map to pending, agreed and disagreed with their colours;
				// other values keep the recycled row's old text.
				if ("0".equals(item.getStatus())) {
					vh.item_status.setText(R.string.wait_pending);
					vh.item_status.setTextColor(getResources().getColor(R.color.tv_color_03));
				} else if ("1".equals(item.getStatus())) {
					vh.item_status.setText(R.string.has_agreed);
					vh.item_status.setTextColor(getResources().getColor(R.color.green));
				} else if ("2".equals(item.getStatus())) {
					vh.item_status.setText("不同意");
					vh.item_status.setTextColor(getResources().getColor(R.color.red));
				}
				// head_pic is appended to the server base to form the avatar address.
				Picasso.with(ContractApprovalListActivity.this).load("http://app.office.example/" + item.getHead_pic()).into(vh.item_imgHead);
			}

			// Set again on every bind because a recycled row may now show a different item; a tap
			// opens the detail screen with that item's ids.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", item.getItem_id());
					intent.putExtra("work_id", item.getWork_id()); 
					intent.putExtra("work_name", item.getWork_user_id());
					intent.setClass(mContext, ContractApprovalDetailActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	private class viewHolder {
		TextView item_name;
		TextView item_time;
		TextView item_status;
		ImageCircleView item_imgHead;
		ImageView item_img;
	}

	/**
	 * Ends both the refresh and load-more indicators; the callers run it right after load starts,
	 * not when the response arrives.
	 */
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Runs 500 ms later through mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mlist.clear();
				page = 1;
				// 首次加载失败时adapter尚未创建
				if (adapter != null) {
					// Clears the same mlist again and notifies, so old rows disappear before the
					// reload answers.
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
				// Advanced before load(2); load's failure paths decrement it.
				page++;
				load(2);
				onLoad();
			}
		}, 500);
	}
}
