/*
 * Shows one sales opportunity fetched from the CRM server and, for users the server reports as the
 * customer's leader, lets them change its stage, expected date, amount, contract and description,
 * then save or delete it. onCreate reads the ids from the launching Intent and fires two
 * independent requests: the is-leader check, which sets flag and decides which rows are clickable,
 * and the detail load, which fills the form and the customerID, saleStage and contractID fields.
 * Those three fields hold the server keys behind the visible labels. submit later sends them with
 * the edited text, picker results update them through onActivityResult, and flag decides whether
 * leaving the screen needs confirmation.
 */
package com.talvalor.officetwo.activity.work.business_opportunity;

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
import android.widget.ImageView;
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

public class BusiOppoInfoActivity extends BaseActivity{

	private TextView tv_title;
	private TextView tv_submit;
	private TextView tv_customer;
	private TextView tv_saleStage;
	private TextView tv_date;
	private TextView tv_contract;
	
	private LinearLayout ll_customer;
	private LinearLayout ll_saleStage;
	private LinearLayout ll_date;
	private LinearLayout ll_contract;
	private LinearLayout ll_goback;
	private ImageView img_customer;
	private ImageView img_saleStage;
	private ImageView img_date;
	
	private EditText		et_money;
	private EditText		et_desc;
	
	private Button			btn_del;
	
	String busiOppoID = "";
	// "1" when the current user leads this customer and may edit, "0" for read-only
	String flag = "";
	String customerID = "";
	String saleStage = "";
	protected Calendar Date = Calendar.getInstance();
	String contractID = "";
	String customerName = "";
	String userID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busi_oppo_info);
		// The Intent extras userID, busId, customerId and customerName feed the two requests
		// below; the is-leader check goes out with the customerId extra before the detail response
		// can replace customerID.
		userID = getIntent().getStringExtra("userID");
		busiOppoID = getIntent().getStringExtra("busId");
		customerID = getIntent().getStringExtra("customerId");
		customerName = getIntent().getStringExtra("customerName");
		// isFzr is called before initView, yet its response handler touches views that initView
		// assigns, so it relies on the response arriving after onCreate has returned.
		isFzr();
		initView();
		load();
	}
	private void initView(){
		doTitle();
		ll_customer = (LinearLayout)findViewById(R.id.ll_customer);
		ll_saleStage = (LinearLayout)findViewById(R.id.ll_stage);
		ll_date = (LinearLayout)findViewById(R.id.ll_date);
		
		ll_contract = (LinearLayout)findViewById(R.id.ll_contract);
		
		img_customer = (ImageView)findViewById(R.id.img_customer);
		img_saleStage = (ImageView)findViewById(R.id.img_stage);
		img_date = (ImageView)findViewById(R.id.img_date);
		
		tv_customer = (TextView)findViewById(R.id.tv_customer);
		tv_saleStage = (TextView)findViewById(R.id.tv_stage);
		tv_date = (TextView)findViewById(R.id.tv_date);
		tv_contract = (TextView)findViewById(R.id.tv_contract);
		// An empty hint leaves the contract row blank until setData or the contract picker
		// supplies a code.
		tv_contract.setHint("");
		
		et_money =(EditText)findViewById(R.id.et_money);
		et_desc =(EditText)findViewById(R.id.et_desc);
		
		btn_del = (Button)findViewById(R.id.btn_del);
	}	
	private void doTitle(){
		tv_title = (TextView)findViewById(R.id.titlebar_title);
		tv_title.setText("商机详情");
		ll_goback = (LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		
		tv_submit = (TextView)findViewById(R.id.titlebar_right_Txt);
		tv_submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				submit();
			}
			
		});
	}
	/**
	 * Fetches the record for busiOppoID on behalf of the userID extra and hands the parsed reply
	 * to setData; a reply that fails JsonUtil.isSuccess has its message shown instead, and a
	 * network failure shows the network toast.
	 */
	private void load(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.crmserver.example/apis/crm/business/business-detail";
		params.put("id", busiOppoID);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", userID);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try{
					JSONObject obj = new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj)){
						setData(obj);
					}else{
						JsonUtil.toastWrongMsg(BusiOppoInfoActivity.this,obj);
					}
				}catch (Exception e) {
					dlg.dismiss();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	// Asks the server whether the current user leads this customer; only leaders may edit or delete
	private void isFzr(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.crmserver.example/apis/crm/business/is-leader";
		params.put("user_id",SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customerID);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try{
					JSONObject obj = new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj)){
						// Values other than "1" and "0" match neither branch below, so the layout
						// stays as inflated.
						flag = obj.getString("result");
						if("1".equals(flag)){
						// Listeners are attached only for leaders, so read-only users cannot open
						// the stage picker (201), the date dialog or the contract list (202); the
						// customer row never gets a listener in either case.
						ll_saleStage.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.setClass(BusiOppoInfoActivity.this, SelectSaleStageActivity.class);
								startActivityForResult(intent, 201);
							}
							
						});
						ll_date.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								showDate();
							}
							
						});
						ll_contract.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.putExtra("customer_id", customerID);
								intent.setClass(BusiOppoInfoActivity.this, CustormListForBusinessActivity.class);
								startActivityForResult(intent, 202);
							}
							
						});
						
						img_customer.setVisibility(View.GONE);
						img_saleStage.setVisibility(View.VISIBLE);
						img_date.setVisibility(View.VISIBLE);
						
						btn_del.setVisibility(View.VISIBLE);
						tv_submit.setVisibility(View.VISIBLE);
						
						}else if("0".equals(flag)){
							img_customer.setVisibility(View.GONE);
							img_saleStage.setVisibility(View.GONE);
							img_date.setVisibility(View.GONE);
							
							btn_del.setVisibility(View.GONE);
							tv_submit.setVisibility(View.GONE);
							
							// Read-only mode also locks the two free-text fields, which stay
							// editable for leaders.
							et_money.setEnabled(false);
							et_desc.setEnabled(false);
						}
				  }else{
						JsonUtil.toastWrongMsg(BusiOppoInfoActivity.this,obj);
					}
				}catch (Exception e) {
					dlg.dismiss();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	/**
	 * Reads the record from the JSON string in "result", fills the form and overwrites customerID,
	 * saleStage and contractID so a later submit sends the server's values.
	 */
	private void setData(JSONObject obj)throws Exception{
		tv_customer.setText(SharedPrefUtil.getCompName());
		JSONObject o = new JSONObject(obj.getString("result"));
		customerID =  o.getString("custorm_id");
		// Both branches set the customer text, so the company name from SharedPrefUtil set just
		// above is always replaced.
		if(!TextUtils.isEmpty(o.getString("username"))){
			tv_customer.setText(o.getString("username"));
		}else {
			tv_customer.setText(o.getString("company_name"));
		}
		// Stage ids 1 to 6 map to fixed labels; any other id leaves the stage text unchanged,
		// though saleStage still keeps the id for submit.
		saleStage = o.getString("status_id");
		 if("1".equals(saleStage)){
			 tv_saleStage.setText("初步接洽");
		 }else if("2".equals(saleStage)){
			 tv_saleStage.setText("立项追踪");	 
		 }else if("3".equals(saleStage)){
			 tv_saleStage.setText("拟定方案报价");
		 }else if("4".equals(saleStage)){
			 tv_saleStage.setText("签约谈判");
		 }else if("5".equals(saleStage)){
			 tv_saleStage.setText("赢单");
		 }else if("6".equals(saleStage)){
			 tv_saleStage.setText("输单");
		 }
		 et_money.setText(o.getString("estimate_price"));
		 // Keeps only the part before the first space, so a value like "yyyy-MM-dd HH:mm:ss" shows
		 // as yyyy-MM-dd, the same form the date picker writes.
		 tv_date.setText(o.getString("estimate_date").split(" ")[0]);
		 // org.json returns the text "null" from getString for a JSON null, hence the extra check
		 // beside the empty test.
		 if(!TextUtils.isEmpty(o.getString("description"))&&!"null".equals(o.getString("description"))){
			 et_desc.setText(o.getString("description"));
		 }
		 if(!TextUtils.isEmpty(o.getString("contract_code"))&&!"null".equals(o.getString("contract_code"))){
			 tv_contract.setText(o.getString("contract_code"));
			 // contractID takes the record's own "id" field here, while the contract picker sets
			 // it from its "key" extra.
			 contractID = o.getString("id");
		 }
	}
	/**
	 * Checks customer, stage, amount and date in that order and toasts only the first one missing;
	 * the description may be empty. When all are present it posts the whole form with a 5000 ms
	 * timeout.
	 */
	private void submit(){
		String money = et_money.getText().toString().trim();
		String date  = tv_date.getText().toString().trim();
		String desc = et_desc.getText().toString().trim();
		if(TextUtils.isEmpty(customerID)){
			toast("请选择客户");
		}else if(TextUtils.isEmpty(saleStage)){
			toast("请选择销售阶段");
		}else if(TextUtils.isEmpty(money)){
			toast("请填写预计销售金额");
		}else if(TextUtils.isEmpty(date)){
			toast("请选择预计接单日期");
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(5000);
			RequestParams params = new RequestParams();
			String url = "http://api.crmserver.example/apis/crm/business/update-business";
			params.put("user_id",SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("id", busiOppoID);
			params.put("custorm_id", customerID);
			params.put("status_id",saleStage);
			params.put("estimate_price",money);
			params.put("estimate_date",date);
			params.put("description",desc);
			params.put("contract_id",contractID);
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try{
						JSONObject obj = new JSONObject(new String(arg2));
						// The server message is passed to JsonUtil.toastWrongMsg before the
						// success check, for success and failure replies alike.
						JsonUtil.toastWrongMsg(BusiOppoInfoActivity.this,obj);
						if(JsonUtil.isSuccess(obj)){
							// RESULT_OK is set only after a successful reply, so the calling
							// screen receives RESULT_OK when this screen closes.
							setResult(RESULT_OK);
							ActivityUtil.finish(BusiOppoInfoActivity.this);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					dlg.dismiss();
					toast("请检查网络");
				}
			});
		}
	}
	/**
	 * Deletes busiOppoID with a GET request and closes with RESULT_OK on a successful reply, the
	 * same way submit does.
	 */
	private void del(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://api.crmserver.example/apis/crm/business/delete-business";
		params.put("user_id",SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", busiOppoID);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try{
					JSONObject obj = new JSONObject(new String(arg2));
					JsonUtil.toastWrongMsg(BusiOppoInfoActivity.this,obj);
					if(JsonUtil.isSuccess(obj)){
						setResult(RESULT_OK);
						ActivityUtil.finish(BusiOppoInfoActivity.this);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	
	private void showDate(){
		Calendar today = Calendar.getInstance();
		String exsits_time = tv_date.getText().toString().trim();
		int year = 0;
		int month = 0;
		int day =0;
		// Start the picker on the date already shown (yyyy-MM-dd), otherwise on today
		if(exsits_time.length()>4){
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}
		
		DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The chosen date is kept in the Date field as well as written to tv_date,
						// where submit reads it back.
						BusiOppoInfoActivity.this.Date.set(
								Calendar.YEAR, year);
						BusiOppoInfoActivity.this.Date.set(Calendar.MONTH,
								monthOfYear);
						BusiOppoInfoActivity.this.Date.set(
								Calendar.DAY_OF_MONTH, dayOfMonth);
						// Locale.US keeps the digits ASCII, so the text stays parseable by the
						// split above and by the server.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						String date = sdf.format(Date.getTime());
						tv_date.setText(date);
					}
				},
				year==0?(today.get(Calendar.YEAR)):year,
				month==0?(today.get(Calendar.MONTH)):(month-1),
				day==0?(today.get(Calendar.DAY_OF_MONTH)):day
				);
		dlg.show();
	}
	
	/**
	 * Builds a two-button confirmation from dialog_del. Type 1 asks before leaving and its right
	 * button closes the screen without saving. Type 2 asks before deleting and its right button
	 * runs del. The left button only dismisses.
	 */
	private void dialog(final int type) {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		if (1 == type) {
			tv_title.setText(R.string.determine_edit);
		} else if (2 == type) {
			tv_title.setText(R.string.determine_delete);
		}

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (1 == type) {
					ActivityUtil.finish(BusiOppoInfoActivity.this);
					dialog.cancel();
				} else if (2 == type) {
					del();
					dialog.cancel();
				}
			}
		});
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled pickers are ignored, so the previous stage or contract stays selected.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 201:
				if (data != null) {
					// Both pickers return the server key under "key" and its display text under
					// "val"; only the key is sent by submit.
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
	
	/**
	 * The delete button always asks for confirmation. The title-bar back area closes at once only
	 * when flag is "0"; while the is-leader reply is still pending flag is empty, so confirmation
	 * is asked too.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_del:
			dialog(2);
			break;
		case R.id.titlebar_left_ll:
			if("0".equals(flag)){
				ActivityUtil.finish(this);
			}else{
				dialog(1);
			}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		if("0".equals(flag)){
			ActivityUtil.finish(BusiOppoInfoActivity.this);
		}else{
			dialog(1);
		}
	}
}
