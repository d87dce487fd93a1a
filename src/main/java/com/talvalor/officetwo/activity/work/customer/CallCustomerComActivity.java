/*
 * Shows the contacts of one customer company in a list and opens the phone dialer with a contact's
 * number when a row is tapped. onCreate reads the "custorm_id" extra and initView binds the title
 * bar and list. LoadData then fetches the company detail asynchronously. On success, each entry of
 * result.users becomes a CallBeans holding mobile and username and is appended to initListnew.
 * MyAdapter renders that same list, and both its rows and its click handlers read from initListnew
 * by position.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.talvalor.officetwo.beans.CallBeans;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CallCustomerComActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private LinearLayout ly_left_img;
	Context mContext;
	ListView mlistView;
	MyAdapter adapter;
	/**
	 * Filled only by LoadData's success handler and never cleared before loading, so every
	 * successful load appends to what is already there.
	 */
	List<CallBeans> initListnew = new ArrayList<CallBeans>();
	private String id = "";
	private String flag;
	String custorm_id="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		mContext = this;
		id = getIntent().getStringExtra("id");
		flag = getIntent().getStringExtra("flag");
		// Sent unchanged as the custorm_id request parameter; if the extra is absent this is null.
		custorm_id=getIntent().getStringExtra("custorm_id");
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("公司客户联系人");
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		mlistView = (ListView) findViewById(R.id.mlist_view);
		// Runs last, so mlistView is already assigned when the response handler later sets its
		// adapter.
		LoadData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_ll:
			// Hands RESULT_OK back to the starting activity before this screen closes.
			setResult(RESULT_OK);
			ActivityUtil.finish(this);
			break;
		}
	}

	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crmhost.example/apis/crm/customer/company-detail";
		params.put("custorm_id", custorm_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		// Both callbacks dismiss this dialog before parsing anything, so it closes even when
		// parsing throws.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					JSONObject result = obj.getJSONObject("result");
					// The users array is read before the success check, so a response without
					// result.users throws into the catch below: nothing is shown and nothing is
					// toasted.
					JSONArray list = result.getJSONArray("users");
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < list.length(); i++) {
							JSONObject itemObj = list.getJSONObject(i);
							CallBeans ll = new CallBeans();
							ll.setMobile(itemObj.getString("mobile"));
							ll.setUsername(itemObj.getString("username"));
							// For example, a users array with two entries yields two CallBeans and
							// two rows.
							initListnew.add(ll);
						}
						// The adapter is created once, after the loop, so the list is bound with
						// every parsed contact at the same time.
						adapter = new MyAdapter(mContext, initListnew);
						mlistView.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(CallCustomerComActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// The failure body is expected to be JSON with a message field; a missing or
					// non-JSON body is only logged, and no toast appears.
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
	 * Holds a row's two text views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	private static class vh_schedule {
		private TextView tv_name, tv_mobile;
	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<CallBeans> mList;

		MyAdapter(Context context, List<CallBeans> list) {
			this.mList = list;
			this.mContext = context;
		}

		// 清空列表数据
		public void clear() {
			// mList is the same object as initListnew when the adapter comes from LoadData, so
			// this empties the activity's list too.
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final vh_schedule vh;
			// Reads the activity list rather than mList; these are the same list for the adapter
			// built in LoadData.
			final CallBeans item = initListnew.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_com_cantacts, null);
				vh = new vh_schedule();
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);

				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}
			vh.tv_name.setText(item.getUsername());
			vh.tv_mobile.setText(item.getMobile());
			// A new listener is attached on every bind because a recycled row may now show a
			// different position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The number is looked up when the row is tapped, using the position captured
					// at bind time.
					String phone = initListnew.get(position).getMobile();
					Uri uri = Uri.parse("tel:" + phone);
					// 打开拨号界面并预填号码
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
