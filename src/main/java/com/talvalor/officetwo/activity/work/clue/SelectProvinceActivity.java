/*
 * Two-step city picker. It loads the province list from the server and shows each province's zone
 * name; a tap opens CityListAcivity with that province's ADM_code as the "id" extra under request
 * code 200. When the city list answers with result code 200 and data, onActivityResult copies
 * citycode and cityname into the "key" and "val" extras, sets RESULT_OK and finishes, so the
 * caller sees only the final city. If the user backs out of the city list, the condition fails and
 * the province list stays open.
 */
package com.talvalor.officetwo.activity.work.clue;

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
import com.talvalor.officetwo.activity.work.attendance.CityListAcivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选择线索所在城市：先选省份，再由城市列表（CityListAcivity）选城市，
 * 返回 key=城市编码, val=城市名称
 */
public class SelectProvinceActivity extends BaseActivity {
	private TextView tv_title;
	private LinearLayout ll_goback;
	private ListView lv;
	private MyAdapter adapter;
	private List<Item> mList = new ArrayList<Item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_clue_source);
		initView();
		load();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("省份");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		lv = (ListView) findViewById(R.id.lv);
	}

	/**
	 * 获取省份
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		// A 5000 ms timeout sends a stalled request to onFailure.
		client.setTimeout(5000);
		// No parameters are added: the province list does not depend on the user or the company.
		RequestParams params = new RequestParams();
		String url = "http://app.worksuite.example/apis/on-business/pro-list01";
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// The list and adapter are replaced together; the adapter's null checks
						// give zero rows if nothing is parsed.
						mList = JSON.parseArray(obj.getString("result"), Item.class);
						adapter = new MyAdapter(mList, SelectProvinceActivity.this);
						lv.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(SelectProvinceActivity.this, obj);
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

	/**
	 * 城市列表以 resultCode 200 返回 cityname、citycode
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The city list answers with the literal code 200, not RESULT_OK, so both codes must be
		// 200 and data must be present before the pick is passed on.
		if (requestCode == 200 && resultCode == 200 && data != null) {
			Intent inPos = new Intent();
			inPos.putExtra("key", data.getExtras().getString("citycode"));
			inPos.putExtra("val", data.getExtras().getString("cityname"));
			// The answer is rewritten as RESULT_OK with "key" and "val", the same shape the other
			// pickers on this form return.
			setResult(RESULT_OK, inPos);
			finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}

	/**
	 * Field names match the JSON keys fastjson fills: zone is the row text, and ADM_code is handed
	 * to the city list.
	 */
	public static class Item {
		public String prefix_name;
		public String ADM_code;
		public String zone;
	}

	public class MyAdapter extends BaseAdapter {
		private List<Item> mItemList;
		private Context mContext;

		public MyAdapter(List<Item> list, Context context) {
			this.mItemList = list;
			this.mContext = context;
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
			final Item item = mItemList.get(position);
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
			// Rows are recycled, so the text and the province passed on are set again on every
			// call.
			holder.tv.setText(item.zone);
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The city list reads this under "id" to know which province's cities to load.
					intent.putExtra("id", item.ADM_code);
					intent.setClass(SelectProvinceActivity.this, CityListAcivity.class);
					startActivityForResult(intent, 200);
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
