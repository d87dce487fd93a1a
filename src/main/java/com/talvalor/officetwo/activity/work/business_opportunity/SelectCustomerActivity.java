/*
 * Lets the user pick a customer from a paged server list and returns the choice to the caller.
 * onCreate binds the title and the XListView, enables pull-up loading with this activity as
 * listener, and calls load for page 1. load fills mList through paint, which binds a new
 * MyAdapter. Pull-down refresh resets page to 1 and calls load again, while pull-up raises page
 * and loadMore appends the next page through paintMore. A row tap finishes through goBace with the
 * customer id and display name.
 */
package com.talvalor.officetwo.activity.work.business_opportunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.CusBeans;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectCustomerActivity extends BaseActivity implements
		XListView.IXListViewListener {

	String id = "";
	private TextView tv_title;
	private LinearLayout ll_goback;
	private XListView lv;
	private Handler mHandler = new Handler();
	/**
	 * The single list shown by the adapter. paint and paintMore fill it in place, and refresh
	 * clears it.
	 */
	private List<CusBeans> mList = new ArrayList<CusBeans>();
	private MyAdapter adapter;
	/**
	 * Page number sent with each request, starting at 1. onLoadMore raises it before loadMore, and
	 * onRefresh resets it.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_customer);

		initView();
		initEvent();
		load();
	}

	private void initView() {
		doTitle();
		lv = (XListView) findViewById(R.id.lv);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("选择客户");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Requests slower than 5000 ms end in onFailure and the network toast.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.crm-host.example/apis/crm/customer/custorm-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// Fixed filter values for the first page. loadMore does not send these, only user, company
		// and page.
		params.put("sort", "1");
		params.put("level", "0");
		params.put("mamager", "1");
		params.put("follow", "0");
		params.put("page", page);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						List<CusBeans> list = JSONArray.parseArray(
								obj.getString("result"), CusBeans.class);
						paint(list);
					} else {
						JsonUtil.toastWrongMsg(SelectCustomerActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	// 首次加载客户数据
	private void paint(List<CusBeans> list) {
		// Clears first, so a refresh replaces rows rather than appending them. The parsed rows are
		// copied into mList instead of keeping the parsed list, so the adapter keeps sharing one
		// list object with refresh and paintMore.
		mList.clear();
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		// A new adapter is created on every first-page load. paintMore calls update on it, so a
		// first page must have been painted before more can be shown.
		adapter = new MyAdapter(mList, SelectCustomerActivity.this);
		lv.setAdapter(adapter);
	}

	private void loadMore() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		// 加载更多接口
		String url = "http://app.crm-host.example/apis/crm/customer/custorm-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("page", page);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						List<CusBeans> list = JSONArray.parseArray(
								obj.getString("result"), CusBeans.class);
						paintMore(list);
					} else {
						JsonUtil.toastWrongMsg(SelectCustomerActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	// 加载更多
	private void paintMore(List<CusBeans> list) {
		// Appends the page to the existing rows; for example, 20 shown rows plus a page of 10
		// gives 30.
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		// From page 2 on, this jumps toward the end of the list so the appended rows come into
		// view.
		if (1 != page) {
			lv.setSelection(lv.getCount());
		}
		adapter.update(mList);
	}

	private void goBace(String key, String val) {
		Intent inPos = new Intent();
		inPos.putExtra("key", key);
		inPos.putExtra("val", val);
		SelectCustomerActivity.this.setResult(RESULT_OK, inPos);
		finish();
	}

	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// After a 500 ms delay on the main thread, this resets to page 1 and reloads. Once
		// painted, mList and the adapter's list are the same object, so the clear empties what is
		// shown and adapter.clear redraws it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 下拉刷新
				mList.clear();
				page = 1;
				if (adapter != null) {
					adapter.clear();
				}
				load();
				// Stops the pull indicators right after the request is sent, not when it returns.
				// The progress dialog covers the wait.
				onLoad();
			}
		}, 500);
	}

	/**
	 * 方法名：onLoadMore 介绍：加载更多数据
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 加载更多
				page++;
				loadMore();
				onLoad();
			}
		}, 500);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv;
		ImageCircleView imgHead;
		ImageView img;
	}

	// 数据适配器
	public class MyAdapter extends BaseAdapter {

		private List<CusBeans> mItemList;
		private Context mContext;

		public MyAdapter(List<CusBeans> list, Context context) {
			this.mItemList = list;
			this.mContext = context;
		}

		/**
		 * Swaps the backing list reference and redraws. paintMore passes mList, the same list the
		 * adapter already holds.
		 */
		public void update(List<CusBeans> list) {
			this.mItemList = list;
			this.notifyDataSetChanged();
		}

		/**
		 * 方法名：clear 介绍：清空数据表和适配器
		 */
		public void clear() {
			mItemList.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItemList != null ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final CusBeans item = mItemList.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_select_customer, null);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
				holder.imgHead = (ImageCircleView) convertView
						.findViewById(R.id.item_imgHead);
				holder.img = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both images are set visible on every bind. The avatar is loaded by Picasso from the
			// server base address followed by head_pic.
			holder.imgHead.setVisibility(View.VISIBLE);
			Picasso.with(SelectCustomerActivity.this).load("http://app.crm-host.example/" + item.getHead_pic())
					.into(holder.imgHead);
			holder.img.setVisibility(View.VISIBLE);

			// Type "1" rows show the username and all others the company name. The click listener
			// below uses the same rule for the returned val.
			if ("1".equals(item.getType())) {
				holder.tv.setText(item.getUsername());
			} else {
				holder.tv.setText(item.getCompany_name());
			}

			// Clicks go to the item_ll container rather than the row view. item is captured final
			// for each binding.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("1".equals(item.getType())) {
						goBace(item.getId(), item.getUsername());
					} else {
						goBace(item.getId(), item.getCompany_name());
					}
				}
			});

			return convertView;
		}

	}

}
