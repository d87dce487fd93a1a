/*
 * Shows a paged list of departure applications fetched from the server, filtered by a status
 * picked from a popup under the title. load() sends a GET with user, company, status and page:
 * type 1 replaces the list through paint, and type 2 appends through paintMore. XListView's
 * pull-to-refresh and load-more callbacks post delayed runnables that reset or advance page and
 * then call load. page, status and mlist are shared across these paths, and the adapter holds
 * mlist itself. onResume reloads page 1 every time, so coming back from the create or detail
 * screen shows fresh data.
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
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.PositiveBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DepartureApplyActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	private TextView tv_title;
	private LinearLayout ly_left_img;
	private LinearLayout ly_right_img;
	private XListView mlistView;
	private MyAdapter adapter;
	private ImageView img_choose;
	/**
	 * 1-based page sent with each request: load(1) and onRefresh reset it to 1, onLoadMore raises
	 * it, and a failed type-2 request lowers it again.
	 */
	int page = 1;
	/**
	 * Filter sent as "status"; it starts empty, and once a popup entry sets it, it stays in force
	 * for later refreshes and page loads.
	 */
	String status = "";
	/**
	 * Backing list for the screen; paint hands this same object to MyAdapter, so adapter.data and
	 * mlist change together.
	 */
	private List<PositiveBean> mlist = new ArrayList<PositiveBean>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_contract);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The size check keeps notifyDataSetChanged off the adapter before the first paint has
		// created it, because the list is still empty then.
		if(mlist.size()!=0){
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		load(1);
	}

	private void initView() {
		
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("离职申请");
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
		// With pull-load enabled, XListView calls onLoadMore from its footer; this activity
		// receives both onRefresh and onLoadMore.
		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.titlebar_right_ll:
			ActivityUtil.startActivity(this, CreateDepartureApplyActivity.class);
			break;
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
	/**
	 * Each of the four popup entries sets status to "0" to "3", reloads page 1 and dismisses the
	 * focusable popup.
	 */
	private void showPopupWindow(final View view) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_apply_type, null);
		Intent intent = new Intent();
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
		// Returning false lets touches reach the popup's own entries instead of being consumed
		// here.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;

			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		popupWindow.showAsDropDown(view, -15, 15);
	}
	
	/**
	 * type 1 resets page to 1 and replaces the list; type 2 keeps the current page and appends;
	 * any other type sends the request but the result is ignored.
	 */
	public void load( final int type) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.workdesk.example/apis/leave-office-apply/apply-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("status", status);
		if (1 == type) {
			page = 1;
		}
		params.put("page", page);
		// One progress dialog is shown per request, and both callbacks dismiss it.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// The body must be a JSON object that JsonUtil.isSuccess accepts, with a
					// "result" array parsed into PositiveBean; any parse error is printed and the
					// list is left as it was.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						if(1==type){
							mlist.clear();
							List<PositiveBean> list = JSON.parseArray(obj.getString("result"), PositiveBean.class);
							paint(list);
						}else if(2==type){
							 List<PositiveBean> list = JSON.parseArray(obj.getString("result"), PositiveBean.class);
							 // An empty page adds nothing and skips the adapter update.
							 if(list.size()!=0){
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
				// Stepping page back lets the next load-more ask for the same page again; for
				// example, a failed request for page 3 leaves page at 2, so the next swipe
				// requests 3.
				if (2 == type && page > 1) {
					page--;
				}
				Toast.makeText(DepartureApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * Copies into mlist and builds a new adapter each time, which also resets the list's scroll
	 * position.
	 */
	private void paint(List<PositiveBean> list) {
		mlist.clear();
		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}
		adapter = new MyAdapter(this, mlist);
		mlistView.setAdapter(adapter);
	}

	private void paintMore(List<PositiveBean> list) {

		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}
		// After an append beyond the first page, jumps the selection to the end of the list.
		if(1!=page){
		mlistView.setSelection(mlistView.getCount());
		}
		// update receives mlist itself, so it only triggers a redraw.
		adapter.update(mlist);
	}
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();

	}

	@Override
	public void onRefresh() {
		// After 500 ms the refresh empties mlist, resets page, clears the adapter if one exists
		// and requests page 1.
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
				// page is raised before load(2) reads it, so after page 1 the request asks for
				// page 2.
				page++;
				load(2);
				onLoad();
			}
		}, 500);
	}
	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<PositiveBean> data;

		public MyAdapter(Context mContext, List<PositiveBean> mlist) {
			this.mContext = mContext;
			this.data = mlist;
		}
		/**
		 * Empties the shared list, which is also mlist, and redraws through the activity's adapter
		 * field.
		 */
		public void clear(){
			data.clear();
			adapter.notifyDataSetChanged();
		}
		public void update(List<PositiveBean> uplist) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PositiveBean item = (PositiveBean) getItem(position);
			viewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_positive_list, null);
				holder = new viewHolder();
				holder.item_imgHead = (ImageCircleView) convertView
						.findViewById(R.id.img_icon);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.item_time = (TextView) convertView
						.findViewById(R.id.item_time);
				holder.item_status = (TextView) convertView
						.findViewById(R.id.item_status);

				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			if (item != null) {
				// The row title is built as name, department and a fixed suffix, joined with
				// dashes.
				holder.item_name.setText(item.getName()+"-"+item.getDepart_name()+"-离职申请书");
				holder.item_time.setText(item.getApply_time());
				// Item status "0", "1" and "2" each select a label and colour; any other value
				// leaves whatever a recycled row showed before.
				if("0".equals(item.getStatus())){
					holder.item_status.setText(R.string.wait_pending);
					holder.item_status.setTextColor(getResources().getColor(R.color.tv_color_blue));
				}else if("1".equals(item.getStatus())){
					holder.item_status.setText(R.string.has_agreed );
					holder.item_status.setTextColor(getResources().getColor(R.color.green));
				}else if("2".equals(item.getStatus())){
					holder.item_status.setText("不同意");
					holder.item_status.setTextColor(getResources().getColor(R.color.red));
				}
				// The avatar URL is the server root followed by head_pic.
				Picasso.with(DepartureApplyActivity.this).load("http://app.workdesk.example/"+item.getHead_pic()).into(holder.item_imgHead);
			}
			// Opens the detail screen with this row's id under "id", the key
			// DepartureApplyDetailActivity reads.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id",item.getId());
					intent.setClass(DepartureApplyActivity.this, DepartureApplyDetailActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	private class viewHolder {
		ImageCircleView item_imgHead;
		TextView item_name;
		TextView item_status;
		TextView item_time;
	}
	
}
