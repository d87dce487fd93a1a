/*
 * Lists attendance exception causes fetched from a dictionary service and returns the tapped one
 * to the caller. onCreate reads the flag extra, then initView binds the views and starts LoadData.
 * Its success callback parses the result into initListnew and binds a MyAdapter over that same
 * list. Tapping a row puts the item's val as name and key as id into an Intent, sets result code
 * 200 and finishes. The flag only picks the class set on that Intent, the new-record or the edit
 * screen.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *  选择异常原因
 * 
 * flag  1 新增进入，2编辑进入
 *
 */
public class SignReasonListActivity extends BaseActivity implements
		OnClickListener {
	private TextView tv_title;
	private LinearLayout ly_left_img;
	Context mContext;
	ListView mlistView;
	MyAdapter adapter;
	/**
	 * Filled by LoadData and handed to the adapter by reference, so getView reading this field and
	 * row clicks reading mList see the same list.
	 */
	List<JsonUtil.Item> initListnew = new ArrayList<JsonUtil.Item>();
	/**
	 *  1表示新增进入，2表示编辑进入
	 */
	private String flag="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		mContext = this;
		// Expected to be 1 or 2; any other value leaves the result Intent without a class but
		// still carries name and id.
		flag = getIntent().getStringExtra("flag");
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("异常原因");
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		mlistView = (ListView) findViewById(R.id.mlist_view);
		// Loading starts from initView, so the list stays empty until the response arrives.
		LoadData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}

	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.attendance-demo.example/apis/common/dictionary-list";
		params.put("id", 16);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// A new adapter is built on each successful load; a non-success response
						// shows the server message and leaves the list empty.
						initListnew = JsonUtil.parse(obj.getString("result"));
						adapter = new MyAdapter(mContext, initListnew);
						mlistView.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(SignReasonListActivity.this, obj);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The progress dialog is always dismissed; the server message is toasted only when
				// the body parses, otherwise the error is just logged.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only tv_date is bound, to the row's type-name view; the other holder fields stay null.
	 */
	private static class vh_schedule {
		TextView tv_date;
		TextView tv_time;
		ImageView img_state;
		TextView tv_doc_name;
		TextView tv_doc_type;
	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<JsonUtil.Item> mList;

		MyAdapter(Context context, List<JsonUtil.Item> list) {
			mList = list;
			mContext = context;
		}

		/**
		 * Empties the shared list and refreshes through the outer adapter field, which refers to
		 * this same instance once LoadData has run.
		 */
		public void clear() {
			mList.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, since the items carry no stable id of their own.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			vh_schedule holder = null;
		JsonUtil.Item item =	initListnew.get(position);

			// A row view is inflated once and its holder kept in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_add_type, null);
				holder = new vh_schedule();
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_type_name);
				
				convertView.setTag(holder);
			} else {
				holder = (vh_schedule) convertView.getTag();
			}

			holder.tv_date.setText(item.val);
			
			// A fresh listener is attached on every bind so a recycled row reports the position it
			// now shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String signName = mList.get(position).val;
					String id = mList.get(position).key;
					
					Intent intent = new Intent();
					intent.putExtra("name", signName);
					intent.putExtra("id", id);
					if ("1".equals(flag)) {
						intent.setClass(SignReasonListActivity.this, SignObortNewActivity.class);
					} else if ("2".equals(flag)) {
						intent.setClass(SignReasonListActivity.this, SignObortEditActivity.class);
					}
					// Result code 200 is the value SignObortNewActivity.onActivityResult matches
					// to read name and id.
					SignReasonListActivity.this.setResult(200,intent);
					finish();
					
				}
			});
			return convertView;
		}
	}

}
