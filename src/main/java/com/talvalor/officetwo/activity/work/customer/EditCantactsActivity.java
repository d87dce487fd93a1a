/*
 * Edits an existing customer contact: onCreate reads the contact's current values from intent
 * extras, initView copies them into the form, and the title-bar action validates the form and then
 * posts the edited fields. Sex is held separately in mSex, seeded from the "sex" extra and changed
 * only through the picker dialog, because the form shows it as a label rather than an editable
 * field. On a success reply the activity sets result code 600 and finishes; on a failed request it
 * shows the "message" field of the error body.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import org.apache.http.Header;
import org.json.JSONObject;

public class EditCantactsActivity extends BaseActivity implements View.OnClickListener{

	private TextView title,tv_rifht_txt,tv_sex;
	private LinearLayout ll_left_back;
	/**
	 * Sex code sent to the server: "1" or "2" once picked, otherwise whatever the "sex" extra
	 * held, which may be null.
	 */
	String mSex = "";
	String customer_id = "";
	String username = "";
	String sex = "";
	String qq = "";
	String weichat = "";
	String mobile = "";
	String pinc = "";
	String postion = "";
	/**
	 * The contact being edited, sent as contanct_id; unlike the form fields, it cannot be changed
	 * on this screen.
	 */
	String id = "";
	String mail = "";
	
	private EditText et_phone,et_name,et_qq,et_weichat,et_mail,et_pinc,et_postion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contacts);
		customer_id = getIntent().getStringExtra("customer_id");
		username = getIntent().getStringExtra("username");
		sex = getIntent().getStringExtra("sex");
		mSex = sex;
		qq = getIntent().getStringExtra("qq");
		weichat = getIntent().getStringExtra("weichat");
		mobile = getIntent().getStringExtra("mobile");
		pinc = getIntent().getStringExtra("pinc");
		postion = getIntent().getStringExtra("postion");
		id = getIntent().getStringExtra("id");
		mail = getIntent().getStringExtra("mail");
		initView();
	}

	private void initView() {
		
		ll_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_left_back.setVisibility(View.VISIBLE);
		title = (TextView)findViewById(R.id.titlebar_title);
		title.setText("编辑联系人");
		tv_rifht_txt = (TextView)findViewById(R.id.titlebar_right_Txt);
		tv_rifht_txt.setVisibility(View.VISIBLE);
		
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		et_name = (EditText)findViewById(R.id.et_user_name);
		et_phone = (EditText)findViewById(R.id.et_mobile);
		et_qq = (EditText)findViewById(R.id.et_qq);
		et_weichat = (EditText)findViewById(R.id.et_weichat);
		et_mail = (EditText)findViewById(R.id.et_mail);
		et_pinc = (EditText)findViewById(R.id.et_pinc);
		et_postion = (EditText)findViewById(R.id.et_postion);
		
		// Only codes "1" and "2" get a label; any other value leaves the layout's default text
		// while mSex still carries the original code.
		if("1".equals(sex)){
			tv_sex.setText("男");
		}else if("2".equals(sex)){
			tv_sex.setText("女");
		}
		et_name.setText(username);
		et_phone.setText(mobile);
		et_qq.setText(qq);
		et_weichat.setText(weichat);
		et_mail.setText(mail);
		et_pinc.setText(pinc);
		et_postion.setText(postion);
		
		tv_sex.setOnClickListener(this);
		tv_rifht_txt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sex:
			dialogSex();
			break;
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.titlebar_right_Txt:
			// The request is sent only when every check in checkParam passes.
			if(checkParam())
			EditCustomer();
			break;
		default:
			break;
		}
	}
	
    /**
     * A new dialog is built on each tap; each option stores its code in mSex, copies its own text
     * into the sex label, and closes the dialog.
     */
    private void dialogSex() {
    	
		View view = View.inflate(this,R.layout.dialog_select_sex, null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		
		tv_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSex = "1";
				tv_sex.setText(tv_man.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSex = "2";
				tv_sex.setText(tv_women.getText().toString().trim());
				dialog.cancel();
			}
		});
	}
    
    /**
     * Checks run in order and stop at the first failure, so only one toast appears; e.g.
     * "13812345678" passes (1, then 3, then nine digits), "12812345678" fails on the second digit,
     * and "+8613812345678" fails on the leading '+'.
     */
    private boolean checkParam() {
		boolean b = true;
		if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
			toast("姓名不能为空");
			b = false;
		} else if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
			toast("手机号不能为空");
			b = false;
		} else if(!et_phone.getText().toString().trim()
	            .matches("^[1][3-9][0-9]{9}$")){
			toast("请输入正确的手机号");
			b = false;
		}
		return b;
	}
    
    /**
     * Values are read and trimmed at click time; optional fields such as qq or email are sent as
     * empty strings when left blank.
     */
    private void EditCustomer() {
		final String username = et_name.getText().toString().trim();
		final String mobile = et_phone.getText().toString().trim();
		final String qq = et_qq.getText().toString().trim();
		final String weixin = et_weichat.getText().toString().trim();
		final String email = et_mail.getText().toString().trim();
		final String contact_rate = et_pinc.getText().toString().trim();
		final String position = et_postion.getText().toString().trim();
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.crm-host.example/apis/crm/customer/modify-company-contanct";
		
		params.put("contanct_id", id);
		params.put("custorm_id", customer_id);
		params.put("username", username);
		params.put("sex", mSex);
		params.put("position",position);
		params.put("mobile", mobile);
		params.put("qq", qq);
		params.put("weixin", weixin);
		params.put("email", email);
		params.put("contact_rate", contact_rate);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JsonUtil.toastWrongMsg(EditCantactsActivity.this, obj);
						// The caller receives 600 rather than RESULT_OK, so it must check for that
						// code.
						EditCantactsActivity.this.setResult(600);
						ActivityUtil.finish(EditCantactsActivity.this);
					} else {
						JsonUtil.toastWrongMsg(EditCantactsActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// A null or non-JSON error body throws into the catch, so the dialog closes with
				// no message.
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					String msg = object.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
