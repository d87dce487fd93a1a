/*
 * Builds and sends a request to move the current user from one department and position to another.
 * On creation it fetches the approvers for type 2 and shows their names joined by commas, or shows
 * a warning when there are none. Four pickers open list screens for a result; each returned name
 * and id is stored in fields and shown. A position can only be picked after its department,
 * because the department id is passed to the position list. The title-bar right text checks every
 * input in order and posts the form, and a successful reply closes the screen.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CreateAuthorAdjustApplyActivity extends BaseActivity implements OnClickListener {
	private TextView title, tv_right, tv_approval, warning;
	private EditText et_salary, et_reason;
	private LinearLayout ly_goback;
	private TextView tv_old_depart, tv_old_pos, tv_new_depart, tv_new_pos;

	/**
	 * appraval_per holds the approver names joined by commas. mList holds the approvers parsed
	 * from the last successful fetch.
	 */
	String appraval_per = "";
	List<ApprovalPerBean> mList = new ArrayList<>();

	/**
	 * The old department and position chosen by the user. Names are shown and checked before
	 * submitting, and ids are sent. An empty string means not chosen yet.
	 */
	private String old_dept_name = "";
	private String old_pos_name = "";
	private String old_dept_id = "";
	private String old_pos_id = "";

	/**
	 * The target department and position, set and used the same way as the old ones above.
	 */
	private String new_dept_name = "";
	private String new_pos_name = "";
	private String new_dept_id = "";
	private String new_pos_id = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorities_apply);
		initView();
		// load runs after initView because its callback writes into tv_approval and warning, which
		// must already be bound.
		load();
	}

	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("新建岗位调整申请");
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("完成");
		warning = (TextView) findViewById(R.id.warning);
		tv_approval = (TextView) findViewById(R.id.tv_approval);
		tv_old_depart = (TextView) findViewById(R.id.tv_old_depart);
		tv_old_pos = (TextView) findViewById(R.id.tv_old_pos);
		tv_new_depart = (TextView) findViewById(R.id.tv_new_depart);
		tv_new_pos = (TextView) findViewById(R.id.tv_new_pos);
		et_salary = (EditText) findViewById(R.id.et_salary);
		// The numeric input type makes the keyboard offer digits for the requested salary, but the
		// value is still sent as text.
		et_salary.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_reason = (EditText) findViewById(R.id.et_reason);
		ly_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_old_depart.setOnClickListener(this);
		tv_old_pos.setOnClickListener(this);
		tv_new_depart.setOnClickListener(this);
		tv_new_pos.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by all branches, and only the picker branches fill and launch it.
		Intent intent = new Intent();
		switch (v.getId()) {
		// Request codes pair with onActivityResult: 400 is the old department, 401 the old
		// position, 402 the new department and 403 the new position.
		case R.id.tv_old_depart:
			intent.setClass(this, DepartmentListActivity.class);
			startActivityForResult(intent, 400);
			break;
		case R.id.tv_old_pos:
			// The position list is given the department id as its "id" extra. With no department
			// chosen, a toast is shown and nothing is launched.
			if ("".equals(old_dept_id)) {
				toast("请选择原部门");
				break;
			}
			intent.putExtra("id", old_dept_id);
			intent.setClass(this, PositionListActivity.class);
			startActivityForResult(intent, 401);
			break;
		case R.id.tv_new_depart:
			intent.setClass(this, DepartmentListActivity.class);
			startActivityForResult(intent, 402);
			break;
		case R.id.tv_new_pos:
			if ("".equals(new_dept_id)) {
				toast("请选择新部门");
				break;
			}
			intent.putExtra("id", new_dept_id);
			intent.setClass(this, PositionListActivity.class);
			startActivityForResult(intent, 403);
			break;
		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// Checks run top to bottom and stop at the first failure with a toast. The approver
			// text stays empty when load found no approvers or failed, so submitting is blocked
			// until approvers exist. Selections are checked by name, since name and id are always
			// set together.
			if ("".equals(tv_approval.getText().toString().trim())) {
				toast("请管理员设置审批权限");
				break;
			}
			if ("".equals(old_dept_name)) {
				toast("请选择原部门");
				break;
			}
			if ("".equals(old_pos_name)) {
				toast("请选择原职位");
				break;
			}
			if ("".equals(new_dept_name)) {
				toast("请选择新部门");
				break;
			}
			if ("".equals(new_pos_name)) {
				toast("请选择新职位");
				break;
			}
			if ("".equals(et_salary.getText().toString().trim())) {
				toast("请输入要求薪资");
				break;
			}
			if ("".equals(et_reason.getText().toString().trim())) {
				toast("请输入申请内容");
				break;
			}
			loadData();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a null data intent leaves the earlier selection as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 400:
				if (data != null) {
					// Pickers return the display name under "val" and the id under "key".
					old_dept_name = data.getStringExtra("val");
					old_dept_id = data.getStringExtra("key");
					tv_old_depart.setText(old_dept_name);
				}
				break;
			case 401:
				if (data != null) {
					old_pos_name = data.getStringExtra("val");
					old_pos_id = data.getStringExtra("key");
					tv_old_pos.setText(old_pos_name);
				}
				break;
			case 402:
				if (data != null) {
					new_dept_name = data.getStringExtra("val");
					new_dept_id = data.getStringExtra("key");
					tv_new_depart.setText(new_dept_name);
				}
				break;
			case 403:
				if (data != null) {
					new_pos_name = data.getStringExtra("val");
					new_pos_id = data.getStringExtra("key");
					tv_new_pos.setText(new_pos_name);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取审批人
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// Type "2" picks the approver set for this form, the same value the departure form uses.
		params.put("type", "2");
		// The progress dialog is dismissed first in both callbacks, so it closes even when parsing
		// fails.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						mList = JSON.parseArray(obj.getString("result"), ApprovalPerBean.class);
						// For approvers named A, B and C the text becomes "A,B,C". An empty list
						// shows the warning and leaves tv_approval empty, which makes submitting
						// fail its first check.
						if (mList.size() != 0) {
							appraval_per = mList.get(0).getName();
							for (int i = 1; i < mList.size(); i++) {
								appraval_per += "," + mList.get(i).getName();
							}
							tv_approval.setText(appraval_per);
							warning.setVisibility(View.GONE);
						} else {
							warning.setVisibility(View.VISIBLE);
						}
					} else {
						JsonUtil.toastWrongMsg(CreateAuthorAdjustApplyActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// On failure the body is read for a "message" to toast. If it can't be parsed,
					// only the log records it.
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
	 * Confirmation before leaving: the left button only closes the dialog, and the right button
	 * finishes the activity and then closes the dialog.
	 */
	private void dialog() {

		View view = View.inflate(this, R.layout.dialog_del, null);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.cancel();
			}
		});
	}

	/**
	 * 提交
	 */
	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/move-job-apply/add-apply";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// Ids, not names, are sent: department and position are the current ones, and the apply_
		// fields are the requested ones. Salary and description are sent trimmed.
		params.put("department", old_dept_id);
		params.put("position", old_pos_id);
		params.put("apply_department", new_dept_id);
		params.put("apply_position", new_pos_id);
		params.put("request_salary", et_salary.getText().toString().trim());
		params.put("description", et_reason.getText().toString().trim());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// The screen closes only on success. Otherwise it stays open with the
						// inputs kept, so the user can submit again.
						finish();
					} else {
						JsonUtil.toastWrongMsg(CreateAuthorAdjustApplyActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// When the failure body has no readable message, a network-check toast is
					// shown instead.
					toast("请检查网络");
				}
			}
		});
	}
}
