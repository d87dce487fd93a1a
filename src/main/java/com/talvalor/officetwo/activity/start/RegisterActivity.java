/*
 * Collects a phone number, SMS code, password and optional invite code to create an account.
 * Requesting a code checks the number, calls the send-code endpoint and starts a 60-second
 * countdown on the button; the code returned in the response is kept in mQcode. Pressing register
 * compares the typed code with mQcode and submits the signup request only when they match and a
 * password is present. A successful signup saves the phone, password and returned user id through
 * SharedPrefUtil, then opens CreateTeamActivity and finishes this screen.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.talvalor.officetwo.activity.setting.UserAgreementActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @说明:注册界面一
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {
	private String mobile; // 手机号
	private String verCode; // 验证码
	private String mpwd; // 密码
	private EditText et_mobile;
	private EditText et_ver_code;
	private Button tv_get_vercode;
	private ImageView img_show_hidden;// 显示密码
	private EditText et_pwd; // 密码
	private Button btn_skip;
	private EditText et_invitecode;
	private TextView tv_title;
	private LinearLayout ly_left_back;
	private TextView tv_useragree;// 查看用户协议
	private LinearLayout ll_useragree;// 是否同意用户协议点击
	private ImageView img_useragree;// 同意状态图标

	/**
	 * True while the password field is masked; each tap on img_show_hidden flips it together with
	 * the icon and the transformation method.
	 */
	private boolean hidding = true;
	/**
	 * Filled only from a successful send-code response. While it is null, pressing register always
	 * ends in the wrong-code toast.
	 */
	private String mQcode; // 验证码
	private String invitecode = "";
	/**
	 * Agreement checkbox state, starting checked. It is toggled by ll_useragree and forced back to
	 * checked whenever the agreement text is opened.
	 */
	boolean isTrue = true;
	private long curentTime = 0;
	private long lasttime = 0;
	private static final int Total = 60;// 总秒数
	/**
	 * Seconds left in the countdown. It is set to Total before each countdown and decremented once
	 * per loopPlay run.
	 */
	private int times;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_register_one);
		intView();
		setListeners();
	}

	private void intView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.register_team);
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);

		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
		et_ver_code = (EditText) findViewById(R.id.et_ver_code);
		et_ver_code.setInputType(InputType.TYPE_CLASS_PHONE);
		btn_skip = (Button) findViewById(R.id.btn_skip);
		tv_get_vercode = (Button) findViewById(R.id.get_ver_code);
		btn_skip.setText(R.string.register);

		et_pwd = (EditText) findViewById(R.id.et_pwd);
		img_show_hidden = (ImageView) findViewById(R.id.img_show_hidden);
		et_invitecode = (EditText) findViewById(R.id.et_invite);
		ll_useragree = (LinearLayout) findViewById(R.id.ll_useragree);
		tv_useragree = (TextView) findViewById(R.id.tv_useragree);
		img_useragree = (ImageView) findViewById(R.id.img_useragree);
		// Opening the agreement also counts as accepting it, so the icon and isTrue are set before
		// UserAgreementActivity starts.
		tv_useragree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				img_useragree.setImageResource(R.drawable.cb_true_blue);
				isTrue = true;
				ActivityUtil.startActivity(RegisterActivity.this,
						UserAgreementActivity.class);
			}
		});
	}

	private void setListeners() {
		ly_left_back.setOnClickListener(this);
		tv_get_vercode.setOnClickListener(this);
		btn_skip.setOnClickListener(this);
		img_show_hidden.setOnClickListener(this);
		ll_useragree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll: // 回退图标
			ActivityUtil.finish(this);
			break;
		case R.id.get_ver_code: // 获取验证码
			// All three fields are read here, but only the mobile number decides whether the code
			// request is sent.
			mobile = et_mobile.getText().toString().trim();
			verCode = et_ver_code.getText().toString().trim();
			invitecode = et_invitecode.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				toast("手机号码不能为空");
			} else if (!mobile.matches("^[1][3-9][0-9]{9}$")) {
				toast("手机号码格式有误");
			} else {
				getVerCode();
			}
			break;

		case R.id.img_show_hidden: // 显示或隐藏密码
			if (hidding) {
				img_show_hidden.setImageDrawable(getResources().getDrawable(
						R.drawable.show));
				// HideReturnsTransformationMethod shows the characters in plain text;
				// PasswordTransformationMethod in the other branch masks them again.
				et_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				hidding = false;
			} else {
				img_show_hidden.setImageDrawable(getResources().getDrawable(
						R.drawable.hidden));
				et_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				hidding = true;
			}
			break;
		case R.id.btn_skip: // 注册步骤一到步骤二
			mpwd = et_pwd.getText().toString().trim();
			if (checkParam()) {
				if (lasttime - curentTime > 300000) {
					toast("验证码失效");
					return;
				} else if ((mQcode != null && mQcode.equals(et_ver_code
						.getText().toString().trim()))) {
					// Reached only when the trimmed typed code equals mQcode. An empty password
					// stops here, before any request is made.
					if (TextUtils.isEmpty(mpwd)) {
						toast("请输入密码");
						return;
					}
					requestRegister();
				} else {
					toast("验证码不正确");

				}
			}
			break;
		case R.id.ll_useragree:
			if (isTrue) {
				img_useragree.setImageResource(R.drawable.cb_false_blue);
				isTrue = false;
			} else {
				img_useragree.setImageResource(R.drawable.cb_true_blue);
				isTrue = true;
			}
			break;
		}
	}

	// 进行验证参数
	protected boolean checkParam() {
		return true;
	}

	/**
	 * @说明:获取验证码请求
	 */
	private void getVerCode() {
		// The mobile number is read from the field again; flag and type are fixed request values.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/message/send-code01";
		String mobile = et_mobile.getText().toString().trim();
		params.put("mobile", mobile);
		params.put("flag", "1");
		params.put("type", "2");
		// The dialog is shown before the request and dismissed first in both callbacks, so either
		// outcome closes it.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] response) {
				dlg.dismiss();
				try {
					// A parse error or a missing result/code field is caught and only printed, so
					// mQcode keeps its previous value.
					JSONObject obj = new JSONObject(new String(response));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");
						mQcode = result.getString("code");
					} else {
						JsonUtil.toastWrongMsg(RegisterActivity.this, obj);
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
					// If the failure body is absent or not JSON, the exception is caught here and
					// the user sees no message.
					JSONObject obj = new JSONObject(new String(response));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The countdown starts as soon as the request is queued, without waiting for its result.
		// The button stays unclickable until loopPlay finishes.
		times = Total;
		tv_get_vercode.setClickable(false);
		mHandler.post(loopPlay);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		};
	};
	/**
	 * Runs once at once and then every 1000 ms. The first run shows 59秒 and the run at about 59 s
	 * shows 0秒. The next run drops times to -1, restores the label, re-enables the button and
	 * resets times to 60.
	 */
	Runnable loopPlay = new Runnable() {
		@Override
		public void run() {

			times--;
			if (times >= 0) {
				tv_get_vercode.setText(times + "秒");
				mHandler.postDelayed(loopPlay, 1000);
			} else {
				tv_get_vercode.setText("获取验证码");
				tv_get_vercode.setClickable(true);
				times = 60;
			}
		}
	};

	/**
	 * @说明:注册请求
	 */
	private void requestRegister() {
		// Fields are read again so current values are sent. The code sent is mQcode, which onClick
		// has just confirmed equals the typed code.
		mobile = et_mobile.getText().toString().trim();
		verCode = et_ver_code.getText().toString().trim();
		mpwd = et_pwd.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/user/signup";
		params.put("mobile", mobile);
		params.put("password", mpwd);
		params.put("code", mQcode);
		invitecode = et_invitecode.getText().toString().trim();
		params.put("invitecode", invitecode);// 邀请码
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] response) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(response));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");
						// If result has no id, the exception skips saving and navigation entirely
						// and leaves the user on this screen.
						String id = result.getString("id");
						// 用户注册成功后,服务端返回用户账号然后保存手机号,用户账号到本地
						SharedPrefUtil.setPhone(et_mobile.getText().toString()
								.trim());
						SharedPrefUtil.setPwd(mpwd);
						SharedPrefUtil.setUserID(id);
						ActivityUtil.startActivity(RegisterActivity.this,
								CreateTeamActivity.class);
						ActivityUtil.finish(RegisterActivity.this);
					} else {
						JsonUtil.toastWrongMsg(RegisterActivity.this, obj);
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
