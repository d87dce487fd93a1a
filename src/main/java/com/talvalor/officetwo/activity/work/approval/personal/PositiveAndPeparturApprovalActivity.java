/*
 * Shows one probation-confirmation or resignation application to an approver and lets them open an
 * opinion screen to agree or refuse it. onCreate reads the ids and the application kind from the
 * launching Intent, initView binds the views and starts loadData, and the network callback fills
 * the header, the status, the approver names and the list adapter. The status kept in
 * examine_status is read by the adapter for every row, so it is stored before the adapter is
 * built. A back press or a confirmed opinion reports RESULT_OK to the caller.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.approval.ApprovalOpinionActivity01;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class PositiveAndPeparturApprovalActivity extends BaseActivity implements OnClickListener {
	private LinearLayout ly_goback,ly_approval;
	private TextView title;
	private ImageCircleView img_icon;
	private TextView tv_name, tv_postion, tv_time, tv_status, tv_content, tv_approval_list, tv_agree, tv_unagree;
	View v;
	private mListView lv_list;
	/**
	 * Approver entries from the latest detail response. A successful load replaces this reference,
	 * and the adapter also reads it to find the last row.
	 */
	private List<Item> mList = new ArrayList<Item>();
	MyAdapter adapter;
	String id = "";
	/**
	 * Raw application status from the server. Every adapter row is coloured from this one value,
	 * so all approvers show the same state.
	 */
	String examine_status="";
	String content="";
	String work_id = "";
	String work_user_id="";
	/**
	 * Selects both the title text and the endpoint. A value that matches neither kind leaves the
	 * title at its layout default and the URL empty.
	 */
	String work_name="";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_positive_approval_detail);
		id = getIntent().getStringExtra("id");
		work_id = getIntent().getStringExtra("work_id");
		work_user_id = getIntent().getStringExtra("work_user_id");
		work_name = getIntent().getStringExtra("work_name");
		// initView looks views up, so it must run after setContentView. It ends by starting the
		// network load.
		initView();
	}

	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_approval=(LinearLayout) findViewById(R.id.ly_approval);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		// The title follows the application kind passed in by the caller.
		if("转正申请".equals(work_name)){
			title.setText("审批转正申请");
		}else if("离职申请".equals(work_name)){
			title.setText("审批离职申请");
		}
		img_icon = (ImageCircleView) findViewById(R.id.img_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_postion = (TextView) findViewById(R.id.tv_postion);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_approval_list = (TextView) findViewById(R.id.tv_approval_list);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_unagree = (TextView) findViewById(R.id.tv_unagree);
		v=findViewById(R.id.v);
		lv_list = (mListView) findViewById(R.id.lv_list);
		tv_agree.setOnClickListener(this);
		tv_unagree.setOnClickListener(this);
		ly_goback.setOnClickListener(this);
		loadData();
	}

	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is five seconds, in milliseconds. A request that times out ends in
		// onFailure, which shows the network toast.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		 String url="";
		 if("转正申请".equals(work_name)){
			 url = "http://app.approvals.example/apis/full-member-apply/apply-detail";
		 }else if("离职申请".equals(work_name)){
			 url = "http://app.approvals.example/apis/leave-office-apply/apply-detail";
		 }
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("work_user_id", work_user_id);
		params.put("id", id);
		
		// Both callbacks dismiss this modal dialog first, so it stays up until the request ends
		// either way.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					// A non-JSON body, or a key missing from result, throws and is caught below.
					// Views filled before the throw keep their new text.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");
						// Each field is applied only when non-empty, so an empty string keeps the
						// layout's default. The avatar path is relative and gets the server root
						// prepended.
						if (!"".equals(result.getString("head_pic"))) {
							Picasso.with(PositiveAndPeparturApprovalActivity.this)
									.load("http://app.approvals.example/" + result.getString("head_pic"))
									.into(img_icon);
						}
						if (!"".equals(result.getString("name"))) {
							tv_name.setText(result.getString("name"));
						}
						if (!"".equals(result.getString("depart_name"))) {
							tv_postion.setText("(" + result.getString("depart_name") + ")");
						}
						if (!"".equals(result.getString("created_at"))) {
							tv_time.setText(result.getString("created_at"));
						}
						if (!"".equals(result.getString("application_form"))) {
							tv_content.setText(result.getString("application_form"));
						}
						content=result.getString("application_form");
						
						// This is stored before the adapter is created, because getView reads it
						// for each row.
						examine_status=result.getString("status");
//						status 0待审批，1已同意，2不同意
						if ("0".equals(result.getString("status"))) {
							tv_status.setText("待审批");
							tv_status.setTextColor(getResources().getColor(
									R.color.tv_color_blue));
							ly_approval.setVisibility(View.VISIBLE);
							lv_list.setVisibility(View.GONE);
						} else if ("1".equals(result.getString("status"))) {
							tv_status.setText("已同意");
							tv_status.setTextColor(getResources().getColor(
									R.color.green));
							ly_approval.setVisibility(View.GONE);
							lv_list.setVisibility(View.VISIBLE);
						} else if ("2".equals(result.getString("status"))) {
							tv_status.setText("不同意");
							tv_status.setTextColor(getResources().getColor(
									R.color.red));
							ly_approval.setVisibility(View.GONE);
							lv_list.setVisibility(View.VISIBLE);
						}
						// fastjson maps each object in the users array onto Item's public fields
						// name, time and message.
						mList = JSON.parseArray(
								result.getString("users"), Item.class);
						adapter = new MyAdapter(
								PositiveAndPeparturApprovalActivity.this, mList);
						lv_list.setAdapter(adapter);
						// Joins approver names with commas: names A, B and C give "A,B,C". An
						// empty list leaves the label untouched.
						if (mList.size() != 0) {
							String approvalStr = mList.get(0).name;
							if (mList.size() > 1) {
								for (int i = 1; i < mList.size(); i++) {
									approvalStr += "," + mList.get(i).name;
								}
							}
							tv_approval_list.setText(approvalStr);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(PositiveAndPeparturApprovalActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Agree and refuse both open the same opinion screen with request code 200. The only
		// difference is flag: "1" from the agree button and "0" from the refuse button.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_agree:
			intent.setClass(this, ApprovalOpinionActivity01.class);
			intent.putExtra("flag", "1");
			intent.putExtra("type", "1");
			intent.putExtra("work_id", work_id);
			intent.putExtra("work_name", work_user_id);//申请人id
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_unagree:
			intent.setClass(this, ApprovalOpinionActivity01.class);
			intent.putExtra("flag", "0");
			intent.putExtra("type", "1");
			intent.putExtra("work_id", work_id);
			intent.putExtra("work_name", work_user_id);//申请人id
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled opinion screen leaves this one open. A confirmed one for request 200 closes
		// it and passes RESULT_OK upward.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(this);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super so that it is attached when the activity finishes.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * Lists approvers as timeline rows. It holds the list reference it was built with, not a copy.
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

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Items are the Item objects parsed from the users array.
			Item item = (Item) getItem(position);

			final int pos = position;
			ViewHolder vh;
			// A fresh row is inflated and its views are cached in a ViewHolder tag. A recycled row
			// reuses the tag, so every field below must be reset on each call.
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
				vh.img_state=(ImageView) convertView.findViewById(R.id.item_img_state);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_name.setText(item.name);
			// The state comes from the application as a whole, not from the item. A status outside
			// 0–2 leaves whatever a recycled row last showed.
			if("0".equals(examine_status)){
				vh.tv_state.setText("待审批");
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			}else if("1".equals(examine_status)){
				vh.tv_state.setText("已同意");
				vh.tv_state.setTextColor(getResources().getColor(R.color.green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			}else if("2".equals(examine_status)){
				vh.tv_state.setText("不同意");
				vh.tv_state.setTextColor(getResources().getColor(R.color.red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);
			// Visibility is set in both branches because a recycled row may still be GONE from an
			// earlier item with no message.
			if (TextUtils.isEmpty(item.message)) {
				vh.tv_content.setVisibility(View.GONE);
			} else {
				vh.tv_content.setVisibility(View.VISIBLE);
			}

			// hide the connector line below the last entry
			if (pos == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else if (mList.size() - pos >= 2) {
				vh.v_02.setVisibility(View.VISIBLE);
			} else {
				vh.v_02.setVisibility(View.INVISIBLE);
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so reused rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		View v_01, v_02;
		TextView tv_name, tv_state, tv_time, tv_content;
		ImageView img_state;
	}

	/**
	 * The shape of one entry in the response's users array. Its field names must match the JSON
	 * keys for fastjson to fill them.
	 */
	public static class Item {
		public String name, time, message;
	}
}
