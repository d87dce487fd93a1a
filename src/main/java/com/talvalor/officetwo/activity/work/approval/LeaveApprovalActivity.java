/*
 * Shows one leave request to an approver and lets them agree or disagree with it. onCreate reads
 * the applicant, request, workflow and node IDs from the launching intent, then load fetches the
 * detail and setData fills the header and the approver timeline through MyAdapter. Agree and
 * disagree both open ApprovalOpinionActivity with request code 200, and a RESULT_OK from it is
 * passed on before this screen closes. Leaving through the title bar or the back key also closes
 * with RESULT_OK and returns the position extra.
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

/**
 * 考勤管理-员工请假详情 ("请假"审批人界面)
 */
public class LeaveApprovalActivity extends BaseActivity {
	
	/**
	 * Received as a string extra and only handed back unchanged in the result intent when the user
	 * leaves.
	 */
	String position;

	/**
	 * getStringExtra returns null for a missing key, so these "" defaults become null when the
	 * launcher omits an extra.
	 */
	String applyUserID = "";

	String applyID = "";

	String workflow_node_userid = "";

	String workflow_id = "";

	private TextView tv_title, tv_date, tv_state, tv_applyPerson, tv_type, tv_sTime, tv_eTime, tv_dec, tv_hours;

	private TextView tv_approvalPerson;

	private ImageView img_state;

	private mListView listView;

	MyAdapter adapter;

	/**
	 * Replaced in setData by the parsed approver list; MyAdapter's last-row checks read this
	 * field, not its own data reference, and both name the same list after setData.
	 */
	private List<Item> mList = new ArrayList<LeaveApprovalActivity.Item>();

	private LinearLayout ll_goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		applyUserID = getIntent().getStringExtra("applyUserID");
		applyID = getIntent().getStringExtra("applyID");
		workflow_id = getIntent().getStringExtra("workflow_id");
		workflow_node_userid = getIntent().getStringExtra("workflow_node_userid");
		position = getIntent().getStringExtra("position");

		// The extras are read first, but the layout must be set before initView, because
		// findViewById finds nothing until the content view exists.
		setContentView(R.layout.activity_leave);

		initView();
		// Both calls only start async requests and return at once; their callbacks run later, in
		// whatever order the responses arrive.
		load();
		dealRed();
	}

	private void initView() {
		doTitle();

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_applyPerson = (TextView) findViewById(R.id.tv_applyPerson);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_sTime = (TextView) findViewById(R.id.tv_sTime);
		tv_eTime = (TextView) findViewById(R.id.tv_eTime);
		tv_dec = (TextView) findViewById(R.id.tv_dec);
		tv_approvalPerson = (TextView) findViewById(R.id.tv_approvalPerson);
		tv_hours = (TextView) findViewById(R.id.tv_hours);
		img_state = (ImageView) findViewById(R.id.img_state);
		listView = (mListView) findViewById(R.id.lv);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.attendance_approval_01);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		// Clicks on this container reach onClick's titlebar_left_ll case, which behaves the same
		// as onBackPressed.
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理小红点
	 */
	private void dealRed() {

		// Sends a GET with the company ID and this approver's workflow node ID; both callbacks are
		// empty, so nothing on screen depends on the reply.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/user-leave/view-examine";
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("workflow_node_userid", workflow_node_userid);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});

	}

	private void load() {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/user-leave/leave-detail";
		params.put("userid", applyUserID);
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("leaveid", applyID);
		// Shown before the request and dismissed first in both callbacks, so it closes even when
		// parsing later throws.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {

					JSONObject obj = new JSONObject(new String(responseBody));

					// Any exception from parsing or from setData, such as a missing key, is caught
					// below and only printed, leaving the fields as the layout set them.
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(LeaveApprovalActivity.this, obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	private void setData(JSONObject obj) throws Exception {
		// The result field holds a JSON string, so it is parsed a second time.
		JSONObject jo = new JSONObject(obj.getString("result"));
		// apply_time is converted from the yyyy-MM-dd pattern to the year-month-day pattern with
		// Chinese unit characters.
		tv_date.setText(DateUtil.changeDateStr(jo.getString("apply_time"), "yyyy-MM-dd", "yyyy年MM月dd日"));

		// Only these three status strings restyle the header; any other value leaves its text,
		// color and icon as the layout defines them.
		if ("待审批".equals(jo.getString("status"))) {
			tv_state.setText(jo.getString("status"));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		} else if ("已同意".equals(jo.getString("status"))) {
			tv_state.setText(jo.getString("status"));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
		} else if ("不同意".equals(jo.getString("status"))) {
			tv_state.setText(jo.getString("status"));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_state.setImageResource(R.drawable.smile_red);
		}

		tv_applyPerson.setText(jo.getString("username"));
		tv_type.setText(jo.getString("typename"));
		// Splitting on ':' and joining the first two pieces keeps everything up to the minutes, so
		// "09:15:00" becomes "09:15"; the value needs at least one colon.
		tv_sTime.setText(jo.getString("begin_date").split(":")[0] + ":" + jo.getString("begin_date").split(":")[1]);
		tv_eTime.setText(jo.getString("end_date").split(":")[0] + ":" + jo.getString("end_date").split(":")[1]);
		tv_dec.setText(jo.getString("reason"));
		tv_hours.setText(jo.getString("hours"));// 时长

		// fastjson fills each Item's public fields from the keys of the matching users object by
		// name.
		mList = JSON.parseArray(jo.getString("users"), Item.class);
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);

		// An empty approver list shows the ll_approval block and hides v; otherwise v is shown and
		// ll_approval keeps its layout visibility.
		if (mList.size() == 0) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}

		// Joins all approver names with commas, so approvers A, B, C give "A,B,C"; an empty list
		// leaves tv_approvalPerson unchanged.
		if (mList.size() > 0) {
			String approvalStr = mList.get(0).username;
			if (mList.size() > 1) {
				for (int i = 1; i < mList.size(); i++) {
					approvalStr += "," + mList.get(i).username;
				}
			}
			tv_approvalPerson.setText(approvalStr);
		}

	}

	/**
	 * One approver's row in the timeline; every field stays the string fastjson parsed, and status
	 * is compared against the same three strings as the header.
	 */
	public static class Item {
		public String executor_time;// 审批时间
		public String message;// 备注内容
		public String node_index;// 审核层级
		public String username;// 审批人
		public String status; // 审批状态
	}

	/**
	 * Stored as the row view's tag so that recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		View v_01, v_02;// 竖线
		TextView tv_name, tv_state, tv_time, tv_content;
		ImageView img_state;
	}

	/**
	 * Backs the approver timeline; one row per Item, with the row index used as its id.
	 */
	public class MyAdapter extends BaseAdapter {

		Context mContext;

		List<Item> data;

		MyAdapter(Context context, List<Item> datas) {
			this.mContext = context;
			this.data = datas;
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
			ViewHolder vh;
			if (convertView == null) {
				// Inflating with a null parent means the root layout params from the item XML are
				// not applied.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
				vh = new ViewHolder();

				// 竖线
				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);

				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) convertView.findViewById(R.id.item_img_state);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_name.setText(item.username);

			// The row shows string resources rather than the raw status, with colors matching the
			// header and gray, green or red dots.
			if ("待审批".equals(item.status)) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("已同意".equals(item.status)) {
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("不同意".equals(item.status)) {
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}

			vh.tv_time.setText(item.executor_time);
			vh.tv_content.setText(item.message);

			// Visibility is set both ways because a recycled row may still carry the last row's
			// state; a null or empty remark collapses the line.
			if (TextUtils.isEmpty(item.message)) {
				vh.tv_content.setVisibility(View.GONE);
			} else {
				vh.tv_content.setVisibility(View.VISIBLE);
			}

			// v_02 is the connector below the dot; with three approvers, rows 0 and 1 show it and
			// row 2 hides it, because any row before the last has size minus pos of at least 2.
			if (pos == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else {

				if (mList.size() - pos >= 2) {
					vh.v_02.setVisibility(View.VISIBLE);
				} else {
					vh.v_02.setVisibility(View.INVISIBLE);
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 200 with RESULT_OK is handled; cancelling the opinion screen leaves this
		// one open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(LeaveApprovalActivity.this);
				break;
			}
		}
	}

	/**
	 * Agree and disagree build identical intents except that flag is "1" or "0"; both use request
	 * code 200, which onActivityResult watches for.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {

		case R.id.tv_agree:
			intent.setClass(this, ApprovalOpinionActivity.class);
			intent.putExtra("flag", "1");
			intent.putExtra("type", "1");
			intent.putExtra("applicant_user_id", applyUserID);
			intent.putExtra("applyID", applyID);
			intent.putExtra("workflow_id", workflow_id);
			intent.putExtra("workflow_node_userid", workflow_node_userid);
			startActivityForResult(intent, 200);

			break;

		case R.id.tv_disagree:
			intent.setClass(this, ApprovalOpinionActivity.class);
			intent.putExtra("flag", "0");
			intent.putExtra("type", "1");
			intent.putExtra("applicant_user_id", applyUserID);
			intent.putExtra("applyID", applyID);
			intent.putExtra("workflow_id", workflow_id);
			intent.putExtra("workflow_node_userid", workflow_node_userid);
			startActivityForResult(intent, 200);

			break;

		case R.id.titlebar_left_ll:

			intent.putExtra("position", position);

			setResult(RESULT_OK, intent);
			ActivityUtil.finish(LeaveApprovalActivity.this);

			break;

		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; the screen always closes with RESULT_OK and the
		// position it was given.
		Intent intent = new Intent();

		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);
		ActivityUtil.finish(LeaveApprovalActivity.this);
	}

}
