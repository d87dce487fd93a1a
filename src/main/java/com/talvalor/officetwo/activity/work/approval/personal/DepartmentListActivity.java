/*
 * Shows the company's departments in a list so one can be picked and handed back to the calling
 * screen. load fetches department records for the stored company and user, parses the result array
 * into Item objects and installs a MyAdapter over them. Tapping a row calls goBace, which sets
 * RESULT_OK with the department id under "key" and its name under "val" and then finishes. The
 * title bar back area also sets RESULT_OK but attaches no intent, so callers must handle null
 * result data.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DepartmentListActivity extends BaseActivity implements View.OnClickListener {
private ListView lv;
private LinearLayout ly_left_back;
private TextView tv_title;
private MyAdapter adapter;
	List<Item> mList = new ArrayList<Item>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protype_list);
		initView();
		// Called after initView, because the success callback sets the adapter on lv.
		load();
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("部门列表");
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
			lv = (ListView) findViewById(R.id.lv);
		ly_left_back.setOnClickListener(this);
	}
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/move-job-apply/department-list";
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
						// Replaces mList and builds a fresh adapter on every successful load.
						mList = JSON.parseArray(obj.getString("result"),Item.class);
						adapter = new MyAdapter(mList, DepartmentListActivity.this);
						lv.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(DepartmentListActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Every failure shows the same network prompt; the response body is not read.
				Toast.makeText(DepartmentListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * fastjson fills these public fields from JSON keys of the same names.
	 */
	public static class Item {
		public String department_id;
		public String depart_name;
	}
	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView tv;
		LinearLayout ll;
	}
	public class MyAdapter extends BaseAdapter {
		private List<Item> mItemList;
		private Context mContext;

		public MyAdapter(List<Item> list, Context context) {
			mItemList = list;
			mContext = context;
		}

		public void update(ArrayList<Item> list) {
			mItemList = list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// Returns zero when the list is null, which shows an empty list instead of throwing.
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
			// getItem guards against a null list, but this line does not; getCount returning zero
			// means it is not called in that case.
			final Item item = mItemList.get(position);
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				 // Inflates only when the ListView has no recycled row to offer.
				 convertView = LayoutInflater.from(mContext).inflate(R.layout.item_data, null);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(item.depart_name);
			// The listener is reattached on every bind, so a recycled row returns the item now at
			// its position, not the one it first showed.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goBace(item.department_id,item.depart_name);
				}
			});
			return convertView;
		}
	}

	/**
	 * Returns the picked department to the caller, with key as its id and val as its name, then
	 * closes.
	 */
	private void goBace(String key,String val){
		Intent inPos = new Intent();
		inPos.putExtra("key", key);
		inPos.putExtra("val", val);
		setResult(RESULT_OK, inPos);
		finish();
	}
	@Override
	public void onClick(View view) {
		Intent data = new Intent();
		switch (view.getId()) {
		case R.id.titlebar_left_ll:
			// Reports RESULT_OK with no intent, so the caller receives null data rather than a
			// cancel code.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
