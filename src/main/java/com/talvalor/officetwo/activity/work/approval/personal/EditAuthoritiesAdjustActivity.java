/*
 * Screen for editing or deleting an existing job-transfer application. onCreate fills the form
 * from Intent extras: the application id, the old and new department and position names and ids,
 * the salary and the description. It then calls load() to fetch and show the approvers. Picker
 * screens opened with request codes 400–403 send back a "key" id and a "val" name, and
 * onActivityResult stores these in the fields that loadData() later posts. The title-bar action
 * checks the form and posts an edit, while the delete button asks for confirmation and posts a
 * deletion; either request finishes the screen when the server reports success.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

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

public class EditAuthoritiesAdjustActivity extends BaseActivity implements
		OnClickListener {
	private TextView tv_approval, tv_old_depart, tv_old_pos, title;
	private TextView tv_right;
	private TextView tv_new_depart, tv_new_pos;
	private TextView warning;
	private EditText et_salary, et_reason;
	private Button btn_delete;
	private LinearLayout ly_goback;

	/**
	 * Comma-joined approver names built in load(); for names A, B and C it becomes "A,B,C".
	 */
	String appraval_per = "";

	/**
	 * Server id of the application being edited; edit and delete requests both send it as "id".
	 */
	String id = "";
	String description = "";
	String salary = "";

	/**
	 * Replaced wholesale by the parsed "result" array in load(); it is only read there.
	 */
	List<ApprovalPerBean> mList = new ArrayList<ApprovalPerBean>();

	/**
	 * Names are shown and checked before submitting, while ids are what gets posted. All are
	 * overwritten by Intent extras in onCreate and later by picker results.
	 */
	private String old_dept_name = "";
	private String old_pos_name = "";
	private String old_dept_id = "";
	private String old_pos_id = "";
	private String new_dept_name = "";
	private String new_pos_name = "";
	private String new_dept_id = "";
	private String new_pos_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorities_apply);
		// Extra keys are fixed here and must match whatever starts this screen; an extra that is
		// absent leaves the field null rather than "".
		id = getIntent().getStringExtra("id");
		old_dept_name = getIntent().getStringExtra("d_name");
		old_pos_name = getIntent().getStringExtra("p_name");
		old_dept_id = getIntent().getStringExtra("old_dept_id");
		old_pos_id = getIntent().getStringExtra("old_pos_id");
		new_dept_name = getIntent().getStringExtra("a_d_name");
		new_pos_name = getIntent().getStringExtra("a_p_name");
		new_dept_id = getIntent().getStringExtra("new_dept_id");
		new_pos_id = getIntent().getStringExtra("new_pos_id");

		description = getIntent().getStringExtra("description");
		salary = getIntent().getStringExtra("salary");

		// initView must run before load(), because load's callback writes to tv_approval and
		// warning.
		initView();
		load();
	}

	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("编辑岗位调动申请");
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("完成");

		warning = (TextView) findViewById(R.id.warning);
		tv_approval = (TextView) findViewById(R.id.tv_approval);
		tv_old_depart = (TextView) findViewById(R.id.tv_old_depart);
		tv_old_pos = (TextView) findViewById(R.id.tv_old_pos);
		tv_new_depart = (TextView) findViewById(R.id.tv_new_depart);
		tv_new_pos = (TextView) findViewById(R.id.tv_new_pos);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setVisibility(View.VISIBLE);
		et_salary = (EditText) findViewById(R.id.et_salary);
		et_reason = (EditText) findViewById(R.id.et_reason);

		// Restricts the salary field to a numeric keyboard.
		et_salary.setInputType(InputType.TYPE_CLASS_NUMBER);

		tv_old_depart.setText(old_dept_name);
		tv_old_pos.setText(old_pos_name);
		tv_new_depart.setText(new_dept_name);
		tv_new_pos.setText(new_pos_name);
		et_salary.setText(salary);
		et_reason.setText(description);

		// Every clickable view is routed to onClick through this activity, which switches on the
		// view id.
		ly_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		tv_old_depart.setOnClickListener(this);
		tv_old_pos.setOnClickListener(this);
		tv_new_depart.setOnClickListener(this);
		tv_new_pos.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	public void onClick(View v) {
		// A fresh Intent for each click; only the picker cases actually use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_old_depart:
			intent.setClass(EditAuthoritiesAdjustActivity.this,
					DepartmentListActivity.class);
			startActivityForResult(intent, 400);
			break;
		case R.id.tv_old_pos:
			// Position lists are tied to a department, so the old department id goes to the picker
			// as "id". While it is still "" a toast is shown and no picker opens.
			if ("".equals(old_dept_id)) {
				toast("请选择原部门");
				return;
			} else {
				intent.putExtra("id", old_dept_id);
				intent.setClass(EditAuthoritiesAdjustActivity.this,
						PositionListActivity.class);
				startActivityForResult(intent, 401);
			}
			break;
		case R.id.tv_new_depart:
			intent.setClass(EditAuthoritiesAdjustActivity.this,
					DepartmentListActivity.class);
			startActivityForResult(intent, 402);
			break;
		case R.id.tv_new_pos:
			if ("".equals(new_dept_id)) {
				toast("请选择新部门");
				return;
			} else {
				intent.putExtra("id", new_dept_id);
				intent.setClass(EditAuthoritiesAdjustActivity.this,
						PositionListActivity.class);
				startActivityForResult(intent, 403);
			}
			break;
		case R.id.btn_delete:
			dialogDelete();
			break;
		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// Checks run in this order and the first empty value shows its toast and stops. The
			// approver text is empty when load() found no approvers or did not succeed, so
			// submitting is blocked in that case. Names are checked rather than ids.
			if ("".equals(tv_approval.getText().toString().trim())) {
				toast("请管理员设置审批权限");
				return;
			}
			if ("".equals(old_dept_name)) {
				toast("请选择原部门");
				return;
			}
			if ("".equals(old_pos_name)) {
				toast("请选择原职位");
				return;
			}
			if ("".equals(new_dept_name)) {
				toast("请选择新部门");
				return;
			}
			if ("".equals(new_pos_name)) {
				toast("请选择新职位");
				return;
			}
			if ("".equals(et_salary.getText().toString().trim())) {
				toast("请输入要求薪资");
				return;
			}
			if ("".equals(et_reason.getText().toString().trim())) {
				toast("请输入申请内容");
				return;
			}
			// Only reached when every check above has passed.
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker is ignored, so the earlier selection and label stay as they were.
		if (resultCode == RESULT_OK) {
			// 400/401: old department/position, 402/403: new department/position
			switch (requestCode) {
			case 400:
				if (data != null) {
					// The picker returns the display name under "val" and the id under "key". Both
					// are stored, and the label is updated to match.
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
			}
		}
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// GET request for the approvers of this company's requests of type "2", sent with the
		// stored user and company ids.
		String url = "http://app.backend.example/apis/examine/examine-users";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "2");

		// Modal progress dialog, dismissed first thing in both the success and failure callbacks.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// The "result" JSON array is parsed straight into ApprovalPerBean objects.
						mList = JSON.parseArray(obj.getString("result"),
								ApprovalPerBean.class);
						// An empty list shows the warning and leaves tv_approval blank, which
						// makes the submit check fail.
						if (mList.size() != 0) {
							appraval_per = mList.get(0).getName();
							for (int i = 1; i < mList.size(); i++) {
								appraval_per = appraval_per + ","
										+ mList.get(i).getName();
							}
							tv_approval.setText(appraval_per);
							warning.setVisibility(View.GONE);
						} else {
							warning.setVisibility(View.VISIBLE);
						}
					} else {
						JsonUtil.toastWrongMsg(EditAuthoritiesAdjustActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				try {
					// Expects an error body that is JSON with a "message" string. If the body
					// cannot be parsed, the exception is caught and logged and no toast is shown.
					JSONObject obj = new JSONObject(new String(arg2));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 退出编辑
	 */
	private void dialog() {
		// Confirmation before leaving: the left button just closes the dialog, and the right one
		// finishes the activity without sending any edits.
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new OnClickListener() {
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				EditAuthoritiesAdjustActivity.this.finish();
				dialog.cancel();
			}
		});
	}

	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Posts the ids chosen so far, not the names. Salary and description are read from the
		// text fields when this runs and are trimmed, matching the checks in onClick.
		String url = "http://app.backend.example/apis/move-job-apply/edit-apply";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		params.put("department", old_dept_id);
		params.put("position", old_pos_id);
		params.put("apply_department", new_dept_id);
		params.put("apply_position", new_pos_id);
		params.put("request_salary", et_salary.getText().toString().trim());
		params.put("description", et_reason.getText().toString().trim());

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// On success the activity finishes without setting a result, so the screen
						// that launched it gets no data back.
						EditAuthoritiesAdjustActivity.this.finish();
					} else {
						JsonUtil.toastWrongMsg(EditAuthoritiesAdjustActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Unlike the other failure handlers, an unparseable error body here also shows
					// a toast asking the user to check the network.
					toast("请检查网络");
				}
			}
		});
	}

	/**
	 * 删除
	 */
	private void dialogDelete() {
		// Same dialog layout as the exit prompt. The right button starts the asynchronous deletion
		// and closes the dialog right away, before the server replies.
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定删除吗");

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new OnClickListener() {
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				deleteData();
				dialog.cancel();
			}
		});
	}

	/**
	 * Deletion needs only the application id along with the stored user and company ids.
	 */
	private void deleteData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.backend.example/apis/move-job-apply/delete-apply";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// The screen closes only once the server confirms; otherwise the server's
						// error message is shown and the form stays open.
						EditAuthoritiesAdjustActivity.this.finish();
					} else {
						JsonUtil.toastWrongMsg(EditAuthoritiesAdjustActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
