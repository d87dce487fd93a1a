/*
 * Lets the user edit or delete an existing recruitment application whose fields, id and department
 * id arrive as intent extras and prefill the form. On creation it fetches the company's approvers
 * and shows their names, or a warning if there are none. Picking a department goes through a
 * second screen and comes back under request code 600, replacing depart_id. The done button
 * validates the form, then posts the edit. The delete button confirms, then posts a delete. A
 * successful edit or delete closes the screen. The shared fields id and depart_id carry the
 * application's identity between these steps.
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

public class EditRecruitementApplyActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout ly_goback;
	private TextView title, tv_right, tv_apply_depart;
	private EditText et_reason, et_reason_02, et_pernum, tv_apply_pos, et_salary;
	private TextView warning, tv_approval;
	private Button btn_delete;
	/**
	 * Comma-joined approver names, built only by load() and shown in tv_approval.
	 */
	String appraval_per = "";
	/**
	 * Replaced wholesale by the parsed "result" array each time load() succeeds.
	 */
	List<ApprovalPerBean> mList = new ArrayList<ApprovalPerBean>();
	/**
	 * depart_id starts as the "dept_id" extra and is overwritten by the department picker; it is
	 * the department value sent by loadData(). id names the application for both edit and delete.
	 */
	String departname = "", depart_id = "", id = "", pos_name = "", pos_id = "";
	String d_name = "", p_name = "", numbers = "", description = "", salary = "", description_01 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecruitment_apply);
		// getStringExtra returns null for a missing extra, so these fields can hold null instead
		// of their empty initial values.
		depart_id = getIntent().getStringExtra("dept_id");
		d_name = getIntent().getStringExtra("d_name");
		p_name = getIntent().getStringExtra("p_name");
		numbers = getIntent().getStringExtra("numbers");

		description = getIntent().getStringExtra("description");
		salary = getIntent().getStringExtra("salary");
		pos_id = getIntent().getStringExtra("pos_id");
		id = getIntent().getStringExtra("id");
		description_01 = getIntent().getStringExtra("description_01");
		// initView() has to run first: load()'s callback writes into tv_approval and warning,
		// which are only looked up there.
		initView();
		load();
	}

	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("编辑招聘申请");
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("完成");
		tv_apply_depart = (TextView) findViewById(R.id.tv_apply_depart);
		tv_apply_pos = (EditText) findViewById(R.id.tv_apply_pos);
		et_pernum = (EditText) findViewById(R.id.et_pernum);
		// Restricts the keyboard to digits for the head count; et_salary gets the same restriction
		// below.
		et_pernum.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_salary = (EditText) findViewById(R.id.et_salary);

		tv_apply_depart.setText(d_name);
		tv_apply_pos.setText(p_name);
		et_pernum.setText(numbers);
		et_salary.setText(salary);
		et_salary.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_reason = (EditText) findViewById(R.id.et_reason);
		et_reason_02 = (EditText) findViewById(R.id.et_reason_02);
		et_reason.setText(description);
		et_reason_02.setText(description_01);
		warning = (TextView) findViewById(R.id.warning);
		tv_approval = (TextView) findViewById(R.id.tv_approval);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setVisibility(View.VISIBLE);

		ly_goback.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		// Only the department is picked from a list; the position is typed directly into
		// tv_apply_pos.
		tv_apply_depart.setOnClickListener(this);

	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "2");
		// Blocks the screen until one of the two callbacks dismisses it; both dismiss it before
		// parsing anything.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						mList = JSON.parseArray(obj.getString("result"),
								ApprovalPerBean.class);

						// An empty list leaves tv_approval's text unchanged and shows the warning
						// instead.
						if (mList.size() != 0) {
							// The first name seeds the string and each later name is prefixed with
							// a comma, so names A, B, C give "A,B,C" with no trailing comma.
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
						JsonUtil.toastWrongMsg(EditRecruitementApplyActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				JSONObject jsonObject;
				try {
					// If the body is null or lacks "message", the exception is caught and only
					// logged, so a network failure here shows nothing.
					jsonObject = new JSONObject(new String(responseBody));
					String msg = jsonObject.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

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
				// Confirming exit closes the screen without sending anything, so unsaved edits are
				// dropped.
				finish();
				dialog.cancel();
			}
		});
	}

	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/job-fair-apply/edit-apply";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("id", id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("department", depart_id);
		// The position is sent as the typed text, trimmed like every other field.
		params.put("position", tv_apply_pos.getText().toString().trim());
		params.put("numbers", et_pernum.getText().toString().trim());
		params.put("salary", et_salary.getText().toString().trim());
		params.put("description", et_reason.getText().toString().trim());
		// The second text box is sent under the "duty" key, while the first goes as "description".
		params.put("duty", et_reason_02.getText().toString().trim());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// On success the screen closes without setting a result for the caller.
						finish();
					} else {
						JsonUtil.toastWrongMsg(EditRecruitementApplyActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(new String(responseBody));
					String msg = jsonObject.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Unlike load() and deleteData(), an unreadable failure body here also shows a
					// network toast.
					toast("请检查网络");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// result of the department picker
		case 600:
			// Backing out of the picker gives null data, which leaves the previous department in
			// place.
			if (data != null) {
				departname = data.getStringExtra("val");
				depart_id = data.getStringExtra("key");
				tv_apply_depart.setText(departname);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Created on every click but only used by the department case.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_delete:
			dialogDelete();
			break;
		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.titlebar_right_Txt:

			// Checks run in order and the first empty field shows its toast and stops. loadData()
			// runs only when every check passes. The approver line must be non-empty, and only
			// load() fills it in.
			if ("".equals(tv_approval.getText().toString().trim())) {
				toast("请管理员设置审批权限");
			} else if ("".equals(et_reason.getText().toString().trim())) {
				toast("请输入申请内容");
			} else if ("".equals(depart_id)) {
				toast("请选择部门");
			} else if ("".equals(tv_apply_pos.getText().toString().trim())) {
				toast("请输入岗位");
			} else if ("".equals(et_pernum.getText().toString().trim())) {
				toast("请填写人数");
			} else if ("".equals(et_salary.getText().toString().trim())) {
				toast("请填写工资标准");
			} else if ("".equals(et_reason.getText().toString().trim())) {
				toast("请填写岗位描述");
			} else {
				loadData();
			}
			break;
		case R.id.tv_apply_depart:
			intent.setClass(this, DepartmentListActivity.class);
			// The result is handled in onActivityResult under the same code, 600.
			startActivityForResult(intent, 600);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends only the user, company and application id; a successful response closes the screen.
	 */
	private void deleteData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/job-fair-apply/delete-apply";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(responseBody));
					// A server-side rejection is shown through JsonUtil.toastWrongMsg and the
					// screen stays open.
					if (JsonUtil.isSuccess(obj)) {
						finish();
					} else {
						JsonUtil.toastWrongMsg(EditRecruitementApplyActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(new String(responseBody));
					String msg = jsonObject.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Uses the same dialog layout as dialog(): the left button dismisses and the right button
	 * confirms.
	 */
	private void dialogDelete() {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定删除吗");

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
				// deleteData() only starts an asynchronous request, so the dialog is cancelled
				// immediately while its own progress dialog takes over.
				deleteData();
				dialog.cancel();
			}
		});
	}
}
