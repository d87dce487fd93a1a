/*
 * Shows one attendance anomaly application and its approval log, and lets the current approver
 * agree or disagree. onCreate reads the applicant, application and workflow ids from the intent,
 * then load fetches the details and setData fills the labels and the log list through MyAdapter.
 * dealRed sends a separate request for the same workflow node. Agree and disagree open
 * ApprovalOpinionActivity for request 200; when it returns RESULT_OK this screen also finishes
 * with RESULT_OK, as it does on back.
 */
package com.talvalor.officetwo.activity.work.approval;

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

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AttendanceAnomalyApprovalActivity extends BaseActivity {

	private TextView tv_title;
	private LinearLayout ll_goback;

	private TextView tv_date;
	private TextView tv_state;
	private TextView tv_applyPerson;
	private TextView tv_sDate;
	private TextView tv_time;
	private TextView tv_reason;
	private TextView tv_dec;
	private TextView tv_approvalPerson;

	private ImageView img_state;

	/**
	 * Read from the extras in onCreate; getStringExtra leaves null when a key is missing.
	 * applyUserID and applyID select the record in load and are forwarded to the opinion screen.
	 */
	String applyUserID = "";
	String applyID = "";
	private mListView lv;
	/**
	 * Replaced in setData by the parsed approval log. MyAdapter receives this same list and also
	 * reads mList.size() to draw its connectors.
	 */
	private List<Item> mList = new ArrayList<Item>();

	String workflow_node_userid = "";

	String workflow_id = "";

	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		applyUserID = getIntent().getStringExtra("applyUserID");
		applyID = getIntent().getStringExtra("applyID");
		workflow_id = getIntent().getStringExtra("workflow_id");
		workflow_node_userid = getIntent().getStringExtra(
				"workflow_node_userid");
		setContentView(R.layout.activity_attendance_anomaly);

		initView();
		// load and dealRed start independent asynchronous requests, so their replies may arrive in
		// either order.
		load();
		dealRed();

	}

	private void initView() {
		doTitle();
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_applyPerson = (TextView) findViewById(R.id.tv_applyPerson);
		tv_sDate = (TextView) findViewById(R.id.tv_sDate);
		tv_time = (TextView) findViewById(R.id.tv_Time);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_dec = (TextView) findViewById(R.id.tv_dec);
		tv_approvalPerson = (TextView) findViewById(R.id.tv_approvalPerson);

		img_state = (ImageView) findViewById(R.id.img_state);

		lv = (mListView) findViewById(R.id.lv);

	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.attendance_approval_02);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_agree:// 同意
			intent.setClass(AttendanceAnomalyApprovalActivity.this,
					ApprovalOpinionActivity.class);
			intent.putExtra("flag", "1");
			// flag 1 marks agreement and 0 disagreement. Both branches send type 6 and the same
			// ids, which ApprovalOpinionActivity posts as is_cross, type, item_id and the workflow
			// fields.
			intent.putExtra("type", "6");
			intent.putExtra("applicant_user_id", applyUserID);
			intent.putExtra("applyID", applyID);
			intent.putExtra("workflow_id", workflow_id);
			intent.putExtra("workflow_node_userid", workflow_node_userid);
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_disagree:// 不同意
			intent.setClass(AttendanceAnomalyApprovalActivity.this,
					ApprovalOpinionActivity.class);
			intent.putExtra("flag", "0");
			intent.putExtra("type", "6");
			intent.putExtra("applicant_user_id", applyUserID);
			intent.putExtra("applyID", applyID);
			intent.putExtra("workflow_id", workflow_id);
			intent.putExtra("workflow_node_userid", workflow_node_userid);
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK);
			ActivityUtil.finish(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 200 closes this screen, propagating RESULT_OK upward. A
		// cancelled or failed opinion leaves it open.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(this);
				break;
			}
	}

	@Override
	public void onBackPressed() {
		// Back never returns a cancel result, so the caller always sees RESULT_OK from this
		// screen.
		setResult(RESULT_OK);
		ActivityUtil.finish(this);
	}

	private void dealRed() {
		// GET with the company id and workflow node user id only. Both callbacks are empty, so
		// nothing on this screen depends on the reply.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office-demo.example/apis/user-leave/view-examine";
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("workflow_node_userid", workflow_node_userid);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] headers,
					byte[] responseBody) {
			}

			@Override
			public void onFailure(int status, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * 加载数据
	 * 
	 */
	private void load() {
		// Fetches the record by applicant user id, company id and application id. The progress
		// dialog stays up until either callback dismisses it.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office-demo.example/apis/attendance-error/view";
		params.put("userid", applyUserID);
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("id", applyID);
		final ProgressDialog dlg = ProgressDialog.show(
				AttendanceAnomalyApprovalActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// A failing status only produces the server message through toastWrongMsg. Any
					// exception thrown by setData, such as a missing key, is caught below and only
					// logged.
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(
								AttendanceAnomalyApprovalActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int status, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	private void setData(JSONObject obj) throws Exception {
		JSONObject o = null;
		// The result field holds a JSON object in string form, so it is parsed a second time. The
		// apply date is converted from the yyyy-MM-dd form to the year/month/day character form.
		o = new JSONObject(obj.getString("result"));
		// 申请时间
		tv_date.setText(DateUtil.changeDateStr(o.getString("apply_date"),
				"yyyy-MM-dd", "yyyy年MM月dd日"));
		// 状态
		if ("待审批".equals(o.getString("str_status"))) {
			// Only the three known status strings set the label, colour and icon. Any other status
			// leaves these views as they were in the layout.
			tv_state.setText(o.getString("str_status"));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		} else if ("已同意".equals(o.getString("str_status"))) {
			tv_state.setText(o.getString("str_status"));
			tv_state.setTextColor(getResources().getColor(
					R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
		} else if ("不同意".equals(o.getString("str_status"))) {
			tv_state.setText(o.getString("str_status"));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_state.setImageResource(R.drawable.smile_red);
		}
		// 申请人
		tv_applyPerson.setText(o.getString("apply_user_name"));
		// 异常类型
		tv_time.setText(o.getString("error_type"));
		// 异常原因
		tv_reason.setText(o.getString("str_error_cause"));
		// 异常说明
		tv_dec.setText(o.getString("reason"));
		// 异常日期
		tv_sDate.setText(o.getString("error_date"));

		// 审批日志
		mList = JSON.parseArray(o.getString("approval"), Item.class);
		// fastjson maps each element of the approval array onto Item by field name.
		adapter = new MyAdapter(AttendanceAnomalyApprovalActivity.this, mList);
		lv.setAdapter(adapter);

		// With no log entries the ll_approval block is shown and v is hidden; otherwise v is
		// shown.
		if (mList.size() == 0) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}

		// 审批人
		String approvalStr = mList.get(0).user_name;
		// The approver names are joined with commas in list order; for example, names A, B and C
		// give "A,B,C".
		if (mList.size() > 1) {
			for (int i = 1; i < mList.size(); i++) {
				approvalStr = approvalStr + "," + mList.get(i).user_name;
			}
		}
		tv_approvalPerson.setText(approvalStr);
	}

	/**
	 * Renders one approval log entry per row. Rows are recycled through the ViewHolder kept in the
	 * view tag, so every field is set again on each call.
	 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Item item = (Item) getItem(position);
			ViewHolder vh = null;
			// A new row is inflated only when there is no recycled view. Its child views are
			// looked up once and cached in the tag for later reuse.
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
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.tv_desc);

				vh.img_state = (ImageView) convertView
						.findViewById(R.id.item_img_state);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_name.setText(item.user_name);

			// The same three status strings choose the text, colour and circle icon. An
			// unrecognised status keeps whatever a recycled row showed before.
			if ("待审批".equals(item.user_status)) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("已同意".equals(item.user_status)) {
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("不同意".equals(item.user_status)) {
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}

			vh.tv_time.setText(item.updated_at);
			vh.tv_content.setText(item.message);
			// The message line is hidden when it is empty or null, and shown again otherwise, so
			// recycled rows do not keep the previous state.
			if (TextUtils.isEmpty(item.message)) {
				vh.tv_content.setVisibility(View.GONE);
			} else {
				vh.tv_content.setVisibility(View.VISIBLE);
			}
			// v_02 is hidden on the last row and shown on every earlier one. With three entries,
			// rows 0 and 1 show it and row 2 hides it.
			if (position == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else if ((mList.size() - position) >= 2) {
				vh.v_02.setVisibility(View.VISIBLE);
			} else {
				vh.v_02.setVisibility(View.INVISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

	}

	public static class ViewHolder {
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_content;
		ImageView img_state;
		View v_01, v_02;
	}

	/**
	 * Field names must match the keys of the approval array elements for fastjson to fill them.
	 * Every value, including node_index, is kept as a string.
	 */
	public static class Item {
		public String id;
		public String message;
		public String updated_at;
		public String user_name;
		public String user_status;
		public String node_index;
	}
}
