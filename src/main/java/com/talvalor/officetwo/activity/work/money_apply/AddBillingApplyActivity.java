/*
 * Builds and submits an invoice application form. onCreate binds the views, then asks the server
 * for the finance approvers and shows their names. The invoice type and the opening bank are
 * picked on separate screens. Their results come back through onActivityResult into typeID and
 * bankID. Tapping the title-bar right text runs submit, which validates the fields, posts them,
 * and closes with RESULT_OK once the server reports success. Both the title-bar back and the
 * system back key go through a confirmation dialog before finishing.
 */
package com.talvalor.officetwo.activity.work.money_apply;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddBillingApplyActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout ll_goback, ll_type, ll_createBank;
	private TextView tv_title;
	private TextView tv_right;
	private TextView tv_reportObject, tv_type, tv_createBank;
	private EditText et_top, et_money, et_personNum, et_bankAddr, et_bankNum,
			et_compAddr, et_compPhone, et_note;
	/**
	 * These hold the selected invoice type id and bank id, and empty means nothing has been picked
	 * yet. Only onActivityResult fills them, from the "key" extra, and submit refuses to post
	 * while either is empty.
	 */
	String typeID = "", bankID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_billing_apply);
		// initView must run before initEvent because initEvent registers listeners on ll_goback
		// and tv_right, which doTitle assigns. Reversing the order would call setOnClickListener
		// on null fields.
		initView();
		initEvent();
		// The approver request is asynchronous, so the form is usable before it returns. submit
		// still refuses while tv_reportObject is empty.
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
	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		ll_createBank.setOnClickListener(this);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新建开票申请");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
	}

	/******获取审批人员*******/
	private void loadReceiverPerson() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workplace.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "1");

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					List<ApprovalPerBean> mList;
					// The body is a JSON object whose "result" field holds an array of approvers.
					// Any parse failure lands in the catch below and leaves the approver line
					// blank.
					JSONObject jo = new JSONObject(new String(arg2));
					mList = JSON.parseArray(jo.getString("result"),
							ApprovalPerBean.class);
					// An empty list shows the tv_remind hint and leaves tv_reportObject blank, so
					// a later submit stops at its first check.
					if (mList.size() == 0)
						findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
					else {
						// Names are joined with commas starting from the first: approvers A, B and
						// C become "A,B,C", and a single approver gives just "A".
						String person = mList.get(0).getName();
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

	private void submit() throws Exception {
		String receiverPerson = tv_reportObject.getText().toString().trim();
		String bill_header = et_top.getText().toString().trim();
		String bill_money = et_money.getText().toString().trim();
		String tax_number = et_personNum.getText().toString().trim();
		String bank_address = et_bankAddr.getText().toString().trim();
		String bank_number = et_bankNum.getText().toString().trim();
		String company_address = et_compAddr.getText().toString().trim();
		String company_mobile = et_compPhone.getText().toString().trim();
		String remark = et_note.getText().toString().trim();

		// Checks run in this order and only the first failure is toasted, so one tap reports one
		// missing item. The tax number, bank address, company address, phone and note are not
		// checked and may be posted empty.
		if (TextUtils.isEmpty(receiverPerson)) {
			toast("请管理员设置财务审批权限");
		} else if (TextUtils.isEmpty(bill_header)) {
			toast("请填写发票抬头");
		} else if (TextUtils.isEmpty(bill_money)) {
			toast("请填写开票金额");
		} else if (TextUtils.isEmpty(typeID)) {
			toast("请选择发票类型");
		} else if (TextUtils.isEmpty(bankID)) {
			toast("请选择开户行");
		} else if (TextUtils.isEmpty(bank_number)) {
			toast("请填写银行账号");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://app.workplace.example/apis/bill/add-bill";
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("bill_header", bill_header);
			params.put("bill_money", bill_money);
			params.put("bill_type", typeID);
			params.put("tax_number", tax_number);
			// The bank picked in SelectBankActivity is sent as bank_account, separately from the
			// typed bank_number.
			params.put("bank_account", bankID);
			params.put("bank_address", bank_address);
			params.put("bank_number", bank_number);
			params.put("company_address", company_address);
			params.put("company_mobile", company_mobile);
			params.put("remark", remark);
			// Both callbacks dismiss this dialog before doing anything else, so a malformed
			// response cannot leave it showing.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						// The parsed response goes to JsonUtil.toastWrongMsg first. The screen
						// returns RESULT_OK to its caller and closes only when JsonUtil.isSuccess
						// accepts it; otherwise the form stays open with its input intact.
						JsonUtil.toastWrongMsg(AddBillingApplyActivity.this,
								obj);
						if (JsonUtil.isSuccess(obj)) {
							AddBillingApplyActivity.this.setResult(RESULT_OK);
							finish();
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

	// 定制一个dialog方法，供“删除”、“返回按钮事件”调用
	// type为1时，表示从“返回按钮事件”调用，为2时表示“删除”
	private void dialog(final int type) {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final Button tv_left = (Button) view.findViewById(R.id.tv_left);
		final Button tv_right = (Button) view.findViewById(R.id.tv_right);
		// Both back paths pass type 1. Type 2 shows a different title, and its confirm button only
		// closes the dialog.
		if (1 == type) {
			tv_title.setText(R.string.determine_edit);
		} else if (2 == type) {
			tv_title.setText(R.string.determine_delete);
		}
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirming type 1 finishes the activity and discards the form, while the left
				// button just closes the dialog and keeps the user editing.
				if (1 == type) {
					finish();
					dialog.cancel();
				} else if (2 == type) {
					dialog.cancel();
				}

			}
		});
	}

	// 获取选择页面回传过来的值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, such as backing out of a picker, leaves the earlier
		// choice unchanged. Request codes 200 and 201 match the ones used in onClick.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				if (data != null) {
					// The "key" extra is the id that gets posted, and "val" is the label shown on
					// screen.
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
		// One Intent serves both pickers; only its target class differs.
		Intent intent = new Intent();
		switch (v.getId()) {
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
			// Because submit is declared to throw, any exception is caught and printed here
			// instead of escaping the click handler.
			try {
				submit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// The system back key leads to the same confirmation as the title-bar back, so the form is
		// never dropped without asking.
		dialog(1);
	}
}
