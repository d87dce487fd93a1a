/*
 * Picks our side's person in charge for a contract from the people tied to one customer. onCreate
 * reads the customer id, binds an adapter to the still-empty mList, and then load fetches the
 * customer's follows object. The main person is added first and any others after; because the same
 * list object is kept, notifyDataSetChanged is enough to show them. A tap hands the row's user id
 * and name to goBace, which returns them as "key" and "val" with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.contract;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.FzrFollowBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选择合同的我方负责人：列出该客户的负责人与跟进人（extra "custorm_id"），
 * 选中后返回 key=user_id, val=姓名
 */
public class ContractFzrListActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private LinearLayout ll_goback;
	private ListView lv;
	private MyAdapter adapter;
	/**
	 * Shared by reference with the adapter, so it is cleared and refilled in place, never
	 * reassigned.
	 */
	private List<FzrFollowBean> mList = new ArrayList<FzrFollowBean>();
	String custorm_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_fzr_list);
		custorm_id = getIntent().getStringExtra("custorm_id");
		initView();
		load();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("选择负责人");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_goback.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		// Bound before any data arrives, so the list starts empty and fills when load's reply
		// lands.
		adapter = new MyAdapter(this, mList);
		lv.setAdapter(adapter);
	}

	/**
	 * 获取客户的负责人及跟进人
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.crm-service.example/apis/crm/customer/custorm-follows";
		params.put("custorm_id", custorm_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// "result" is read as a string and parsed again as an object, and its
						// "follows" object holds "main" and "other".
						JSONObject follows = new JSONObject(obj.getString("result")).getJSONObject("follows");
						// Cleared first so a repeated load does not duplicate rows.
						mList.clear();
						// 负责人在前，其后为跟进人
						mList.add(JSON.parseObject(follows.getString("main"), FzrFollowBean.class));
						// optString yields an empty string when "other" is missing; a null parse
						// result is skipped, so a customer with only a main person shows one row.
						List<FzrFollowBean> others = JSON.parseArray(follows.optString("other"), FzrFollowBean.class);
						if (others != null) {
							mList.addAll(others);
						}
						adapter.notifyDataSetChanged();
					} else {
						JsonUtil.toastWrongMsg(ContractFzrListActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	private void goBace(String key, String val) {
		Intent inPos = new Intent();
		inPos.putExtra("key", key);
		inPos.putExtra("val", val);
		setResult(RESULT_OK, inPos);
		finish();
	}

	/**
	 * Registered on the back item in initView, since this activity is its own click listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}

	public class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<FzrFollowBean> mItemList;

		public MyAdapter(Context context, List<FzrFollowBean> list) {
			this.mContext = context;
			this.mItemList = list;
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FzrFollowBean item = mItemList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_data, null);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(item.getUsername());
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBace(item.getUser_id(), item.getUsername());
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv;
	}
}
