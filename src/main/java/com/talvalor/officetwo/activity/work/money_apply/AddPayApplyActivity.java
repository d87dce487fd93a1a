/*
 * Screen for creating a payment application. On start it fetches the approvers for the user's
 * company and lists their names; the user then picks fund type, payment method and bank in
 * separate picker screens, picks a date, and types amount, payee, account and note. The picker
 * results come back through onActivityResult and are held in typeID, typePayID and bankID, which
 * submit checks and sends along with the typed fields. Leaving by the title back button or the
 * system back key always goes through a confirmation dialog.
 */
package com.talvalor.officetwo.activity.work.money_apply;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 新建付款申请
 */
public class AddPayApplyActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout ll_goback, ll_type, ll_payType, ll_createBank, ll_date;

	private TextView tv_title, tv_right, tv_reportObject, tv_type, tv_payType,tv_createBank, tv_date;
	private EditText et_money,et_receiverPerson,et_bankNum,et_note;
	/**
	 * Ids returned by the picker screens; empty means nothing chosen yet. submit requires typeID
	 * and typePayID, but bankID may stay empty and is sent as it is.
	 */
	String typeID = "", typePayID="",bankID="";
	/**
	 * Holds the last picked date; only year, month and day are ever set, so its time of day stays
	 * at the moment the activity was created.
	 */
	protected Calendar dateCalendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pay_apply);

		// initView must run before initEvent: doTitle inside it assigns ll_goback and tv_right,
		// and initEvent would throw a NullPointerException on them otherwise.
		initView();
		initEvent();
		loadReceiverPerson();
	}

	private void initView() {
		doTitle();

		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_payType = (LinearLayout) findViewById(R.id.ll_payType);
		ll_createBank = (LinearLayout) findViewById(R.id.ll_createBank);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);

		tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);
		
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_payType = (TextView) findViewById(R.id.tv_payType);
		tv_createBank = (TextView) findViewById(R.id.tv_createBank);
		
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_date = (TextView) findViewById(R.id.tv_date);
		
		et_money = (EditText) findViewById(R.id.et_money);
		
		et_receiverPerson = (EditText) findViewById(R.id.et_receiverPerson);
		
		et_bankNum = (EditText) findViewById(R.id.et_bankNum);
		
		et_note = (EditText) findViewById(R.id.et_note);
	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		
		ll_type.setOnClickListener(this);
		ll_payType.setOnClickListener(this);
		ll_createBank.setOnClickListener(this);
		ll_date.setOnClickListener(this);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新建付款申请");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
	}

	private void loadReceiverPerson() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Asks the server for the approvers of this user and company; type "1" is sent as a fixed
		// value.
		String url = "https://app.service.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "1");

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody);
					// The response is a JSON object whose "result" field holds an array of
					// approver records; any parse error is only printed and the approver text
					// stays as it was.
					JSONObject obj = new JSONObject(json);

					List<ApprovalPerBean> mList = JSON.parseArray(
							obj.getString("result"), ApprovalPerBean.class);
					// With no approvers a reminder is shown and tv_reportObject stays empty, which
					// later makes submit stop at its first check.
					if (mList.size() == 0) {
						findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
					} else {
						// Names are joined with commas, so approvers A, B and C show as "A,B,C".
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				toast("请检查网络");
			}
		});
	}
	
	private void showDate() {
		Calendar today = Calendar.getInstance();

		// Reads the date shown, in the yyyy-MM-dd form that onDateSet writes.
		String exsits_time = tv_date.getText().toString().trim();
		int year = 0, month = 0, day = 0;
		// Text longer than four characters counts as a chosen date and is split on "-"; otherwise
		// year, month and day stay zero.
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		// The text holds a 1-based month while the dialog wants a 0-based one, so a shown month 3
		// opens the picker on index 2; any zero field falls back to today's value.
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						dateCalendar.set(Calendar.YEAR, year);
						dateCalendar.set(Calendar.MONTH, monthOfYear);
						dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Locale.US keeps the digits and separators in the fixed yyyy-MM-dd form
						// whatever the device locale is.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(dateCalendar.getTime());
						tv_date.setText(date);
					}
				}, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
						.get(Calendar.MONTH) : month - 1, day == 0 ? today
						.get(Calendar.DAY_OF_MONTH) : day);

		dlg.show();
	}
	
	/**
	 * Fields are checked in a fixed order and only the first missing one is reported by a toast;
	 * nothing is sent until all checks pass.
	 */
	private void submit() throws Exception {
		String receiverPerson = tv_reportObject.getText().toString().trim();
		String money = et_money.getText().toString().trim();
		String receive_side = et_receiverPerson.getText().toString().trim();
		String bankNum = et_bankNum.getText().toString().trim();
		String date = tv_date.getText().toString().trim();
		String note = et_note.getText().toString().trim();
		
		// An empty approver list means loadReceiverPerson found none or has not yet answered, so
		// the user is told to have an administrator set approval rights.
		if(TextUtils.isEmpty(receiverPerson)){
			toast("请管理员设置财务审批权限");
			
		}else if(TextUtils.isEmpty(typeID)){
			toast("请选择款项类别");
			
		}else if(TextUtils.isEmpty(money)){
			toast("请填写支付金额");
			
		}else if(TextUtils.isEmpty(typePayID)){
			toast("请选择付款方式");
			
		}else if(TextUtils.isEmpty(receive_side)){
			toast("请填写收款方");
			
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "https://app.service.example/apis/pay-apply/add-apply";
			
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("fund_type", typeID);
			params.put("pay_amount", money);
			params.put("pay_type", typePayID);
			params.put("receive_side",receive_side);
			// Bank, account number, date and note are not checked, so any of them may be sent as
			// an empty string.
			params.put("opening_bank",bankID );
			params.put("bank_account", bankNum);
			params.put("pay_date",date);
			params.put("description",note);
			
			// The progress dialog stays up until the request ends and is dismissed in both
			// callbacks.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dlg.dismiss();
					try {
						String json = new String(responseBody);
						JSONObject obj = new JSONObject(json);
						// The server's message is handed to toastWrongMsg first; only a successful
						// reply returns RESULT_OK to the caller and closes the screen.
						JsonUtil.toastWrongMsg(AddPayApplyActivity.this, obj);
						if (JsonUtil.isSuccess(obj)) {
							setResult(RESULT_OK);
							finish();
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
	}
	
	/**
	 * Confirmation dialog: type 1 asks about leaving, and its confirm button closes the activity;
	 * type 2 asks about deleting, and its confirm button only closes the dialog.
	 */
	private void dialog(final int type) {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		if (1 == type) {
			tv_title.setText(R.string.determine_edit);
		} else if(2==type){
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

		tv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (1 == type) {
					finish();
					dialog.cancel();
				} else if (2 == type) {
					dialog.cancel();
				}

			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled picker leaves the earlier choice and label
		// unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// Request codes match those used in onClick: 200 fund type, 201 payment method, 202
			// bank. Each picker returns the id under "key" and the label shown to the user under
			// "val".
			case 200:
				if (data != null) {
					typeID = data.getExtras().getString("key");
					tv_type.setText(data.getExtras().getString("val"));
				}
				break;
			case 201:
				if (data != null) {
					typePayID = data.getExtras().getString("key");
					tv_payType.setText(data.getExtras().getString("val"));
				}
				break;
			case 202:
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
		// One Intent is built per click and filled only by the picker branches.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			dialog(1);
			break;
		case R.id.titlebar_right_Txt:
			try {
				// submit declares Exception; anything it throws here is printed and the screen
				// stays open.
				submit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_type:
			intent.setClass(this, SelectPayApplyTypeActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.ll_createBank:
			intent.setClass(this, SelectBankActivity.class);
			startActivityForResult(intent, 202);
			break;
		case R.id.ll_date:
			showDate();
			break;
		case R.id.ll_payType:
			intent.setClass(this, SelectPayTypeActivity.class);
			startActivityForResult(intent, 201);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the leave confirmation instead of closing at once, so filled-in fields
		// are not dropped by a single key press.
		dialog(1);
	}
}
