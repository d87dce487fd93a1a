/*
 * Collects a new business opportunity (customer, sale stage, expected amount, expected order date,
 * optional contract and description) and posts it to the server. Customer, stage and contract are
 * chosen in separate screens that onClick starts with request codes 200, 201 and 202.
 * onActivityResult stores each returned id in a field and shows the returned label. The date comes
 * from a picker dialog that writes yyyy-MM-dd text into tv_date, and submit reads that text back
 * as the request value. A successful reply closes the activity with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.business_opportunity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddBusiOppoActivity extends BaseActivity {
	
	private TextView tv_title, tv_submit;
	private LinearLayout ll_goback;
	private EditText et_money, et_desc;
	private TextView tv_customer, tv_saleStage, tv_date,tv_contract;
	

	/**
	 * Ids returned by the picker screens, where the empty string means nothing has been chosen
	 * yet; submit rejects an empty customer or stage, while contractID may stay empty and is sent
	 * as is.
	 */
	String customerID = "";
	String saleStage = "";
	String contractID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_busi_oppo);
		initView();
	}

	private void initView() {
		doTitle();
		tv_customer = (TextView) findViewById(R.id.tv_customer);
		tv_saleStage = (TextView) findViewById(R.id.tv_stage);
		tv_date = (TextView) findViewById(R.id.tv_date);

		et_money = (EditText) findViewById(R.id.et_money);
		et_desc = (EditText) findViewById(R.id.et_desc);
		
		tv_contract = (TextView) findViewById(R.id.tv_contract);
		
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新建商机");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);

		tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_submit.setVisibility(View.VISIBLE);
		tv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
	}

	/**
	 * Checks the required inputs in a fixed order and stops at the first empty one with a toast,
	 * so at most one message shows and no request is sent; description and contract are optional.
	 */
	private void submit() {
		String money = et_money.getText().toString().trim();
		String date = tv_date.getText().toString().trim();
		String desc = et_desc.getText().toString().trim();

		if (TextUtils.isEmpty(customerID)) {
			toast("请选择客户");
		} else if (TextUtils.isEmpty(saleStage)) {
			toast("请选择销售阶段");
		} else if (TextUtils.isEmpty(money)) {
			toast("请填写预计销售金额");
		} else if (TextUtils.isEmpty(date)) {
			toast("请选择预计接单日期");
		} else {

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(5000);
			RequestParams params = new RequestParams();
			String url = "http://app.office-suite.example/apis/crm/business/add-business";

			params.put("user_id", SharedPrefUtil.getUserID()); // user_id：登录用户ID
			params.put("company_id", SharedPrefUtil.getCompID()); // company_id：公司ID
			params.put("custorm_id", customerID); // custorm_id 客户ID
			params.put("status_id", saleStage); // status_id 阶段ID
			params.put("estimate_price", money); // estimate_price 预计销售金额
			params.put("estimate_date", date);// estimate_date 预计接单日期
			params.put("description", desc); // description 描述
			params.put("contract_id", contractID);

			// The modal dialog is dismissed first in both callbacks, so it closes whatever the
			// outcome.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						// If the body is not valid JSON the exception is caught below, and the
						// screen stays open with no message.
						JSONObject obj = new JSONObject(new String(arg2));
						JsonUtil.toastWrongMsg(
								AddBusiOppoActivity.this, obj);
						// Only a reply that JsonUtil judges successful closes the screen with
						// RESULT_OK; otherwise the form stays filled for another try.
						if (JsonUtil.isSuccess(obj)) {
							setResult(RESULT_OK);
							ActivityUtil.finish(AddBusiOppoActivity.this);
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
	 * Calendar reused for every pick; onDateSet overwrites only its year, month and day before
	 * formatting it.
	 */
	protected Calendar Date=Calendar.getInstance();
	private void showDate() {

		Calendar today = Calendar.getInstance();
		String exsits_time = tv_date.getText().toString().trim();
		int year = 0;
		int month = 0;
		int day = 0;

		// Text already in yyyy-MM-dd form is split into its three numbers; empty text leaves all
		// three at 0, which the constructor arguments below replace with today's values.
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		// DatePickerDialog counts months from 0 while the text counts from 1, so a shown month of
		// 03 is parsed as 3 and passed as 2; onDateSet then gets the 0-based month, which
		// Calendar.MONTH takes unchanged.
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Date.set(Calendar.YEAR,year);
						Date.set(Calendar.MONTH,monthOfYear);     
						Date.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String date = sdf.format(Date.getTime());
                        tv_date.setText(date);
					}
				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		dlg.show();
	}

	/**
	 * A result is applied only with RESULT_OK and non-null data; each request code matches the one
	 * onClick used, "key" holds the id kept for submit and "val" the label shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				if (data != null) {
					customerID = data.getExtras().getString("key");
					tv_customer.setText(data.getExtras().getString("val"));
				}
				break;
			case 201:
				if (data != null) {
					saleStage = data.getExtras().getString("key");
					tv_saleStage.setText(data.getExtras().getString("val"));
				}
				break;
			case 202:
				if (data != null) {
					contractID = data.getExtras().getString("key");
					tv_contract.setText(data.getExtras().getString("val"));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The contract list receives the current customerID, which is still empty if no customer has
	 * been picked yet.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_customer:
			intent.setClass(this, SelectCustomerActivity.class);
			startActivityForResult(intent, 200);
			break;

		case R.id.ll_stage:
			intent.setClass(this, SelectSaleStageActivity.class);
			startActivityForResult(intent, 201);
			break;

		case R.id.ll_date:
			showDate();
			break;

		case R.id.ll_contract:
			intent.putExtra("customer_id", customerID);
			intent.setClass(this, CustormListForBusinessActivity.class);
			startActivityForResult(intent, 202);
			break;

		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;

		default:
			break;
		}
	}

}
