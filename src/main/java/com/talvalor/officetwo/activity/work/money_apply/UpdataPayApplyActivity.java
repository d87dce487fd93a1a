/*
 * Edit screen for an existing payment application, identified by the "ID" intent extra. On
 * creation it wires the views, fetches the application's detail to pre-fill the form, and
 * separately fetches the approvers, whose names it joins into one line. Category, payment method
 * and bank are chosen in other activities and come back through onActivityResult, which keeps each
 * chosen key in typeID, typePayID or bankID and shows its label. The title-bar "完成" button
 * validates and posts the edited fields, while the delete button and back navigation both go
 * through a confirmation dialog. A successful submit or delete returns RESULT_OK and closes the
 * screen.
 */
package com.talvalor.officetwo.activity.work.money_apply;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class UpdataPayApplyActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ll_goback;
	private LinearLayout ll_type;
	private LinearLayout ll_payType;
	private LinearLayout ll_date;
	private LinearLayout ll_createBank;
	
	
	private TextView tv_title;
	private TextView tv_right;
	private TextView tv_reportObject;
	private TextView tv_type;
	private TextView tv_payType;
	private TextView tv_date;
	private TextView tv_createBank;
	private EditText et_money;
	private EditText et_receiverPerson;
	private EditText et_bankNum;
	private Button btn_del;
	
	private EditText et_note;
	
	/**
	 * Set from the intent in onCreate and sent as "id" by load, submit and del; if the extra is
	 * absent, getStringExtra yields null and replaces this "" default.
	 */
	String ID="";
	/**
	 * typeID, typePayID and bankID hold server keys, not display text; they are filled first by
	 * setData, then overwritten by picker results, and submit sends them. Only typeID and
	 * typePayID are required by submit.
	 */
	String typeID = "";
	String typePayID="";
	String bankID = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The add-application layout is reused here, with the title text and delete button
		// adjusted in initView.
		setContentView(R.layout.activity_add_pay_apply);
		ID=getIntent().getStringExtra("ID");
		// initView must precede initEvent: doTitle assigns ll_goback and tv_right, and initEvent
		// would throw NullPointerException on them otherwise.
		initView();
		initEvent();
		// The two requests run concurrently, so the detail and the approver list may arrive in
		// either order.
		load();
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
		
		btn_del = (Button) findViewById(R.id.btn_del);
		// Made visible explicitly so the delete action is offered on this edit screen.
		btn_del.setVisibility(View.VISIBLE);
		

	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		ll_payType.setOnClickListener(this);
		ll_createBank.setOnClickListener(this);
		ll_date.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑付款申请");

		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);

		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Holds the last date picked; only year, month and day are set, so the time fields keep their
	 * creation values, which the yyyy-MM-dd format ignores.
	 */
	protected Calendar dateCalendar = Calendar.getInstance();
	
	

	
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.workhub.example/apis/pay-apply/apply-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", ID);

		// Dismissed in both callbacks, so the dialog never outlives the request.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();

				try {
					// Any parse error, including one thrown from setData, is caught and only
					// printed, so the form can stay partly filled with no message to the user.
					JSONObject obj = new JSONObject(new String(responseBody));

					if (JsonUtil.isSuccess(obj)) {
						setData(obj);

					} else {
						JsonUtil.toastWrongMsg(UpdataPayApplyActivity.this, obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}

		});

	}

	
	
	
	/**
	 * "result" is read as a string and parsed a second time as an object. getString throws on a
	 * missing key, so every field after the first missing key stays unset.
	 */
	private void setData(JSONObject obj) throws Exception {
		JSONObject o=new JSONObject(obj.getString("result"));
		tv_date.setText(o.getString("pay_date"));
		
		typeID=o.getString("fund_type");
		tv_type.setText(o.getString("fund_name"));
		et_note.setText(o.getString("description"));
		et_money.setText(o.getString("pay_amount"));
		typePayID=o.getString("pay_type");
		tv_payType.setText(o.getString("pay_name"));
		// Kept so that an unchanged bank is sent back as-is on submit.
		bankID=o.getString("opening_bank");
		tv_createBank.setText(o.getString("bank_name"));
		 et_bankNum.setText(o.getString("bank_account"));
		tv_date.setText(o.getString("pay_date"));
		 et_receiverPerson.setText(o.getString("receive_side"));
	}


	/**
	 * 加载付款审批人数据
	 */
	private void loadReceiverPerson() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.workhub.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "1");

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// The "result" array is mapped to ApprovalPerBean objects with fastjson.
					List<ApprovalPerBean> mList = JSON.parseArray(
							obj.getString("result"), ApprovalPerBean.class);
					// With no approvers, a reminder is shown and tv_reportObject stays empty,
					// which makes submit stop at its first check.
					if (mList.size() == 0) {
						findViewById(R.id.tv_remind)
								.setVisibility(View.VISIBLE);
					} else {
						// Names are joined with commas, e.g. three approvers A, B, C give "A,B,C";
						// a single approver gives just "A".
						String person = mList.get(0).getName();
						if (mList.size() > 1) {
							for (int i = 1; i < mList.size(); i++) {
								person += ("," + mList.get(i).getName());
							}
						}
						tv_reportObject.setText(person);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				toast("请检查网络");
			}

		});

	}
	
	private void showDate() {
		Calendar today = Calendar.getInstance();
		
		// The current label is reused as the picker's start value, so an already chosen date
		// reopens where it was.
		String exsits_time = tv_date.getText().toString().trim();
		int year = 0;
		int month = 0;
		int day = 0;

		// Text of more than four characters is taken as year-month-day split on "-"; shorter text
		// leaves all three at zero, and each zero falls back to today below.
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		// DatePickerDialog months are zero-based, so a month part of 07 parsed as 7 is passed as
		// 6; the day is passed unchanged.
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is already zero-based, matching Calendar.MONTH, so no
						// adjustment is needed here.
						dateCalendar.set(Calendar.YEAR, year);
						dateCalendar.set(Calendar.MONTH, monthOfYear);
						dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Locale.US keeps ASCII digits whatever the device locale, so the text
						// splits back into numbers in showDate and reaches the server in one
						// format.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US); 
						String date = sdf.format(dateCalendar.getTime());
						tv_date.setText(date);
					}

				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		dlg.show();

	}
	
	/**
	 * 提交
	 * @throws Exception
	 */
	private void submit() throws Exception{
		// The approver label is read only to check that approvers exist; it is not sent.
		String receiverPerson=tv_reportObject.getText().toString().trim();
		String money=et_money.getText().toString().trim();
		String receive_side=et_receiverPerson.getText().toString().trim();
		String bankNum=et_bankNum.getText().toString().trim();
		String date=tv_date.getText().toString().trim();
		String note=et_note.getText().toString().trim();
		
		
		// Checks run in order and the first failure shows its toast and sends nothing; bank,
		// account, date and note may be empty.
		if(TextUtils.isEmpty(receiverPerson)){
			toast("请管理员设置财务审批权限");
		}else if(TextUtils.isEmpty(typeID)){
			toast("请选择款项类别");
		}else if(TextUtils.isEmpty(money)){
			toast("请填写支付金额");
		}else if(TextUtils.isEmpty(typePayID)){
			toast("请选择付款方式");
		}
		else if(TextUtils.isEmpty(receive_side)){
			toast("请填写收款方");
		}
		else{
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "https://app.workhub.example/apis/pay-apply/edit-apply";
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("id", ID);
			params.put("fund_type", typeID);
			params.put("pay_amount", money);
			params.put("pay_type", typePayID);
			params.put("receive_side", receive_side);
			params.put("opening_bank", bankID);
			params.put("bank_account", bankNum);
			params.put("pay_date", date);
			params.put("description", note);

			
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			// Every form field is posted together with the stored keys, so unchanged values are
			// sent again along with edits.
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();

					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						// The server message is shown before the success check, whatever the
						// outcome.
						JsonUtil.toastWrongMsg(UpdataPayApplyActivity.this, obj);
						if (JsonUtil.isSuccess(obj)) {
							// RESULT_OK tells the launching activity that the application changed,
							// and only then does the screen close.
							setResult(RESULT_OK);
							finish();

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dlg.dismiss();
					toast("请检查网络");
				}

			});
		}
		
	}

	
	/**
	 * Sends the delete as a GET with only the user, company and application id.
	 */
	private void del(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.workhub.example/apis/pay-apply/delete-apply";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", ID);


		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					JsonUtil.toastWrongMsg(UpdataPayApplyActivity.this, obj);
					if (JsonUtil.isSuccess(obj)) {
						setResult(RESULT_OK);
						finish();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}

		});
	}
	
	/**
	 * type 1 asks whether to leave the editor, type 2 whether to delete; any other value shows the
	 * dialog with the layout's default title, and its confirm button does nothing.
	 */
	private void dialog(final int type){
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
		final Button tv_left=(Button) view.findViewById(R.id.tv_left);
		final Button tv_right=(Button) view.findViewById(R.id.tv_right);
		if(1==type){
			tv_title.setText(R.string.determine_edit);
		}else if(2==type){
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
				if(1==type){
					// Leaves without submitting and without setting a result, so unsaved edits are
					// dropped.
					finish();
					dialog.cancel();
				}else if(2==type){
					// del is asynchronous, so the dialog closes at once and the activity finishes
					// later, only when the delete succeeds.
					del();
					dialog.cancel();
				}
				
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request codes 200, 201 and 202 match the startActivityForResult calls in onClick;
			// each picker returns the id under "key" and the label under "val".
			case 200:
				// 款项类别
				if (data != null) {
					typeID = data.getExtras().getString("key");
					tv_type.setText(data.getExtras().getString("val"));
				}
				break;
			case 201:
				//付款方式
				if (data != null) {
					typePayID = data.getExtras().getString("key");
					tv_payType.setText(data.getExtras().getString("val"));
				}
				break;
			case 202:
				//开户银行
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
		// Built on every click but used only by the three picker cases.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.btn_del:
			dialog(2);
			break;
			
		case R.id.titlebar_right_Txt:
			// submit declares Exception, so anything it throws is caught here and only printed.
			try {
				submit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.titlebar_left_ll:
			dialog(1);
			break;

		case R.id.ll_type:
			intent.setClass(this, SelectPayApplyTypeActivity.class);
			startActivityForResult(intent, 200);
			break;

		case R.id.ll_payType:
			intent.setClass(this, SelectPayTypeActivity.class);
			startActivityForResult(intent, 201);
			break;

		case R.id.ll_createBank:
			intent.setClass(this, SelectBankActivity.class);
			startActivityForResult(intent, 202);
			break;

		case R.id.ll_date:
			showDate();
			break;

		}

	}

	@Override
	public void onBackPressed() {

		// Back goes to the leave confirmation, and super is not called, so only the dialog's
		// confirm button closes the screen.
		dialog(1);
	}
}
