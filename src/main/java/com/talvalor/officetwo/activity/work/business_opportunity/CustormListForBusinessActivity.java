/*
 * Shows the contracts of one customer, fetched from the server, and returns the one the user taps
 * to the calling screen. onCreate reads the customer id, and initView binds the title bar and an
 * adapter over list. onResume then clears any rows already shown and calls loadData, so the
 * contracts are fetched again every time the screen comes to the front. loadData parses the
 * response's "result" array into ContractMainListBean rows, binds a new MyAdapter and shows or
 * hides the empty-state panel. A row tap goes through goBace, which finishes with the contract id
 * and code as the result.
 */
package com.talvalor.officetwo.activity.work.business_opportunity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ContractMainListBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CustormListForBusinessActivity extends BaseActivity implements
		View.OnClickListener {

	TextView title;
	View view;
	RelativeLayout ly_cry;
	Context mContext;
	mListView listView;
	LinearLayout ly_back;
	MyAdapter adapter;
	TextView tv_dec_nonumber;
	String type = "";
	/**
	 * Backing rows for the adapter. loadData replaces this reference with the parsed list, so any
	 * adapter created earlier keeps pointing at the old list object.
	 */
	List<ContractMainListBean> list = new ArrayList<ContractMainListBean>();
	/**
	 * Customer id taken from the launching intent and sent as the "custorm_id" query parameter.
	 */
	String custoemr_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_oprieation);
		mContext = this;
		// getExtras() is not null-checked, so the activity must be started with extras carrying
		// "customer_id".
		custoemr_id = getIntent().getExtras().getString("customer_id");
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Empties the rows from the previous visit before fetching again, so a return to this
		// screen shows no old contracts while the request runs. The notify is skipped when nothing
		// was shown.
		if (list.size() != 0) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		loadData();
	}

	private void initView() {
		// 合同列表展示
		tv_dec_nonumber = (TextView) findViewById(R.id.tv_dec_nonumber);
		ly_cry = (RelativeLayout) findViewById(R.id.rl_cry);
		listView = (mListView) findViewById(R.id.listview);
		ly_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("合同列表");
		adapter = new MyAdapter(mContext, list);
		listView.setAdapter(adapter);
	}

	/**
	 * 方法名称：loadData
	 * 介绍：网络请求数据
	 */
	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Requests slower than 5000 ms end in onFailure and the network toast.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.crm-host.example/apis/crm/contract/custorm-contract-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", custoemr_id);
		// Modal wait dialog. Both callbacks dismiss it first, so it closes even when parsing
		// throws afterwards.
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
						list.clear();
						list = JSON
								.parseArray(obj.getString("result"),
										ContractMainListBean.class);
						// parseArray produced a new list object, so a fresh adapter is bound here.
						// Notifying the old adapter would only redraw the list it still holds,
						// which was cleared above.
						adapter = new MyAdapter(mContext, list);
						listView.setAdapter(adapter);
						// An empty result shows the rl_cry panel with the no-contract text instead
						// of a blank list.
						if (list.size() == 0) {
							ly_cry.setVisibility(View.VISIBLE);
							tv_dec_nonumber.setText("暂无合同");
						} else {
							ly_cry.setVisibility(View.GONE);
						}
					} else {
						// An unsuccessful response only toasts the server message and leaves the
						// list as onResume left it.
						JsonUtil.toastWrongMsg(mContext, obj);
					}
				} catch (Exception e) {
					// Malformed JSON or a missing "result" field is only logged, and the rows stay
					// unchanged.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// Back in the title bar sets RESULT_OK with no data intent, unlike a row tap, which
			// sets key and val extras.
			CustormListForBusinessActivity.this.setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	// 数据返回
	private void goBace(String key, String val) {
		// Hands the chosen contract to the caller as the extras "key" (id) and "val" (contract
		// code) with RESULT_OK, then closes this screen.
		Intent inPos = new Intent();
		inPos.putExtra("key", key);
		inPos.putExtra("val", val);
		CustormListForBusinessActivity.this.setResult(RESULT_OK, inPos);
		finish();
	}

	private class viewHolder {
		TextView tv_contract_num, tv_date, tv_account;
		ImageView img_state;
	}

	/**
	 * Adapter over a list owned by the caller. It stores the reference, so changes to that list
	 * show after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ContractMainListBean> data;

		public MyAdapter(Context context, List<ContractMainListBean> mlist) {
			mContext = context;
			data = mlist;
		}

		/**
		 * Empties the shared backing list, then notifies through the activity's adapter field.
		 */
		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
		}

		public void update(List<ContractMainListBean> uplist) {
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
			final ContractMainListBean item = (ContractMainListBean) getItem(position);
			viewHolder holder;
			// Only new rows are inflated and get a viewHolder tag. Recycled rows reuse the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_contract_list1, null);
				holder = new viewHolder();
				holder.tv_contract_num = (TextView) convertView
						.findViewById(R.id.tv_contract_num);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_account = (TextView) convertView
						.findViewById(R.id.tv_account);
				holder.img_state = (ImageView) convertView
						.findViewById(R.id.img_state);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			if (item != null) {

				holder.tv_contract_num.setText(item.getContract_code());
				holder.tv_date.setText(item.getDue_time());
				holder.tv_account.setText(item.getPrice());
				// The status is kept in the activity field type, which each row overwrites as it
				// binds.
				type = item.getStatus();

				// Status "3" shows the re badge and "4" the valid badge, while "1" and "2" hide
				// it. Any other value leaves the badge as the recycled view last had it.
				if ("3".equals(type)) {
					holder.img_state.setImageResource(R.drawable.re);
					holder.img_state.setVisibility(View.VISIBLE);
				} else if ("4".equals(type)) {
					holder.img_state.setImageResource(R.drawable.valid);
					holder.img_state.setVisibility(View.VISIBLE);
				} else if ("1".equals(type)) {
					holder.img_state.setVisibility(View.GONE);
				} else if ("2".equals(type)) {
					holder.img_state.setVisibility(View.GONE);
				}
			}

			// The whole row is clickable. item is captured final, so each listener returns its own
			// row's id and code.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBace(item.getId(), item.getContract_code());
				}
			});

			return convertView;
		}

	}
}
