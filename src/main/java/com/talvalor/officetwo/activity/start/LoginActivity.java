/*
 * Login screen that also leads to fast trial, password recovery, joining a team and creating a
 * team. On the very first login the button stores a default shortcut value, then calls login,
 * which checks the phone and password and sends them to the server. The status in the result picks
 * the next screen: 1 opens the waiting-for-approval screen and 5 stores basic user data and opens
 * MainActivity02. Any other value logs into the chat service, saves the full profile through
 * doShared and opens MainActivity. The shared dlg field is shown by login and dismissed in the
 * callbacks.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.application.BaseApplication;
import com.talvalor.officetwo.hx.applib.controller.DemoHXSDKHelper;
import com.talvalor.officetwo.hx.applib.controller.HXSDKHelper;
import com.talvalor.officetwo.hx.chatuidemo.db.UserDao;
import com.talvalor.officetwo.hx.chatuidemo.domain.User;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录页面(首页)
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";

	private Button btn_login;
	private TextView tvToRegister;
	private TextView tvToChangePwd;
	private EditText etPhone;
	private EditText etPwd;
	private TextView tv_jointeam;// 加入团队
	private TextView tv_forgetpwd;// 忘记密码
	private LinearLayout ll_createteam;// 创建团队
	private LinearLayout ll_fastExperience;// 快速体验

	String userID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViews();
		setListeners();
	}

	/**
	 * 查找控件
	 */
	private void findViews() {
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_forgetpwd = (TextView) findViewById(R.id.tv_forgot_pwd);
		tv_jointeam = (TextView) findViewById(R.id.tv_join_team);

		etPhone = (EditText) findViewById(R.id.et_username);
		// Prefills the last saved phone number and moves the cursor to its end.
		etPhone.setText(SharedPrefUtil.getPhone());// 显示账号
		etPhone.setSelection(etPhone.getText().toString().trim().length());

		etPwd = (EditText) findViewById(R.id.et_password);
		ll_createteam = (LinearLayout) findViewById(R.id.ll_create_team);// 创建团队
		ll_fastExperience = (LinearLayout) findViewById(R.id.ll_fastExperience);// 快速体验
	}

	/**
	 * 事件
	 */
	private void setListeners() {
		btn_login.setOnClickListener(this);
		ll_createteam.setOnClickListener(this);
		tv_jointeam.setOnClickListener(this);
		tv_forgetpwd.setOnClickListener(this);
		ll_fastExperience.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_fastExperience:// 快速体验
			ActivityUtil.startActivity(LoginActivity.this, FastExperienceActivity.class);
			break;
		case R.id.tv_forgot_pwd:// 忘记密码
			ActivityUtil.startActivity(LoginActivity.this, ForgotPwdActivity.class);
			break;
		case R.id.btn_login:
			// The first-login flag is cleared before logging in, so the default shortcut value is
			// written only once even if this login then fails; both branches call login.
			if (SharedPrefUtil.getFirstLogin()) {
				SharedPrefUtil.setShortKey("0#1#2#3#4#5");// 存储快捷键默认值
				SharedPrefUtil.setFirstLogin(false);
				login();// 登录
			} else {
				login();// 登录
			}
			break;
		case R.id.tv_join_team://加入团队
			ActivityUtil.startActivity(LoginActivity.this, JoinTeamActivity.class);
			break;
		case R.id.ll_create_team:// 创建团队
			ActivityUtil.startActivity(LoginActivity.this, RegisterActivity.class);
			break;
		default:
			break;
		}
	}

	private void login() {
		final String phone = etPhone.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			toast("请输入手机号");
		} else if (TextUtils.isEmpty(pwd)) {
			toast("请输入密码");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://app.teamwork.example/apis/user/login";
			params.put("username", phone);
			params.put("password", pwd);
			dlg = ProgressDialog.show(LoginActivity.this, "", "请稍等");
			// The request runs asynchronously, and all navigation happens in its callbacks.
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						if (JsonUtil.isSuccess(obj)) {
							JSONObject o = new JSONObject(obj.getString("result"));
							// Status 1 opens the waiting screen without storing anything and
							// without finishing this screen, so back returns to the login form.
							if ("1".equals(o.getString("status"))) {// 审核等待
								dlg.dismiss();
								Intent intent = new Intent();
								intent.putExtra("compName", o.getString("companyname"));
								intent.putExtra("name", o.getString("name"));
								intent.setClass(LoginActivity.this, WaitJoinTeamActivity.class);
								startActivity(intent);
							} else if("5".equals(o.getString("status"))){

	     						// Status 5 saves the ID, name, head picture, phone and password.
	     						// It does not set the logged-in flag or company data, and it opens
	     						// MainActivity02 without finishing this screen.
	     						dlg.dismiss();
								SharedPrefUtil.setUserID(o.getString("id"));
								SharedPrefUtil.setUserName(o.getString("name"));
								// The server's picture path gets the base address prefixed, and
								// any literal "null" text is removed, so a missing picture yields
								// just the base address.
								SharedPrefUtil.setHeadPic("http://app.teamwork.example/"+o.getString("head_pic").replace("null", ""));
								SharedPrefUtil.setPhone(etPhone.getText().toString().trim());
								SharedPrefUtil.setPwd(etPwd.getText().toString().trim());
	     						Intent intent = new Intent();
	     						intent.putExtra("userID", o.getString("id"));
	     						intent.putExtra("userName", o.getString("name"));
	     						intent.putExtra("phone", phone);
	     						intent.setClass(LoginActivity.this, MainActivity02.class);
	     						LoginActivity.this.startActivity(intent);
							}else{
								// 登录环信服务器
								userID = new JSONObject(obj.getString("result")).getString("id");
						// Any other status logs into the chat service with the phone number as the
						// account; the call returns at once and its callback runs later.
						EMChatManager.getInstance().login(etPhone.getText().toString().trim(), "111111",
								new EMCallBack() {
									@Override
									public void onSuccess() {// 登录环信服务器
										// On chat login success the account is recorded on the
										// application object, then groups and conversations are
										// loaded and contacts are set up. If loading throws, the
										// chat session is logged out on the UI thread and the
										// nickname update is skipped.
										BaseApplication.getInstance().setUserName(etPhone.getText().toString().trim());
										BaseApplication.getInstance().setPassword("111111");
										Log.d("main", "---------登陆聊天服务器成功！");
										try {
											EMGroupManager.getInstance().loadAllGroups();
											EMChatManager.getInstance().loadAllConversations();
											initializeContacts();// 初始化联系人
										} catch (Exception e) {
											e.printStackTrace();
											Log.d("main", "---------登陆聊天服务器失败！");
											LoginActivity.this.runOnUiThread(new Runnable() {
												public void run() {
													DemoHXSDKHelper.getInstance().logout(true, null);
												}
											});
											return;
										}
										// Runs only after loading succeeded; a failed nickname
										// update is only logged.
										boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
												BaseApplication.currentUserNick.trim());
										if (!updatenick) {// 更新当前用户的nickname
											Log.e("LoginActivity", "update current user nick fail");
										}
									}
									@Override
									public void onProgress(int progress, String status) {
									}
									@Override
									public void onError(int code, String message) {
										LoginActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
											}
										});
									}
								});
						// These steps run right after the chat login is started, without waiting
						// for its callback, so MainActivity opens whatever the chat result turns
						// out to be.
						doShared(obj);
						ActivityUtil.startActivity(LoginActivity.this, MainActivity.class);
						finish();
							}
						} else {
							// A non-success reply dismisses the dialog and toasts the server's
							// message.
							dlg.dismiss();
							JsonUtil.toastWrongMsg(LoginActivity.this, obj);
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
	}
	/**
	 * Kept as a field so the anonymous callbacks can reach the dialog created in login; each login
	 * call replaces it.
	 */
	ProgressDialog dlg;
	
	

	/**
	 * 初始化联系人
	 */
	private void initializeContacts() {
		// The contact map starts empty and nothing fills it here, so the SDK helper receives an
		// empty map and the DAO saves an empty list.
		Map<String, User> userlist = new HashMap<String, User>();
		((DemoHXSDKHelper) HXSDKHelper
				.getInstance())
				.setContactList(userlist);
		// 存入内存
		// 获取本地联系人之间的关系,保存到本地，此时只是保存到本地，方便下次程序再次加载联系人的时候已经登录了环信
		UserDao dao = new UserDao(LoginActivity.this);// 获取本地联系人
		// 保存本地的联系人，调用完setContactList要重新保存，
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	/**
	 * 保存登录成功后的部分数据
	 */
	private void doShared(JSONObject obj) throws Exception {
		// Reads each field from the result object; a missing key throws. onSuccess catches that
		// after the chat login has already started and before MainActivity is opened.
		JSONObject o = new JSONObject(obj.getString("result"));
		// Unlike the status 5 branch, this marks the user as logged in and also stores the admin
		// flag, company ID and name, mood, invite code and company status.
		SharedPrefUtil.setLogined(true);
		SharedPrefUtil.setHeadPic("http://app.teamwork.example/"+o.getString("head_pic").replace("null", ""));
		SharedPrefUtil.setUserID(o.getString("id"));
		SharedPrefUtil.setUserName(o.getString("name"));
		SharedPrefUtil.setPhone(etPhone.getText().toString().trim());
		SharedPrefUtil.setPwd(etPwd.getText().toString().trim());
		SharedPrefUtil.setAdmin(o.getString("is_admin"));// 是否是管理员
		SharedPrefUtil.setCompID(o.getString("company_id"));
		SharedPrefUtil.setCompName(o.getString("companyname"));
		SharedPrefUtil.setMood(o.getString("work_status"));// 心情
		SharedPrefUtil.setInviteCode(o.getString("invitecode"));// 推荐码
		SharedPrefUtil.setCompStatus(o.getString("company_status"));// 公司状态
		
	}




	/**
	 * Plain holder of public string fields with no behaviour.
	 */
	public static class Item {
		public String id;
		public String letter;
		public String name;
		public String flag;
		public String img;
		public String keyid;
		public String typ;
		public String company;
		public String valid;
		public String sex;
	}
	

}
