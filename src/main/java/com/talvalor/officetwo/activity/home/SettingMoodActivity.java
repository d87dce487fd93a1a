/*
 * Shows a fixed list of eight work-status texts and reports the one the user taps to the server.
 * onCreate finds the views, then fills the list from the parallel key and val arrays and attaches
 * MyAdapter. A row tap calls submit, which sends that row's key together with the stored user and
 * company ids. When the server reports success, the row's text is saved locally and the screen
 * closes with RESULT_OK.
 */
package com.talvalor.officetwo.activity.home;

import android.app.Activity;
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
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
* 设置心情界面
*/
public class SettingMoodActivity extends BaseActivity {
	/**
	 * These codes are what is sent as work_status; each one is paired with the VAL constant of the
	 * same number through the arrays below.
	 */
	public static final String KEY_01 = "0";
	public static final String KEY_02 = "1";
	public static final String KEY_03 = "2";
	public static final String KEY_04 = "3";
	public static final String KEY_05 = "4";
	public static final String KEY_06 = "5";
	public static final String KEY_07 = "6";
	public static final String KEY_08 = "7";
	public static final String VAL_01 = "努力加班中...";
	public static final String VAL_02 = "为公司奔波于各城市中...";
	public static final String VAL_03 = "外出办事，一会回来";
	public static final String VAL_04 = "生病请假休息中...";
	public static final String VAL_05 = "休假中，请勿扰";
	public static final String VAL_06 = "正在认真工作中...";
	public static final String VAL_07 = "主人呼呼大睡中...";
	public static final String VAL_08 = "正在约会中...";

	/**
	 * Filled once by initData, and the adapter holds this same list object.
	 */
	private ArrayList<Item> list = new ArrayList<SettingMoodActivity.Item>();
	private LinearLayout ll_goback;
	private TextView tv_title;
	private MyAdapter adapter;
	private ListView lv;
	
	/**
	 * initData reads val at every index of key, so both arrays must keep the same length and
	 * order; a shorter val array would throw ArrayIndexOutOfBoundsException.
	 */
	String[] key = { KEY_01, KEY_02, KEY_03, KEY_04, KEY_05, KEY_06, KEY_07,KEY_08};
	String[] val = { VAL_01, VAL_02, VAL_03, VAL_04, VAL_05, VAL_06, VAL_07,VAL_08};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_clue_source);
		initView();
		initEvent();
		// initData runs after initView because it calls setAdapter on lv, which initView looks up
		// first.
		initData();
	}

	private void initView() {
		doTitle();
		
		lv = (ListView) findViewById(R.id.lv);
	}
	
	private void doTitle(){
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("心情");
		
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		// Makes the back area visible; taps on it are handled by onClick below.
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void initEvent() {

	}
	
	private void initData() {
		
		for (int i = 0; i < key.length; i++) {
			Item item = new Item();
			
				item.key = key[i];
				item.val = val[i];
			
			list.add(item);
		}
		
		adapter = new MyAdapter(list, this);
		lv.setAdapter(adapter);
	}
	
	/**
	 * Returns the chosen pair to the caller with Activity.RESULT_OK.
	 * Nothing in this class calls it; a row tap goes through submit instead.
	 */
	private void goBace(String key, String val) {
		Intent inPos = new Intent();
		inPos.putExtra("key", key);
		inPos.putExtra("val", val);
		setResult(Activity.RESULT_OK, inPos);
		finish();
	}
	
	/**
	 * The request is a GET with a 5000 ms timeout, and key is sent as work_status. Only val is
	 * declared final, because the success callback uses it and key is not needed there.
	 */
	private void submit(String key,final String val){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		
		final String url = "http://app.example/apis/common/change-status";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("work_status", key);
		
		// Both callbacks dismiss this dialog, so it closes whether the request succeeds or fails.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// If the server does not report success, the dialog is already gone and the
					// screen stays open with no message.
					if (JsonUtil.isSuccess(obj)) {
						SharedPrefUtil.setMood(val);
						// The result carries no extras; the caller can read the new text back
						// through SharedPrefUtil.
						setResult(Activity.RESULT_OK);
						ActivityUtil.finish(SettingMoodActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				SettingMoodActivity.this.toast("请检查网络");
			}
		});
	}

	/**
	 * Only the back area's id is handled; a tap on it closes the screen without sending anything.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}
	
	public static class Item {
		public String key;
		public String val;
		
	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv;
		
	}

	public class MyAdapter extends BaseAdapter {
		private ArrayList<Item> mItemList;
		private Context mContext;

		public MyAdapter(ArrayList<Item> list, Context context) {
			mItemList = list;
			mContext = context;
		}

		/**
		 * Keeps the passed list itself rather than a copy, then redraws the rows.
		 */
		public void update(ArrayList<Item> list) {
			mItemList = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			// A null list is shown as zero rows, and getItem then returns null.
			return mItemList != null ? mItemList.size() : 0;
		}

		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Item item = mItemList.get(position);
			ViewHolder holder;
			// The holder is stored as the row's tag, so recycled rows skip the findViewById
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_data, null);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				holder.tv = (TextView) convertView.findViewById(R.id.item_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(item.val);

			// A new listener is set on every bind, because a recycled row must submit the item it
			// now shows and not the one it showed before.
			holder.ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					 submit(item.key,item.val);
				}
			});
			return convertView;
		}
	}
}
