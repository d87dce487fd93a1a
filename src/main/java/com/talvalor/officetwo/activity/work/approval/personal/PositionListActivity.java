/*
 * Shows the positions of one department and returns the one the user taps to the calling activity.
 * onCreate takes the department id from the "id" extra, initView binds the title bar and list, and
 * load fetches the positions and wraps them in a new MyAdapter. Tapping a row calls goBace, which
 * sets RESULT_OK with "key" = position id and "val" = position name, then finishes. The back
 * button also sets RESULT_OK, but with no data.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class PositionListActivity extends BaseActivity implements OnClickListener {
	private LinearLayout ly_left_back;
	private TextView tv_title;
	private MyAdapter adapter;
	private ListView lv;
	/**
	 * Replaced by the parsed list on each successful load. The adapter holds this same list
	 * reference.
	 */
	List<Item> mList = new ArrayList<Item>();
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protype_list);
		id = this.getIntent().getStringExtra("id");
		initView();
		load();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("岗位列表");
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		lv = (ListView) findViewById(R.id.lv);
		ly_left_back.setOnClickListener(this);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/move-job-apply/position-list";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		// department_id is the "id" extra read in onCreate.
		params.put("department_id", id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						// fastjson fills Item's public fields by matching the JSON keys
						// position_id and position_name. Any parse failure is only logged, and the
						// list stays empty.
						mList = JSON.parseArray(obj.getString("result"), Item.class);

						adapter = new MyAdapter(mList, PositionListActivity.this);
						lv.setAdapter(adapter);

					} else {
						JsonUtil.toastWrongMsg(PositionListActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Failure always shows the same toast; the response body is not read.
				Toast.makeText(PositionListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * The caller reads the choice from the "key" and "val" extras of the result intent.
	 */
	private void goBace(String key, String val) {

		Intent inPos = new Intent();
		inPos.putExtra("key", key);
		inPos.putExtra("val", val);
		setResult(RESULT_OK, inPos);
		finish();

	}

	public class MyAdapter extends BaseAdapter {

		private List<Item> mItemList;
		private Context mContext;

		public MyAdapter(List<Item> itemList, Context context) {
			this.mItemList = itemList;
			this.mContext = context;
		}

		/**
		 * Swaps in a new list and asks the ListView to redraw.
		 */
		public void update(ArrayList<Item> itemList) {
			this.mItemList = itemList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list reads as empty, so the ListView shows no rows.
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
			// Rows are recycled through the ViewHolder stored in the view's tag, so findViewById
			// runs once per inflated row.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_data, null);

				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			holder.tv.setText(item.position_name);
			// The listener is replaced on every bind, so a recycled row reports the item it now
			// shows.
			holder.ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					goBace(item.position_id, item.position_name);

				}
			});

			return convertView;
		}

	}

	private static class ViewHolder {
		TextView tv;
		LinearLayout ll;
	}

	/**
	 * Row model whose field names must match the JSON keys in the "result" array.
	 */
	public static class Item {
		public String position_id;
		public String position_name;

	}

	@Override
	public void onClick(View v) {

		Intent i = new Intent();
		switch (v.getId()) {

		case R.id.titlebar_left_ll:
			// Callers receive RESULT_OK here without "key" or "val" extras.
			setResult(RESULT_OK);
			finish();

			break;

		default:
			break;
		}

	}
}
