/*
 * Shows the users taking part in one task, whose id arrives as the "taskID" intent extra. onCreate
 * sets up the title bar and list, then load() sends one GET carrying the stored user and company
 * ids plus the task id, with a progress dialog up until a callback runs. On a success status, the
 * response's "result" array is parsed into Item objects and handed to the inner adapter. The
 * adapter draws an avatar and name per row and opens UserInfoActivity for the tapped user, while
 * onClick finishes the activity for the title bar's left area.
 */
package com.talvalor.officetwo.activity.work.task;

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
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.contacts.UserInfoActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TaskDoingPersonActivity extends BaseActivity {

	private ListView listView;
	private List<Item> mList = new ArrayList<>();
	private MyAdapter adapter;
	String taskID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_doing_person);

		// getStringExtra returns null when the extra is absent, replacing the "" default, so the
		// request may then carry a null task_id.
		taskID = getIntent().getStringExtra("taskID");

		initData();
		// initView must run before load so listView is assigned before the response callback calls
		// setAdapter on it.
		initView();
		load();
	}

	private void initData() {

	}

	private void initView() {
		doTitle();
		
		listView = (ListView) findViewById(R.id.lv);
	}

	private LinearLayout ll_goback;

	private void doTitle() {
		((TextView) findViewById(R.id.titlebar_title)).setText("参与人");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.backend.example/apis/user-task/task-users";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("task_id", taskID);
		// The dialog is dismissed in both onSuccess and onFailure, so every finished request
		// closes it.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] binaryData) {

				// Dismissing before parsing keeps the dialog from staying up when the parse below
				// throws.
				dlg.dismiss();
				try {

					JSONObject obj = new JSONObject(new String(binaryData));
					if (JsonUtil.isSuccess(obj)) {
						String result = obj.getString("result");
						// mList is replaced, not appended to, and a fresh adapter is built, so
						// each load shows only the latest server list.
						mList = JSON.parseArray(result, Item.class);
						adapter = new MyAdapter(TaskDoingPersonActivity.this,
								mList);
						listView.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(TaskDoingPersonActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] binaryData,
					Throwable error) {

				dlg.dismiss();
				Toast.makeText(TaskDoingPersonActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	/**
	 * Caches the row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		ImageCircleView img;
		TextView tv_name;
		LinearLayout ll;
	}

	/**
	 * fastjson fills these public fields by matching them against keys of each object in the
	 * "result" array.
	 */
	public static class Item {
		public String head_pic;
		public String username;
		public String user_id;
	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		MyAdapter(Context context, List<Item> list) {
			this.mContext = context;
			this.data = list;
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

			final Item item = (Item) getItem(position);
			ViewHolder vh = null;
			// A row is inflated only when the ListView offers no recycled view; otherwise the
			// cached holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_task_doing_person, null);
				vh = new ViewHolder();
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv);
				vh.img = (ImageCircleView) convertView
						.findViewById(R.id.item_imgHead);
				convertView.setTag(vh);
			} else {

				vh = (ViewHolder) convertView.getTag();

			}

			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}
			Picasso.with(TaskDoingPersonActivity.this)
					.load("http://app.backend.example/" + item.head_pic).into(vh.img);
			vh.tv_name.setText(item.username);

			// The listener is set again on every bind so a recycled row opens the user of its
			// current item, not the one it first showed.
			vh.ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(TaskDoingPersonActivity.this, UserInfoActivity.class);
					intent.putExtra("id", item.user_id);
					startActivity(intent);

				}
			});
			return convertView;
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
			break;
		}
	}
}
