/*
 * Registration form for joining a company as a new member, with phone, SMS verification code,
 * name, password and an optional invite code. Tapping the get-code label calls getVerCode, which
 * stores the server's code in mQcode and starts a 60-second countdown on tv_code, driven by
 * loopPlay through mHandler. The submit branch of onClick checks the fields locally, including
 * comparing the typed code with mQcode. joinTeam then sends everything along with compID and opens
 * the waiting screen. compID and compName come from the launching intent and are read before the
 * view is built.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description:加入团队 -- 个人信息
 */
public class JoinTeamUserInfoActivity extends BaseActivity {
	
	String compID = "";
	String compName = "";
	private TextView tv_title;
	private LinearLayout ll_goback;
	private EditText et_phone;
	private EditText et_code;
	private EditText et_pwd;
	private EditText et_name;
	private EditText et_inviteCode;
	
	/**
	 * Starts true. A tap while it is true switches the password field to plain text, and each tap
	 * flips it together with the icon and the transformation method.
	 */
	Boolean isShow = true;
	private ImageView img_showPwd;
	private LinearLayout ll_useragree;
	private ImageView img_useragree;
	/**
	 * Whether the user agreement is accepted; while it is false, submit only shows a toast.
	 */
	boolean isTrue = true;
	private TextView tv_useragree;
	private long curentTime = 0;
	private long lasttime = 0;
	/**
	 * Code taken from the send-code response. It stays null until a request succeeds, so
	 * submitting before that always fails the code check.
	 */
	private String mQcode;//验证码
	private TextView tv_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		compID = getIntent().getStringExtra("compID");
		compName = getIntent().getStringExtra("compName");
		setContentView(R.layout.activity_join_team_userinfo);
		initView();
	}

	private void initView() {
		doTitle();
		ll_useragree = (LinearLayout) findViewById(R.id.ll_useragree);
		img_useragree = (ImageView) findViewById(R.id.img_useragree);
		tv_code = (TextView) findViewById(R.id.tv_getCode);
		img_showPwd = (ImageView) findViewById(R.id.img_showPwd);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_name = (EditText) findViewById(R.id.et_name);
		et_inviteCode = (EditText) findViewById(R.id.et_inviteCode);
		tv_useragree = (TextView) findViewById(R.id.tv_useragree);
		
		findViewById(R.id.tv_getCode).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!checkParam())
							return;
						getVerCode();
					}
				});
		// Opening the agreement text also marks it accepted: the checkbox image and isTrue are set
		// before the agreement screen is launched.
		tv_useragree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				img_useragree.setImageResource(R.drawable.cb_true_blue);
				isTrue = true;
				ActivityUtil.startActivity(JoinTeamUserInfoActivity.this, UserAgreementActivity.class);
			}
		});
		
		
	}
	/**
	 * @Description:标题
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.person_info);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Handles taps on the agreement row, back area, eye icon and submit button; nothing in this
	 * class registers it as a listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_useragree:
			if(isTrue){
				img_useragree.setImageResource(R.drawable.cb_false_blue);
				isTrue = false;
			}else{
				img_useragree.setImageResource(R.drawable.cb_true_blue);
				isTrue = true;
			}
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(JoinTeamUserInfoActivity.this);
			break;
		case R.id.img_showPwd:
			if(isShow){
				img_showPwd.setImageResource(R.drawable.show);
				et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//明文
				isShow = !isShow;
			}else{
				img_showPwd.setImageResource(R.drawable.hidden);
				et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//密文
				isShow = !isShow;
			}
			break;
		case R.id.btn_submit:
			// Checks run in a fixed order and stop at the first failure with a toast, so each tap
			// shows only one error.
			if(isTrue){
				String phone = et_phone.getText().toString().trim();
				String pwd = et_pwd.getText().toString().trim();
				String name = et_name.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					toast("手机号码不能为空");
				}else if(!phone.matches("^[1][3-9][0-9]{9}$")) {
					toast("手机号码格式有误");
				}else if ((lasttime - curentTime) > 300000) {
					toast("验证码失效");
				}else if(mQcode == null||!mQcode.equals(et_code.getText().toString().trim())){//去除空格匹配
					toast("验证码不正确");
				}else if (TextUtils.isEmpty(name)) {
					toast("请输入姓名");
				}else if (TextUtils.isEmpty(pwd)) {
					toast("请输入密码");
				}else if(!pwd.matches("^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{6,20}$")){
					toast("输入密码必须包含大小写字母和数字，且大于6位");
				}else {
					joinTeam();
				}
			}else{
				toast("请选中用户协议");
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Gate for the code request; the shown body always returns true, so every tap on the label
	 * reaches getVerCode.
	 */
	protected boolean checkParam() {
		return true;
	}
	
	private void getVerCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/message/send-code01";
		String phone = et_phone.getText().toString().trim();
		params.put("mobile", phone);
		params.put("flag", "1");
		params.put("type", "2");
		final ProgressDialog dlg = ProgressDialog.show(JoinTeamUserInfoActivity.this, "", "请稍等");
		// Both callbacks dismiss the progress dialog first. On success the code field of the
		// result object is stored and the countdown starts; otherwise the server message is
		// toasted. A parse exception is only printed, and no countdown starts.
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						JsonUtil.toastWrongMsg(JoinTeamUserInfoActivity.this, obj);
						JSONObject o = new JSONObject(obj.getString("result"));
						mQcode = o.getString("code");
						Log.e("aaaaaaaaa", "mQcode received");
						// Setting times to 60 before posting makes the first run show 59 at once.
						// tv_code stays unclickable until the countdown ends, so no second request
						// can be made meanwhile.
						times = 60;
        				tv_code.setClickable(false);
	        			mHandler.post(loopPlay);
					} else {
						JsonUtil.toastWrongMsg(JoinTeamUserInfoActivity.this, obj);
					}
				} catch (Exception e) {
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
	private void joinTeam() {
		final String phone = et_phone.getText().toString().trim();
		final String name = et_name.getText().toString().trim();
		final String pwd = et_pwd.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/user/add-team";
		params.put("mobile", phone);
		params.put("password", pwd);
		params.put("name", name);
		params.put("company_id", compID);
		// Sends the code stored from the server response rather than the text in et_code; the two
		// are equal only because submit requires it.
		params.put("code", mQcode);
		params.put("invitecode", et_inviteCode.getText().toString().trim());
		final ProgressDialog dlg = ProgressDialog.show(JoinTeamUserInfoActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// On success the waiting screen gets the entered name and this activity's
					// compName extra, which is null if the launcher did not supply it; this screen
					// then finishes.
					if (JsonUtil.isSuccess(obj)) {
						Intent intent = new Intent();
						intent.putExtra("name", name);
						intent.putExtra("compName", compName);
						intent.setClass(JoinTeamUserInfoActivity.this, WaitJoinTeamActivity.class);
						startActivity(intent);
						JsonUtil.toastWrongMsg(JoinTeamUserInfoActivity.this, obj);
						finish();
					} else {
						JsonUtil.toastWrongMsg(JoinTeamUserInfoActivity.this, obj);
					}
				} catch (Exception e) {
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
	
	private static final int Total = 60 ;
	private int times;
	/**
	 * Used only to post loopPlay; handleMessage does nothing because no messages are sent.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
	// 获取验证码按钮的倒计时
	Runnable loopPlay = new Runnable() {
		@Override
		public void run() {
			times--;
			if (times >= 0) {
				tv_code.setText(times + "秒");
				mHandler.postDelayed(loopPlay, 1000);
			}else {
				tv_code.setText("获取验证码");
				tv_code.setClickable(true);
				times = Total;
			}
		}
	};
}
