/*
 * Lists the contacts of one customer and returns the tapped one to the caller. The customer id
 * comes from the "custorm_id" extra, and load fetches the "result" array. It builds a
 * ContractcontacBean for each element by hand and refills the same mList the adapter already
 * holds, then notifies the adapter. Unlike the key/val pickers, a tap returns the contact's name
 * and id under the "name" and "id" extras.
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ContractcontacBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择合同的对方代表：列出客户（extra "custorm_id"）的联系人，
 * 选中后返回 name=联系人姓名, id=联系人id
 */
public class CustomerCantactsActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private LinearLayout ll_goback;
	private ListView lv;
	private MyAdapter adapter;
	private List<ContractcontacBean> mList = new ArrayList<ContractcontacBean>();
	String custorm_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_cantacts);
		custorm_id = getIntent().getStringExtra("custorm_id");
		initView();
		load();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("客户联系人");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_goback.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		adapter = new MyAdapter(this, mList);
		lv.setAdapter(adapter);
	}

	/**
	 * 获取客户联系人
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		// 5 * 1000 ms, a five-second timeout after which onFailure shows the network toast.
		client.setTimeout(5 * 1000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/contract/custorm-list";
		params.put("custorm_id", custorm_id);
		// Only the customer and the company are sent; no user id is part of this request.
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						JSONArray result = obj.getJSONArray("result");
						// Cleared before the loop so a reload replaces the rows rather than
						// appending to them.
						mList.clear();
						for (int j = 0; j < result.length(); j++) {
							JSONObject itemObj = result.getJSONObject(j);
							ContractcontacBean ccb = new ContractcontacBean();
							// Each element must have all three keys, because getString throws when
							// one is missing and control goes straight to the catch below.
							ccb.setCustorm_id(itemObj.getString("custorm_id"));
							ccb.setId(itemObj.getString("id"));
							ccb.setUsername(itemObj.getString("username"));
							mList.add(ccb);
						}
						// The adapter holds mList itself, so a notification is enough and no new
						// adapter is bound.
						adapter.notifyDataSetChanged();
					} else {
						JsonUtil.toastWrongMsg(CustomerCantactsActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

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
		private List<ContractcontacBean> mItemList;

		public MyAdapter(Context context, List<ContractcontacBean> list) {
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
			final ContractcontacBean item = mItemList.get(position);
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
					Intent intent = new Intent();
					// Read back by the caller as "name" and "id"; this screen does not use the
					// "key"/"val" pair.
					intent.putExtra("name", item.getUsername());
					intent.putExtra("id", item.getId());
					setResult(RESULT_OK, intent);
					finish();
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
