/*
 * Shows the user's avatar and name and offers four ways on: join a team, create a team, fast
 * experience, or log out. Join and create pass userID and userName to the next screen and close
 * this one, and log out returns to LoginActivity. Fast experience calls the fast-login API with
 * the phone from the launching intent. A success response starts a chat-server login with that
 * phone as the user name, then writes the returned profile into SharedPrefUtil and opens
 * MainActivity. The chat login is asynchronous, so the profile is saved and MainActivity started
 * without waiting for its outcome.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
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
 * 入驻企业选择页面(新)
 */
public class MainActivity02 extends BaseActivity {
	ImageCircleView img_head;// 头像
	TextView tv_name;// 姓名
	TextView tv_joinTeam;// 加入团队邀请码
	TextView tv_createTeam;// 创建团队邀请码
	TextView tv_fastExperience;// 快速体验版
	TextView tv_outLogin;// 退出登陆

	/**
	 * userID comes from SharedPrefUtil, while userName and phone come from intent extras and stay
	 * null if the launching screen did not supply them.
	 */
	String userID = ""; // 用户的id
	String userName = ""; // 用户的姓名
	String phone = ""; // 用户的手机号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userID = SharedPrefUtil.getUserID();
		// phone is read here because requestRegister and loginHX both depend on it as the login
		// identity.
		userName = getIntent().getStringExtra("userName");
		phone = getIntent().getStringExtra("phone");
		setContentView(R.layout.activity_join_team02);
		initView();
	}

	private void initView() {
		img_head = (ImageCircleView) findViewById(R.id.img_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_joinTeam = (TextView) findViewById(R.id.tv_joinTeam);
		tv_createTeam = (TextView) findViewById(R.id.tv_createTeam);
		tv_fastExperience = (TextView) findViewById(R.id.tv_fastExperience);
		tv_outLogin = (TextView) findViewById(R.id.tv_outLogin);

		// 加入团队
		findViewById(R.id.ll_joinTeam).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("userID", SharedPrefUtil.getUserID());
				intent.putExtra("userName", userName);
				intent.setClass(MainActivity02.this, JoinTeamActivity.class);
				startActivity(intent);
				// Finishing means the back key from the team screen does not return here.
				finish();
			}
		});
		// 创建团队
		findViewById(R.id.ll_createTeam).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("userID", SharedPrefUtil.getUserID());
				intent.putExtra("userName", userName);
				intent.setClass(MainActivity02.this, CreateTeamActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// 快速体验
		findViewById(R.id.ll_fastExperience).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRegister();
			}
		});
		// 退出登陆
		tv_outLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.startActivity(MainActivity02.this, LoginActivity.class);
				ActivityUtil.finish(MainActivity02.this);
			}
		});

		// 没有头像时按性别显示默认头像
		if ("http://app.teamwork.example/".equals(SharedPrefUtil.getHeadPic())) {
			if ("1".equals(SharedPrefUtil.getSex())) {
				img_head.setImageResource(R.drawable.man_default);
			} else if ("2".equals(SharedPrefUtil.getSex())) {
				img_head.setImageResource(R.drawable.woman_default);
			}
		} else {
			Picasso.with(this).load(SharedPrefUtil.getHeadPic()).into(img_head);
		}
		tv_name.setText(userName);
	}

	/** 请求体验版数据 **/
	private void requestRegister() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/common/fast-login";
		params.put("mobile", phone);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					// If JsonUtil.isSuccess is false, only the dialog closes and the user stays on
					// this screen with no message.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						loginHX(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// A missing or non-JSON error body throws inside the try, so only a stack
					// trace is printed and no toast appears.
					JSONObject json = new JSONObject(new String(responseBody));
					String msg = json.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 登陆环信服务器 **/
	private void loginHX(JSONObject obj) {
		EMChatManager.getInstance().login(phone, "111111", new EMCallBack() {
			@Override
			public void onSuccess() {
				// The chat credentials are kept on BaseApplication only after the chat server
				// accepts them.
				BaseApplication.getInstance().setUserName(phone);
				BaseApplication.getInstance().setPassword("111111");
				Log.d("main", "---------登陆聊天服务器成功！");
				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// The map is never filled, so an empty contact list is set in memory and an
					// empty list is saved to the database.
					Map<String, User> userlist = new HashMap<String, User>();
					// 设置为空的联系人列表
					((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
					// 将好友数据保存至数据库
					UserDao dao = new UserDao(MainActivity02.this);

					List<User> users = new ArrayList<User>(userlist.values());
					dao.saveContactList(users);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("main", "---------登陆聊天服务器失败！");
					// If loading groups or conversations fails, the chat session is logged out and
					// the nickname update below is skipped.
					runOnUiThread(new Runnable() {
						public void run() {
							DemoHXSDKHelper.getInstance().logout(true, null);
						}
					});
					return;
				}
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						BaseApplication.currentUserNick.trim());
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}
		});

		// This block runs as soon as the chat login is issued, not after it succeeds, so the
		// profile is stored even if the chat login later fails.
		try {
			JSONObject o = new JSONObject(obj.getString("result"));
			SharedPrefUtil.setLogined(true);
			// For example, a head_pic of "img/a.png" is stored as the base URL followed by
			// "img/a.png".
			SharedPrefUtil.setHeadPic("http://app.teamwork.example/" + o.getString("head_pic").replace("null", ""));
			SharedPrefUtil.setUserID(o.getString("id"));
			SharedPrefUtil.setUserName(o.getString("name"));
			SharedPrefUtil.setPhone(phone);
			SharedPrefUtil.setAdmin(o.getString("is_admin"));
			SharedPrefUtil.setCompID(o.getString("company_id"));
			SharedPrefUtil.setCompName(o.getString("companyname"));
			SharedPrefUtil.setMood(o.getString("work_status"));
			SharedPrefUtil.setInviteCode(o.getString("invitecode"));
			SharedPrefUtil.setCompStatus(o.getString("company_status"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityUtil.startActivity(this, MainActivity.class);
		finish();
	}

	/**
	 * Only the title-bar back id is handled, and any other view id does nothing.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}

}
