// 选择职位: picker screen for the positions of one department (business card applications).
package com.talvalor.officetwo.activity.work.admini_apply;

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
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Picker for the positions of the department passed as the "deptID" extra (the department chosen
 * before on the same form); it returns the chosen position as the "key" (id) and "val" (name)
 * extras together with RESULT_OK.
 */
public class SelectPosActivity extends BaseActivity{
	private ListView lv;

	private LinearLayout ll_goback;
	private MyAdapter adapter;
	private TextView tv_title;
	/**
	 * The load callback replaces this reference with the parsed array; the adapter is rebuilt
	 * around the new list each time rather than notified.
	 */
	private List<Item> list=new ArrayList<Item>();

	/**
	 * Overwritten in onCreate by the caller's extra; getStringExtra gives null when the extra is
	 * absent.
	 */
	String deptID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares its layout with the seal and certificate pickers.
		setContentView(R.layout.activity_select_clue_source);
		deptID = getIntent().getStringExtra("deptID");
		initView();
		// The request needs deptID, so it must run after the extra is read.
		load();
	}

	private void initView() {
		doTitle();
		lv=(ListView)findViewById(R.id.lv);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("职位");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	// 加载部门下的职位
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.workhub.example/apis/move-job-apply/position-list";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("department_id", deptID);
		// The dialog is modal while the request runs, and both callbacks dismiss it before doing
		// anything else.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// A successful reply carries the positions as the "result" array; each
						// element's position_id and position_name fill an Item.
						list = JSON.parseArray(obj.getString("result"), Item.class);
						adapter = new MyAdapter(list, SelectPosActivity.this);
						lv.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(SelectPosActivity.this, obj);
					}
				} catch (Exception e) {
					// A malformed reply is only logged, so the dialog is gone and the list stays
					// as it was.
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

	/**
	 * The layout routes the title bar's back item here (android:onClick="onClick").
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}

	/**
	 * Shared exit for a pick: the chosen id and name go back as "key" and "val" with RESULT_OK,
	 * and the screen closes at once.
	 */
	private void goBace(String key,String val){
		Intent inPos=new Intent();
		inPos.putExtra("key", key);
		inPos.putExtra("val", val);
		setResult(RESULT_OK, inPos);
		finish();
	}

	public class MyAdapter extends BaseAdapter {
		private List<Item> mItemList;
		private Context mContext;
		public MyAdapter(List<Item> list, Context context) {
			mItemList = list;
			mContext = context;
		}

		public int getCount() {
			// The null guards keep a missing list at zero rows, so getView is not called for it.
			return mItemList != null ? mItemList.size() : 0;
		}

		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final Item item = mItemList.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_data, null);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so the text and the click target are set again on every call;
			// without this a reused row would return the item it showed before.
			holder.tv.setText(item.position_name);
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goBace(item.position_id,item.position_name);
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv;
	}

	/**
	 * One entry of the "result" array; the field names are the JSON keys fastjson fills.
	 */
	public static class Item{
		/**
		 * Sent back as the "key" extra; position_name is both the row text and the "val" extra.
		 */
		public String position_id;
		public String position_name;
	}
}
