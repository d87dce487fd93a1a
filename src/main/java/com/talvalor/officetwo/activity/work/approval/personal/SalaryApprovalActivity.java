/*
 * Shows one salary adjustment request and lets the user approve or reject it. onCreate reads the
 * request ids from the intent, initView binds the views, and loadData then fetches the details,
 * filling the header fields, the status and the list of approvers. The status string kept in
 * examine_status drives both the header and the state badge on every row that MyAdapter draws. The
 * agree and disagree buttons open ApprovalOpinionActivity01 with request code 200. When that
 * screen returns RESULT_OK, this screen also finishes with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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

public class SalaryApprovalActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private TextView tv_date, tv_state, tv_apply, tv_old_salary, tv_new_salary,
			tv_adjustment;
	private TextView tv_content;
	private TextView tv_approval_list;
	private LinearLayout ly_goback;
	private LinearLayout ly_approval;
	private TextView tv_agree, tv_unagree;
	private List<Item> mList = new ArrayList<>();
	MyAdapter adapter;
	private mListView lv_list;
	ImageView img_02;
	View v;
	/**
	 * Holds the status string from the last successful load. MyAdapter reads it for every row, so
	 * all approver rows show the same state. Until a load succeeds it is empty, and the rows get
	 * no state set by this code.
	 */
	String examine_status = "";
	String work_id = "";
	String work_user_id = "";
	String work_name = "";
	String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary_approval);
		// These three extras identify the request. id and work_user_id go into the detail query,
		// and work_id is forwarded to the opinion screen.
		id = getIntent().getStringExtra("id");
		work_id = getIntent().getStringExtra("work_id");
		work_user_id = getIntent().getStringExtra("work_user_id");
		initView();
	}

	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		ly_approval = (LinearLayout) findViewById(R.id.ly_approval);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("审批薪资调整申请");
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_apply = (TextView) findViewById(R.id.tv_apply);
		img_02 = (ImageView) findViewById(R.id.img_02);
		tv_old_salary = (TextView) findViewById(R.id.tv_old_salary);
		tv_new_salary = (TextView) findViewById(R.id.tv_new_salary);
		tv_adjustment = (TextView) findViewById(R.id.tv_adjustment);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_approval_list = (TextView) findViewById(R.id.tv_approval_list);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_unagree = (TextView) findViewById(R.id.tv_unagree);
		v = findViewById(R.id.v);
		lv_list = (mListView) findViewById(R.id.lv_list);
		ly_goback.setOnClickListener(this);
		tv_agree.setOnClickListener(this);
		tv_unagree.setOnClickListener(this);
		// loadData is called last so that every view the response handler writes to is already
		// bound.
		loadData();
	}

	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is 5000 ms.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "https://app.example/apis/salary-adjust-apply/apply-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("work_user_id", work_user_id);
		params.put("id", id);
		// The dialog is shown before the request and dismissed first in both callbacks, so it
		// closes whether the request succeeds or fails.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// new String(byte[]) decodes the body with the platform default charset.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");
						// An empty string leaves the layout's own text in place. getString throws
						// if a key is absent, which jumps to the catch and leaves every later
						// field unfilled.
						if (!"".equals(result.getString("name")))
							tv_apply.setText(result.getString("name"));
						if (!"".equals(result.getString("salary")))
							tv_old_salary.setText(result.getString("salary"));
						if (!"".equals(result.getString("apply_salary")))
							tv_new_salary.setText(result
									.getString("apply_salary"));
						if (!"".equals(result.getString("range")))
							tv_adjustment.setText(result.getString("range"));
						if (!"".equals(result.getString("description")))
							tv_content.setText(result.getString("description"));
						// Unlike the fields above, apply_time is written even when it is empty.
						tv_date.setText(result.getString("apply_time"));

						examine_status = result.getString("status");
						// Status "0" (pending) shows the agree/disagree bar and hides the approver
						// list. "1" and "2" hide the bar and show the list. Any other value
						// changes neither visibility.
						if ("0".equals(result.getString("status"))) {
							tv_state.setText("待审批");
							tv_state.setTextColor(getResources().getColor(
									R.color.tv_color_blue));
							img_02.setImageResource(R.drawable.normal_blue);
							ly_approval.setVisibility(View.VISIBLE);
							lv_list.setVisibility(View.GONE);
						} else if ("1".equals(result.getString("status"))) {
							tv_state.setText("已同意");
							tv_state.setTextColor(getResources().getColor(
									R.color.green));
							img_02.setImageResource(R.drawable.smile_green);
							ly_approval.setVisibility(View.GONE);
							lv_list.setVisibility(View.VISIBLE);
						} else if ("2".equals(result.getString("status"))) {
							tv_state.setText("不同意");
							tv_state.setTextColor(getResources().getColor(
									R.color.red));
							img_02.setImageResource(R.drawable.smile_red);
							ly_approval.setVisibility(View.GONE);
							lv_list.setVisibility(View.VISIBLE);
						}

						// fastjson fills Item by matching the public field names name, message and
						// time to keys in each element of the users array.
						mList = JSON.parseArray(result.getString("users"),
								Item.class);
						adapter = new MyAdapter(SalaryApprovalActivity.this,
								mList);
						lv_list.setAdapter(adapter);
						// Joins the approver names with commas: names A, B, C give "A,B,C". An
						// empty list leaves tv_approval_list unchanged.
						if (mList.size() != 0) {
							String approvalStr = mList.get(0).name;
							if (mList.size() > 1) {
								for (int i = 1; i < mList.size(); i++) {
									approvalStr = approvalStr + ","
											+ mList.get(i).name;
								}
							}
							tv_approval_list.setText(approvalStr);
						}

					}
				} catch (Exception e) {
					// Any exception stops the filling where it occurred and is only printed. The
					// user sees no message.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Reached on connection errors, timeouts and non-2xx responses. The user sees only
				// a short toast.
				Toast.makeText(SalaryApprovalActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 200, which both buttons use, is handled. It passes RESULT_OK on to
		// this activity's caller and closes this screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(this);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_agree:
			intent.setClass(SalaryApprovalActivity.this,
					ApprovalOpinionActivity01.class);
			// flag is "1" for agree and "0" in the disagree branch below. type is "1" in both
			// branches.
			intent.putExtra("flag", "1");
			intent.putExtra("type", "1");
			intent.putExtra("work_id", work_id);
			// The work_name extra carries the value of work_user_id.
			intent.putExtra("work_name", work_user_id);
			startActivityForResult(intent, 200);

			break;
		case R.id.tv_unagree:
			intent.setClass(SalaryApprovalActivity.this,
					ApprovalOpinionActivity01.class);
			intent.putExtra("flag", "0");
			intent.putExtra("type", "1");
			intent.putExtra("work_id", work_id);
			intent.putExtra("work_name", work_user_id);
			startActivityForResult(intent, 200);

			break;
		case R.id.titlebar_left_ll:
			// The title-bar back button finishes through ActivityUtil without calling setResult
			// here.
			ActivityUtil.finish(this);
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// The system back key always reports RESULT_OK to the caller, whether or not a decision
		// was made.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * Draws one row per approver in lv_list. It uses the list passed in for the count and the
	 * items, but the field mList for the last-row check.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			final int pos = position;
			ViewHolder vh = null;
			// A row is inflated only when there is no recycled view. The looked-up child views are
			// cached in the tag so that reuse skips findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_overtime_detail, null);

				vh = new ViewHolder();

				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) convertView.findViewById(R.id.item_img_state);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_name.setText(item.name);
			// The badge comes from examine_status, not from the Item. An unrecognised value leaves
			// a recycled row's previous text, color and icon in place.
			if ("0".equals(examine_status)) {
				vh.tv_state.setText("待审批");
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("1".equals(examine_status)) {
				vh.tv_state.setText("已同意");
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("2".equals(examine_status)) {
				vh.tv_state.setText("不同意");
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			
			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);
			// Visibility is set in both branches because a recycled row may carry the other state.
			// A null or empty message hides the description.
			if (TextUtils.isEmpty(item.message)) {
				vh.tv_content.setVisibility(View.GONE);
			} else {
				vh.tv_content.setVisibility(View.VISIBLE);
			}

			// hide the connector line below the last entry
			if (pos == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else if (mList.size() - pos - 1 >= 1) {
				vh.v_02.setVisibility(View.VISIBLE);
			} else {
				vh.v_02.setVisibility(View.INVISIBLE);
			}

			// The listener does nothing when a row is clicked.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the child views of one row layout so getView can rebind a recycled row without
	 * looking them up again.
	 */
	public static class ViewHolder {
		View v_01;
		View v_02;
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_content;
		ImageView img_state;
	}

	/**
	 * One approver entry parsed from the users array. The field names must match the JSON keys for
	 * fastjson to fill them, and a missing key leaves the field null.
	 */
	public static class Item {
		public String name;
		public String message;
		public String time;
	}
}
