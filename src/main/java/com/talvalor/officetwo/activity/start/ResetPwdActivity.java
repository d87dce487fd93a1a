/*
 * Lets the user set a new password for a phone number whose verification code was obtained
 * earlier. The mobile number and code arrive as intent extras in onCreate and are sent unchanged
 * together with the typed password. The screen itself only checks that the password is non-empty.
 * On server success the activity finishes; otherwise the server message is shown and the user can
 * try again.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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

import org.apache.http.Header;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements OnClickListener {

	private TextView tv_title;
	private LinearLayout ly_left_back;
	private Button btn_complete;
	/** 密码的相关属性 */
	private ImageView btn_show_heddin;// 显示、或隐藏密码
	private EditText et_re_pwd; // 新密码
	/**
	 * True while the field is masked; it is toggled together with the eye icon on each tap.
	 */
	private Boolean hidding = true;
	private String mobile;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		// Either extra is null when the starting intent lacks it, and nothing here checks them
		// before they go into the request.
		mobile = getIntent().getStringExtra("mobile");
		code = getIntent().getStringExtra("code");
		initView();
		setlistener();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.reset_pwd);
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_show_heddin = (ImageView) findViewById(R.id.img_show_hidden);
		et_re_pwd = (EditText) findViewById(R.id.et_pwd);
	}

	private void setlistener() {
		ly_left_back.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		btn_show_heddin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_show_hidden:// 隐藏或显示密码
			if (hidding) {
				btn_show_heddin.setImageDrawable(getResources().getDrawable(
						R.drawable.show));
				et_re_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				hidding = false;
			} else {
				btn_show_heddin.setImageDrawable(getResources().getDrawable(
						R.drawable.hidden));
				et_re_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				hidding = true;
			}
			break;
		case R.id.btn_complete://重置密码完成
			// The text is trimmed first, so input made only of spaces counts as empty.
			if (TextUtils.isEmpty(et_re_pwd.getText().toString().trim())) {
				toast("请输入密码");
			} else {
				requestRegister();
			}
			break;
		case R.id.titlebar_left_ll: // 回退图标
			ActivityUtil.finish(this);
			break;
		}

	}

	/**
	 * @说明:重置密码请求
	 */
	private void requestRegister() {
		// The trimmed password is sent, so leading or trailing spaces never become part of it.
		String pwd = et_re_pwd.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/user/reset-password";
		params.put("mobile", mobile);
		params.put("password", pwd);
		params.put("code", code);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		// Dismissing the dialog comes first in both callbacks, so it closes whatever the outcome
		// or parse result.
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] response) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(response));
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(ResetPwdActivity.this);
					} else {
						JsonUtil.toastWrongMsg(ResetPwdActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] response,
					Throwable throwable) {
				dlg.dismiss();
				try {
					// A missing or non-JSON error body throws here. The catch only prints it, so
					// no toast appears.
					JSONObject obj = new JSONObject(new String(response));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
