/*
 * Shows one cash advance request fetched from the server and lets the current approver agree or
 * disagree with it. onCreate reads the request identifiers from the launching intent, initView
 * binds the views and wires the two decision buttons, and load then sends a GET whose JSON
 * "result" object setData copies into the views and the approver list. The overall status string
 * is kept in a field shared with the inner adapter, which uses it to colour each approver row.
 * Either decision opens an opinion screen with request code 200, and an OK result from there
 * closes this screen with RESULT_OK as well.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MoneyPreApprovalInfoActivity extends BaseActivity {
	private TextView tv_date, tv_state, tv_applyPerson, tv_type, tv_dec,
			tv_approvalPerson, tv_money, tv_BackDate, tv_title;
	private ImageView img_state,img_photo01,img_photo02,img_photo03;
	private LinearLayout ll_goback;
	private mListView listView;
	MyAdapter adapter;
	/**
	 * Filled from intent extras in onCreate; a missing extra replaces the empty default with null.
	 * id and work_user_id go into the detail request, while work_id and work_name are only
	 * forwarded to the opinion screen.
	 */
	String id = "",work_id="",work_name="",work_user_id="";

	private List<Item> mList = new ArrayList<Item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		id = getIntent().getStringExtra("id");
		work_id = getIntent().getStringExtra("work_id");
		work_name = getIntent().getStringExtra("work_name");
		work_user_id = getIntent().getStringExtra("work_user_id");
		
		setContentView(R.layout.activity_money_pre_info);
		// initView must run before load, because setData writes into the views that initView looks
		// up.
		initView();
		load();
	}

	private void initView() {
		
		doTitle();
		
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_applyPerson = (TextView) findViewById(R.id.tv_applyPerson);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_dec = (TextView) findViewById(R.id.tv_dec);
		tv_approvalPerson = (TextView) findViewById(R.id.tv_approvalPerson);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_BackDate = (TextView) findViewById(R.id.tv_BackDate);
		img_state = (ImageView) findViewById(R.id.img_state);
		
		listView = (mListView) findViewById(R.id.lv);
		listView.setFocusable(false);
		
		img_photo01 = (ImageView) findViewById(R.id.img_photo01);
		img_photo02 = (ImageView) findViewById(R.id.img_photo02);
		img_photo03 = (ImageView) findViewById(R.id.img_photo03);
		
		// The two buttons differ only in "flag" ("1" here, "0" for disagree). Both send type "1"
		// and the same request code 200, so onActivityResult handles them alike.
		findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoneyPreApprovalInfoActivity.this,
						ApprovalOpinionActivity01.class);
				intent.putExtra("flag", "1");
				intent.putExtra("type", "1");
				intent.putExtra("work_id", work_id);
				intent.putExtra("work_name", work_name);
				startActivityForResult(intent, 200);
			}
		});

		findViewById(R.id.tv_disagree).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MoneyPreApprovalInfoActivity.this,
								ApprovalOpinionActivity01.class);
						intent.putExtra("flag", "0");
						intent.putExtra("type", "1");
						intent.putExtra("work_id", work_id);
						intent.putExtra("work_name", work_name);
						startActivityForResult(intent, 200);
					}
				});
	}
	
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("现金预支详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the signed-in user and company from shared preferences along with the record ids. The
	 * progress dialog is dismissed on both success and failure before anything else happens.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String url = "https://app.approvals.example/apis/cash-advance/cash-advance-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		params.put("work_user_id", work_user_id);

		final ProgressDialog dlg = ProgressDialog.show(
				MoneyPreApprovalInfoActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				// Any exception from parsing or from setData is only printed. Views that setData
				// already filled keep their new text, and the rest keep their layout defaults.
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(
								MoneyPreApprovalInfoActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	String status = "";

	private void setData(JSONObject obj) throws Exception {
		JSONObject o = new JSONObject(obj.getString("result"));
		 tv_date.setText(o.getString("apply_time"));
		// Kept as a field because MyAdapter reads it when drawing the rows of approvers who have
		// acted.
		status = o.getString("status");
		// Each known status code ("0" pending, "1" agreed, "2" disagreed) sets matching text,
		// colour and icon. Any other value leaves the header state as it is in the layout.
		if ("0".equals(o.getString("status"))) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			tv_state.setText("待审批");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		} else if ("1".equals(o.getString("status"))) {
			tv_state.setText("已同意");
			tv_state.setTextColor(getResources()
					.getColor(R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
		} else if ("2".equals(o.getString("status"))) {
			tv_state.setText("不同意");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_state.setImageResource(R.drawable.smile_red);
		}
		
		 tv_applyPerson.setText(o.getString("name"));
		 tv_type.setText(o.getString("type_name"));
		 tv_dec.setText(o.getString("description"));
		 tv_money.setText(o.getString("need_money"));
		 tv_BackDate.setText(o.getString("repay_date"));
		
		 // fastjson maps each element of the "users" array onto Item by its public field names.
		 // The new list replaces mList, so the adapter's data and mList are the same object.
		 mList=JSON.parseArray(o.getString("users"),Item.class);
		 adapter = new MyAdapter(this, mList);
		 listView.setAdapter(adapter);
		 	
		 // The view with id v is hidden only while the request is pending. It is shown once a
		 // decision exists.
		 if("0".equals(status)){
			 findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			 findViewById(R.id.v).setVisibility(View.GONE);
		 }else{
			 findViewById(R.id.v).setVisibility(View.VISIBLE);
		 }
			
		 // Joins the approver names with commas and no spaces, so a list of A, B and C shows
		 // "A,B,C".
		 String approvalStr = mList.get(0).name;
		if (mList.size() > 1) {
			for (int i = 1; i < mList.size(); i++) {
				approvalStr += "," + mList.get(i).name;
			}
		}
		 tv_approvalPerson.setText(approvalStr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(this);
				break;
			}
		}
	}

	/**
	 * Acts only on the title bar's left area. It sets RESULT_OK with an empty intent before
	 * closing, whereas onBackPressed closes without setting a result.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK, intent);
			ActivityUtil.finish(this);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		ActivityUtil.finish(this);
	}

	public static class Item {
		/**
		 * All four values are strings exactly as the server sends them. An is_executor of "0"
		 * makes the adapter show that approver as still waiting.
		 */
		public String name, time, message, is_executor;
	}

	/**
	 * Non-static so getView can read the activity's status field, mList and resources.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		MyAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Item item = (Item) getItem(position);
			final int pos = position;
			// 优化listview
			ViewHolder vh;
			// Reused rows keep their ViewHolder in the view tag, so the lookups run only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_overtime_detail, null);
				vh = new ViewHolder();
				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) convertView
						.findViewById(R.id.item_img_state);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_name.setText(item.name);
			// A pending overall status marks every row as waiting. Otherwise only rows whose
			// is_executor is "0" wait, and the others take the overall result. For example, with
			// status "2", a row with is_executor "1" shows disagree in red, while one with "0"
			// still shows waiting.
			if ("0".equals(status) || "0".equals(item.is_executor)) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("1".equals(status)) {
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("2".equals(status)) {
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);

			// Only the last row hides v_02. Every earlier position leaves at least two rows from
			// the end, so the second branch shows it. With three approvers, rows 0 and 1 show v_02
			// and row 2 hides it.
			if (pos == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else if (mList.size() - pos >= 2) {
				vh.v_02.setVisibility(View.VISIBLE);
			} else {
				vh.v_02.setVisibility(View.INVISIBLE);
			}
			// Setting an empty listener makes each row consume taps without doing anything.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's looked-up views so getView can refill a recycled row without searching it
	 * again.
	 */
	public static class ViewHolder {
		TextView tv_name, tv_state, tv_time, tv_content;
		ImageView img_state;
		View v_01, v_02;
	}


}
