/*
 * Collects a new contact for one customer in a form and posts it to the CRM server. onCreate reads
 * the customer_id extra, and initView binds the title bar and the input fields. Tapping the right
 * title-bar text runs checkParam, and only when that passes does getCustomer run; it sends every
 * field plus the stored user and company ids. The sex field is filled through a separate dialog
 * that stores a code in mSex, which the post reads later. When the server reports success the
 * activity closes; otherwise the server's message is shown.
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
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddCantactsActivity extends BaseActivity implements View.OnClickListener {


	private TextView title, tv_rifht_txt, tv_sex;
	private LinearLayout ll_left_back;
	private EditText et_name, et_postion, et_phone, et_qq, et_weichat, et_mail_,
			et_pinc;

	/**
	 * Sex code sent with the request. It stays empty unless the dialog sets "1" or "2", and
	 * checkParam does not require it, so an unset value is posted as an empty string.
	 */
	String mSex = "";
	/**
	 * Id of the customer the new contact belongs to, taken from the launching intent.
	 * getStringExtra returns null when the extra is absent, replacing this empty default.
	 */
	String customer_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contacts);
		customer_id = getIntent().getStringExtra("customer_id");
		initView();
	}

	private void initView() {
		ll_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_left_back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("添加联系人");
		tv_rifht_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_rifht_txt.setVisibility(View.VISIBLE);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		et_name = (EditText) findViewById(R.id.et_user_name);

		et_postion = (EditText) findViewById(R.id.et_postion);
		et_phone = (EditText) findViewById(R.id.et_mobile);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_weichat = (EditText) findViewById(R.id.et_weichat);
		et_mail_ = (EditText) findViewById(R.id.et_mail);
		et_pinc = (EditText) findViewById(R.id.et_pinc);

		tv_sex.setOnClickListener(this);
		// The right-hand title text acts as the submit button handled in onClick.
		tv_rifht_txt.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_sex:
			dialogSex();
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_Txt:
			// Validation must pass first, because getCustomer sends whatever the fields hold
			// without checking them.
			if (checkParam()) {
				getCustomer();
			}
			break;
		}
	}

	private void dialogSex() {
		View view = View.inflate(this, R.layout.dialog_select_sex, null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);

		// Each option's listener closes this dialog after recording the choice, which is why the
		// dialog reference is final for the inner classes.
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The code "1" is what goes to the server, while the label shown is copied from
				// the tapped option's own text.
				mSex = "1";
				tv_sex.setText(tv_man.getText().toString().trim());
				dialog.cancel();
			}
		});

		tv_women.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSex = "2";
				tv_sex.setText(tv_women.getText().toString().trim());
				dialog.cancel();
			}
		});

	}

	/**
	 * Checks run in order and stop at the first failure, so at most one toast appears. The phone
	 * must be 11 digits: a 1, then 3 to 9, then nine more digits. For example, 13812345678 passes,
	 * 12812345678 fails on its second digit, and 1381234567 fails for having only 10 digits.
	 */
	private boolean checkParam() {
		boolean result = false;
		if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
			toast("姓名不能为空");
		} else if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
			toast("手机号不能为空");
		} else if (!et_phone.getText().toString().trim()
				.matches("^[1][3-9][0-9]{9}$")) {
			toast("请输入正确的手机号");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Reads every field trimmed and posts them as form parameters, together with the user and
	 * company ids from SharedPrefUtil. A progress dialog is shown until either callback dismisses
	 * it. Blank optional fields such as position, qq or email are sent as empty strings.
	 */
	private void getCustomer() {
		String username = et_name.getText().toString().trim();
		String mobile = et_phone.getText().toString().trim();
		String position = et_postion.getText().toString().trim();
		String qq = et_qq.getText().toString().trim();
		String weixin = et_weichat.getText().toString().trim();
		String email = et_mail_.getText().toString().trim();
		String contact_rate = et_pinc.getText().toString().trim();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office-suite.example/apis/crm/customer/add-company-contanct";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// The parameter key is spelled custorm_id; changing the spelling changes what the server
		// receives.
		params.put("custorm_id", customer_id);
        params.put("username",username);
        params.put("sex",mSex);
        params.put("mobile",mobile);
        params.put("position",position);
        params.put("qq",qq);
        params.put("weixin",weixin);
        params.put("email",email);
        params.put("contact_rate",contact_rate);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// On success the server's message is still shown through toastWrongMsg before
					// the activity closes.
					if (JsonUtil.isSuccess(obj)) {
                        JsonUtil.toastWrongMsg(AddCantactsActivity.this, obj);
						ActivityUtil.finish(AddCantactsActivity.this);

					} else {
						JsonUtil.toastWrongMsg(AddCantactsActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// The error body is expected to be JSON with a message field. A null or
					// non-JSON body throws here and is only logged, so no toast appears.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
