/*
 * Runs the quick-trial sign-up screen. The user enters a mobile number, requests an SMS code, then
 * types it back with a password and an optional invite code; they are then registered, logged into
 * the chat service and sent to MainActivity. onClick handles every button by view id. getVerCode
 * stores the server-issued code in mQcode and starts the loopPlay countdown on mHandler, and the
 * submit branch checks the typed code against mQcode before calling requestRegister. A successful
 * registration goes to loginHX, which starts the chat login, saves the returned profile through
 * doShared and opens the main screen without waiting for the login callback.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FastExperienceActivity extends BaseActivity implements
		View.OnClickListener {
	private Button tv_get_vercode;
	private ImageView img_show_hidden, img_useragree;
	private EditText et_mobile, et_ver_code, et_pwd, et_invite;
	private LinearLayout ly_left_back;
	private Button btn_skip;
	/**
	 * mQcode holds the code returned by the send-code request; it stays null until a successful
	 * response arrives, so submitting before that always gives the wrong-code toast.
	 */
	private String mobile, verCode, mpwd, mQcode;
	private TextView tv_title, tv_useragree;
	private EditText et_invitecode;
	/**
	 * hidding tracks whether et_pwd is masked; it starts true to match the masked password field
	 * and flips on each tap of img_show_hidden.
	 */
	private boolean hidding = true;
	boolean isTrue = true;
	/**
	 * times is the number of countdown seconds left; it is set to Total before each countdown and
	 * again after one ends.
	 */
	private int times;
	/**
	 * curentTime and lasttime feed the 300000 ms expiry check in the submit branch; both start at
	 * 0, so their difference is 0 and that check does not reject.
	 */
	private long curentTime = 0, lasttime = 0;
	/**
	 * Total is the countdown length in seconds.
	 */
	private static final int Total = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_fast_experience);
		intView();
		setListeners();
	}

	/**
	 * Looks up all views once; later methods assume these fields are non-null, so this must run
	 * before setListeners. et_invitecode and et_invite both bind R.id.et_invite, and
	 * requestRegister reads et_invite.
	 */
	private void intView() {

		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("快速体验");
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);

		et_mobile = (EditText) findViewById(R.id.et_mobile);
		// TYPE_CLASS_PHONE brings up the phone keypad, here for the number and below for the
		// numeric code.
		et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);

		et_ver_code = (EditText) findViewById(R.id.et_ver_code);
		et_ver_code.setInputType(InputType.TYPE_CLASS_PHONE);

		btn_skip = (Button) findViewById(R.id.btn_skip);
		tv_get_vercode = (Button) findViewById(R.id.get_ver_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		img_show_hidden = (ImageView) findViewById(R.id.img_show_hidden);

		et_invitecode = (EditText) findViewById(R.id.et_invite);
		tv_useragree = (TextView) findViewById(R.id.tv_useragree);
		img_useragree = (ImageView) findViewById(R.id.img_useragree);
		et_invite = (EditText) findViewById(R.id.et_invite);
	}

	/**
	 * Makes this activity the click handler for back, get-code, submit and the password toggle;
	 * onClick tells them apart by view id.
	 */
	private void setListeners() {
		ly_left_back.setOnClickListener(this);
		tv_get_vercode.setOnClickListener(this);
		btn_skip.setOnClickListener(this);
		img_show_hidden.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_ver_code:
			// The number must be non-empty and match 11 digits, starting with 1 and then a digit
			// from 3 to 9: 13812345678 passes, 12812345678 fails the second digit and 1381234567
			// fails the length.
			mobile = et_mobile.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				toast("手机号码不能为空");
				break;
			} else if (!mobile.matches("^[1][3-9][0-9]{9}$")) {
				toast("手机号码格式有误");
				break;
			}
			getVerCode();
			break;

		case R.id.img_show_hidden:
			if (hidding) {
				// Showing the password swaps in the open-eye drawable and removes masking with
				// HideReturnsTransformationMethod; the else branch restores the mask and the
				// closed icon.
				img_show_hidden.setImageDrawable(getResources().getDrawable(
						R.drawable.show));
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
		case R.id.btn_skip:
			mpwd = et_pwd.getText().toString().trim();
			verCode = et_ver_code.getText().toString().trim();
			if ((lasttime - curentTime) > (300000)) {
				toast("验证码失效");
				break;
			} else if (mQcode != null
					&& mQcode.equals(et_ver_code.getText().toString().trim())) {
				if (TextUtils.isEmpty(mpwd)) {
					toast("请输入密码");
					break;
				} else {
					requestRegister();
				}
			} else {
				toast("验证码不正确");
				break;
			}
			break;
		case R.id.ll_useragree:
			// Switches the agreement checkbox image and isTrue together, so the drawable always
			// matches the flag.
			if (isTrue) {
				img_useragree.setImageResource(R.drawable.cb_false_blue);
				isTrue = false;
			} else {
				img_useragree.setImageResource(R.drawable.cb_true_blue);
				isTrue = true;
			}
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}

	protected boolean checkParam() {
		return true;
	}

	/** 请求获取验证码（HTTP GET的用法） */
	private void getVerCode() {
		// A new AsyncHttpClient is made for each request. The GET carries mobile, flag 1 and type
		// 2, and its handler runs only after this method has already started the countdown below.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String url = "http://app.server.example/apis/message/send-code01";

		String mobile = et_mobile.getText().toString().trim();

		params.put("mobile", mobile);
		params.put("flag", "1");

		params.put("type", "2");
		// The modal dialog is dismissed in both onSuccess and onFailure, so every completed
		// request closes it.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// Expects a JSON body. On success it copies result.code into mQcode; otherwise
					// JsonUtil shows the server's error. Parse failures are only printed and leave
					// mQcode unchanged.
					JSONObject obj = new JSONObject(new String(responseBody));

					if (JsonUtil.isSuccess(obj)) {

						JSONObject result = obj.getJSONObject("result");

						mQcode = result.getString("code");

						Log.e("aaaaaaaaa", "mQcode received");

					} else {
                        JsonUtil.toastWrongMsg(FastExperienceActivity.this,obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();

				try {

					// arg2 is the error body; if it is null or has no message field, the exception
					// is caught and no toast appears.
					String msg = new JSONObject(new String(arg2))
							.getString("message");

					toast(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The countdown starts as soon as the request is sent, whatever its outcome, and the
		// button stays unclickable until it ends.
		times = Total;
		tv_get_vercode.setClickable(false);
		mHandler.post(loopPlay);
	}

	/**
	 * mHandler handles no messages and exists only to post loopPlay; it is created while the
	 * activity is constructed, so it is bound to that thread's looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

		}
	};

	// 倒计时，每秒刷新一次按钮文字
	Runnable loopPlay = new Runnable() {
		// times is decremented before it is shown, so with Total 60 the first tick reads 59秒. The
		// label then counts down once a second to 0秒, and the next run (times -1) restores the
		// label, re-enables the button and resets times, about 60 seconds after the request.
		public void run() {
			times--;
			if (times >= 0) {
				tv_get_vercode.setText(times + "秒");
				mHandler.postDelayed(loopPlay, 1000);
			} else {
				tv_get_vercode.setText("获取验证码");
				tv_get_vercode.setClickable(true);
				times = Total;
			}
		}
	};

	/** 请求注册 */
	private void requestRegister() {
		// Re-reads all fields at send time. The code parameter sends mQcode, which onClick has
		// already matched against the typed code; the invite code may be empty.
		mobile = et_mobile.getText().toString().trim();
		verCode = et_ver_code.getText().toString().trim();
		mpwd = et_pwd.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String url = "http://app.server.example/apis/common/fast-test";

		params.put("mobile", mobile);
		params.put("password", mpwd);
		params.put("code", mQcode);
		params.put("invite_code", et_invite.getText().toString().trim());
 
		params.put("type", "2");
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(responseBody));

					if (JsonUtil.isSuccess(obj)) {
						// Only a success response goes on to chat login; a non-success response is
						// parsed but shows no message.
						loginHX(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				try {
					String msg = new JSONObject(new String(arg2))
							.getString("message");

					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 登陆环信
	private void loginHX(final JSONObject obj) {

		// The chat login uses the trimmed mobile number as the account name with a fixed password
		// literal, which onSuccess also stores in BaseApplication.
		EMChatManager.getInstance().login(
				et_mobile.getText().toString().trim(), "111111",
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						BaseApplication.getInstance().setUserName(
								et_mobile.getText().toString().trim());
						BaseApplication.getInstance().setPassword("111111");
						Log.d("main", "---------登陆聊天服务器成功！");
						try {
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance()
									.loadAllConversations();
							initializeContacts();

						} catch (Exception e) {
							e.printStackTrace();
							Log.d("main", "---------登陆聊天服务器失败！");
							runOnUiThread(new Runnable() {
								public void run() {
									DemoHXSDKHelper.getInstance().logout(true,
											null);
								}
							});
							return;
						}

						// 更新当前用户的nickname
						boolean updatenick = EMChatManager.getInstance()
								.updateCurrentUserNick(
										BaseApplication.currentUserNick
												.trim());
						// A failed nickname update is only logged; the login stays in place.
						if (!updatenick) {
							Log.e("LoginActivity", "update current user nick fail");
						}
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						// onError posts an empty runnable, so a failed chat login gives no
						// feedback on this screen.
						runOnUiThread(new Runnable() {
							public void run() {
							}
						});
					}
				});

		// These steps run right after login() is called, not in its callback, so the profile is
		// saved and MainActivity opens whatever the chat login outcome. A doShared failure is only
		// logged, and the app still moves to MainActivity.
		try {
			 doShared(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityUtil.startActivity(this, MainActivity.class);
		finish();

	}

	public void doShared(JSONObject obj) throws Exception {

		// Reads result as a string and parses it again; a missing key throws and stops the
		// remaining writes, while values already written to SharedPrefUtil stay set.
		JSONObject result = new JSONObject(obj.getString("result"));
		
		SharedPrefUtil.setLogined(true);
		// Every occurrence of the text null in head_pic is removed, so a head_pic of null stores
		// just the server root as the picture URL.
		SharedPrefUtil.setHeadPic("http://app.server.example/"
				+ result.getString("head_pic").replace("null", ""));
		SharedPrefUtil.setUserID(result.getString("id"));
		SharedPrefUtil.setUserName(result.getString("name"));
		SharedPrefUtil.setPhone(et_mobile.getText().toString().trim());

		SharedPrefUtil.setAdmin(result.getString("is_admin"));
		SharedPrefUtil.setCompID(result.getString("company_id"));
		SharedPrefUtil.setCompName(result.getString("companyname"));
		SharedPrefUtil.setMood(result.getString("work_status"));
		SharedPrefUtil.setInviteCode(result.getString("invitecode"));
		SharedPrefUtil.setCompStatus(result.getString("company_status"));
	}

	/**
	 * Builds an empty contact map, installs it as the in-memory list in DemoHXSDKHelper and passes
	 * the same empty contents as a list to UserDao.
	 */
	public void initializeContacts() {
		Map<String, User> userlist = new HashMap<String, User>();

		// 存入内存
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

}
