/*
 * Loads an existing billing application by the id passed in the launching intent, fills the edit
 * form with it, and lets the user change, submit or delete it. onCreate binds views, wires clicks,
 * then fires two independent GET requests: one fills the form through setData and one lists the
 * approvers shown as report objects. Picker screens for bill type and bank return through
 * onActivityResult, which updates the ids held in typeID and bankID. submit and del send the
 * edited or deleted bill to the server and close the screen with RESULT_OK only when the server
 * reports success. Leaving by back button or title bar always goes through a confirmation dialog.
 */
package com.talvalor.officetwo.activity.work.money_apply;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑开票申请
 *
 */
public class UpdataBillingApplyActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Title-bar views (ll_goback, tv_right, tv_title) are assigned in doTitle, the rest in
	 * initView; all must be bound before initEvent attaches listeners.
	 */
	private LinearLayout ll_goback, ll_type, ll_createBank;
	private EditText et_top, et_money, et_personNum, et_bankAddr, et_bankNum,
			et_compAddr, et_compPhone, et_note;
	private TextView tv_title, tv_right, tv_reportObject, tv_type,
			tv_createBank;
	private Button btn_del;

	/**
	 * billID identifies the bill being edited and is sent to every bill request; typeID and bankID
	 * hold the server ids behind the type and bank labels, set from the loaded bill or from the
	 * picker screens, and both must be non-empty to submit.
	 */
	String billID = "", typeID = "", bankID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_billing_apply);

		// getStringExtra returns null when the extra is absent, replacing the empty-string
		// default.
		billID = getIntent().getStringExtra("billID");

		// initView must run before initEvent, which calls setOnClickListener on the fields it
		// assigns; swapping them would throw a NullPointerException.
		initView();
		initEvent();
		load();
		loadReceiverPerson();

	}

	private void initView() {
		doTitle();
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_createBank = (LinearLayout) findViewById(R.id.ll_createBank);

		tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_createBank = (TextView) findViewById(R.id.tv_createBank);

		et_top = (EditText) findViewById(R.id.et_top);
		et_money = (EditText) findViewById(R.id.et_money);
		et_personNum = (EditText) findViewById(R.id.et_personNum);
		et_bankAddr = (EditText) findViewById(R.id.et_bankAddr);
		et_bankNum = (EditText) findViewById(R.id.et_bankNum);
		et_compAddr = (EditText) findViewById(R.id.et_compAddr);
		et_compPhone = (EditText) findViewById(R.id.et_compPhone);
		et_note = (EditText) findViewById(R.id.et_note);

		btn_del = (Button) findViewById(R.id.btn_del);
		// The add layout is reused, so the delete button is shown here because this screen edits
		// an existing bill.
		btn_del.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		ll_createBank.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑开票申请");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches the approvers and shows their names joined by commas; submit later refuses to send
	 * while this label is still empty.
	 */
	private void loadReceiverPerson() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.office.example/apis/examine/examine-users";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "1");

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					List<ApprovalPerBean> mList = JSON
							.parseArray(new JSONObject(new String(arg2))
									.getString("result"), ApprovalPerBean.class);
					// With no approvers a reminder view is shown and the label stays empty, so
					// submit stops at its first check.
					if (mList.size() == 0){
						findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
					}else {
						String person = mList.get(0).getName();
						// Names are appended after the first with a comma, e.g. approvers A, B and
						// C give "A,B,C"; a single approver gives just "A".
						if (mList.size() > 1) {
							for (int i = 1; i < mList.size(); i++) {
								person = person + "," + mList.get(i).getName();
							}
						}
						tv_reportObject.setText(person);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable arg3) {
				toast("请检查网络");
			}
		});
	}

	/**
	 * Requests the bill detail and hands the parsed response to setData; the progress dialog is
	 * dismissed on both success and failure so it never stays open.
	 */
	private void load() {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.office.example/apis/bill/bill-detail";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("bill_id",billID);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// Only a response JsonUtil.isSuccess accepts fills the form; otherwise the
					// message is passed to JsonUtil.toastWrongMsg and the fields keep their layout
					// defaults.
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(UpdataBillingApplyActivity.this,obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	/**
	 * Copies the bill in the response's "result" object into the form; org.json getString throws
	 * when a key is missing, so fields after the first missing key stay unset and the exception
	 * surfaces in load's catch.
	 */
	private void setData(JSONObject obj) throws Exception {
		JSONObject o = new JSONObject(obj.getString("result"));

		// The type and bank ids are kept separately from their display names because submit sends
		// the ids, not the labels.
		typeID = o.getString("bill_type");
		tv_type.setText(o.getString("bill_type_name"));
		et_note.setText(o.getString("remark"));
		et_money.setText(o.getString("bill_money"));
		et_top.setText(o.getString("bill_header"));

		et_personNum.setText(o.getString("tax_number"));
		tv_createBank.setText(o.getString("bank_account_name"));
		bankID = o.getString("bank_account");
		et_bankAddr.setText(o.getString("bank_address"));

		et_bankNum.setText(o.getString("bank_number"));
		et_compAddr.setText(o.getString("company_address"));
		et_compPhone.setText(o.getString("company_mobile"));

	}

	/**
	 * Checks required inputs in a fixed order and shows only the first failing message, e.g. an
	 * empty header with an empty amount toasts only the header message; tax number, addresses,
	 * phone and remark may be empty.
	 */
	private void submit() throws Exception {

		String  receiverPerson = tv_reportObject.getText().toString().trim();
		String bill_header = et_top.getText().toString().trim();
		String bill_money = et_money.getText().toString().trim();
		String tax_number = et_personNum.getText().toString().trim();
		String bank_address = et_bankAddr.getText().toString().trim();
		String bank_number = et_bankNum.getText().toString().trim();
		String company_address = et_compAddr.getText().toString().trim();
		String company_mobile = et_compPhone.getText().toString().trim();
		String remark = et_note.getText().toString().trim();

		// An empty approver label means loadReceiverPerson found no approver or has not finished,
		// so the message asks for approval rights to be set up rather than for user input.
		if (TextUtils.isEmpty(receiverPerson)){
			toast("请管理员设置财务审批权限");
		}else if (TextUtils.isEmpty(bill_header)){
			toast("请填写发票抬头");
		}else if (TextUtils.isEmpty(bill_money)){
			toast("请填写开票金额");
		}else if (TextUtils.isEmpty(typeID)){
			toast("请选择发票类型");
		} else if (TextUtils.isEmpty(bankID)){
			toast("请选择开户行");
		} else if (TextUtils.isEmpty(bank_number)){
			toast("请填写银行账号");
		} else {

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "https://app.office.example/apis/bill/edit-bill";

			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());

			// bill_id tells the server which existing bill to overwrite; the other values are the
			// trimmed form contents and the stored type and bank ids.
			params.put("bill_id",billID);
			params.put("bill_header",bill_header);
			params.put("bill_money",bill_money);
			params.put("bill_type",typeID);

			params.put("tax_number",tax_number);
			params.put("bank_account",bankID);
			params.put("bank_address",bank_address);
			params.put("bank_number",bank_number);
			params.put("company_address",company_address);
			params.put("company_mobile",company_mobile);
			params.put("remark",remark);

			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						// The response message is handed to JsonUtil.toastWrongMsg before the
						// success check, so it is processed on both outcomes.
						JsonUtil.toastWrongMsg(UpdataBillingApplyActivity.this,obj);
						if (JsonUtil.isSuccess(obj)) {
							// RESULT_OK is returned to the launching activity only on server
							// success; on failure the screen stays open with the user's edits.
							UpdataBillingApplyActivity.this.setResult(RESULT_OK);
							UpdataBillingApplyActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
									  Throwable arg3) {
					dlg.dismiss();
					toast("请检查网络");
				}
			});

		}
	}

	/**
	 * Deletes the bill by id with a GET request and, like submit, closes with RESULT_OK only when
	 * the server reports success.
	 */
	private void del() {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.office.example/apis/bill/delete-bill";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());

		params.put("bill_id",billID);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					JsonUtil.toastWrongMsg(UpdataBillingApplyActivity.this,obj);
					if (JsonUtil.isSuccess(obj)) {
						UpdataBillingApplyActivity.this.setResult(RESULT_OK);
						UpdataBillingApplyActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	/**
	 * Shows a confirmation dialog: type 1 confirms leaving without saving, type 2 confirms
	 * deletion; the left button just cancels and any other type leaves the title at its layout
	 * default and the right button inert.
	 */
	private void dialog(final int type) {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		if (1 == type){
			tv_title.setText(R.string.determine_edit);
		}else if (2 == type){
			tv_title.setText(R.string.determine_delete);
		}
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 == type){
					// Confirming type 1 finishes the activity without setting a result, so no
					// edits are sent.
					finish();
					dialog.cancel();
				}else if (2 == type){
					// del only starts the request; the activity closes later in del's success
					// callback, not here.
					del();
					dialog.cancel();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as backing out of a picker, leave the current type
		// and bank unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Request code 200 comes from the bill type picker and 201 from the bank picker,
				// matching the codes used in onClick; each returns the id under "key" and the
				// label under "val".
				case 200:
					if (data != null) {
						typeID = data.getExtras().getString("key");
						tv_type.setText(data.getExtras().getString("val"));
					}
					break;
				case 201:
					if (data != null) {
						bankID = data.getExtras().getString("key");
						tv_createBank.setText(data.getExtras().getString("val"));
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is created per click and only used by the two picker branches, which set its
		// target class before starting.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.btn_del:
				dialog(2);
				break;
			case R.id.ll_type:
				intent.setClass(this, SelectBillingTypeActivity.class);
				startActivityForResult(intent, 200);
				break;
			case R.id.ll_createBank:
				intent.setClass(this, SelectBankActivity.class);
				startActivityForResult(intent, 201);
				break;
			case R.id.titlebar_left_ll:
				dialog(1);
				break;
			case R.id.titlebar_right_Txt:
				// submit declares Exception, so anything it throws is caught and printed here
				// instead of crashing the click handler.
				try {
					submit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * The back key shows the same leave confirmation as the title-bar back button;
	 * super.onBackPressed is not called, so the screen closes only when the dialog is confirmed.
	 */
	@Override
	public void onBackPressed() {
		dialog(1);
	}
}
