/*
 * Runs the settings screen: it sets the title bar, shows exit rows by company status and fetches
 * the admin flag to show or hide the team-settings row. Each exit action passes through a
 * confirmation dialog from dialogOut. Sign-out (type 0) is handled locally by OutLogin. Leave-team
 * (type 1) and exit-trial (type 2) first call load, which fetches the address list and deletes
 * each contact's chat conversation and invite messages. load then chains to OutTeam or
 * OutExperience, whose success handlers reset the admin and login preferences, close the open
 * activities, launch the next screen and reset the push alias and the shared hashset tags.
 */
package com.talvalor.officetwo.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.start.LoginActivity;
import com.talvalor.officetwo.activity.start.MainActivity02;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.application.BaseApplication;
import com.talvalor.officetwo.beans.AddAdminiBean;
import com.talvalor.officetwo.hx.applib.controller.DemoHXSDKHelper;
import com.talvalor.officetwo.hx.chatuidemo.db.InviteMessgeDao;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.HttpUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	private LinearLayout ll_goback;
	private TextView tv_title;
	/**
	 * Set in onCreate and read inside the dialog's confirm listener, where `this` would mean the
	 * listener rather than the activity.
	 */
	Context mcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mcontext = this;
		// initView sets the title bar first, then runs both admin checks, so the team-settings row
		// starts with its layout visibility until a response decides it.
		initView();
	}

	/**
	 * 加载是否是管理员
	 */
	private void loadAdmin() {
		// Relative path handed to HttpUtil.BaseHttp along with the params; loadIsAdmin queries the
		// same endpoint with an absolute URL and the same keys.
		String url= "common/is-admin";
		RequestParams params = new RequestParams();
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		
		JSONObject obj = HttpUtil.BaseHttp(url, params, this, 1);
		// A null result skips all handling, so no toast appears and the row keeps its current
		// visibility.
		if(obj != null){
			try {
				if (JsonUtil.isSuccess(obj)) {
					// "result" is read as a string and parsed again as an object; if it is not an
					// object string, the throw is caught and printed below.
					JSONObject o = new JSONObject(obj.getString("result"));
					// The flag is saved before the view change, so it is stored whatever value
					// comes back.
					SharedPrefUtil.setAdmin(o.getString("is_admin"));
					// Only the exact string "1" shows the divider and team-settings row; any other
					// value hides both.
					if("1".equals(o.getString("is_admin"))){
						findViewById(R.id.line).setVisibility(View.VISIBLE);
						findViewById(R.id.ll_teamSetting).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.line).setVisibility(View.GONE);
						findViewById(R.id.ll_teamSetting).setVisibility(View.GONE);
					}
					
				}else {
					JsonUtil.toastWrongMsg(SettingActivity.this, obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	private void initView() {
		doTitle();
		// Both checks update the same preference and the same two views, so whichever response is
		// handled last decides what the screen shows.
		loadIsAdmin();
		loadAdmin();
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("设置");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		// A company status of exactly "0" shows only the exit-trial row; any other value,
		// including null, shows leave-team and sign-out instead.
		if("0".equals(SharedPrefUtil.getCompStatus())){
			findViewById(R.id.ll_outTeam).setVisibility(View.GONE);
			findViewById(R.id.ll_outLogin).setVisibility(View.GONE);
			findViewById(R.id.ll_outExperience).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ll_outTeam).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_outLogin).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_outExperience).setVisibility(View.GONE);
		}
	}

	// 是否是管理员
	private void loadIsAdmin() {
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 String url = "http://app.example/apis/common/is-admin";
		 params.put("userid", SharedPrefUtil.getUserID());
		 params.put("companyid", SharedPrefUtil.getCompID());
		
		 // The response bytes are decoded as JSON here; malformed bodies or missing keys land in
		 // the catch and only print a stack trace.
		 client.post(url, params, new AsyncHttpResponseHandler() {
		
			 @Override
			 public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				 try {
					 JSONObject obj = new JSONObject(new String(responseBody));
					 if (JsonUtil.isSuccess(obj)) {
						 JSONObject o = new JSONObject(obj.getString("result"));
						 SharedPrefUtil.setAdmin(o.getString("is_admin"));
						 if("1".equals(o.getString("is_admin"))){
						 	findViewById(R.id.line).setVisibility(View.VISIBLE);
						 	findViewById(R.id.ll_teamSetting).setVisibility(View.VISIBLE);
						 }else{
						 	findViewById(R.id.line).setVisibility(View.GONE);
						 	findViewById(R.id.ll_teamSetting).setVisibility(View.GONE);
						 }
						
					 }else {
						 JsonUtil.toastWrongMsg(SettingActivity.this, obj);
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		
			 @Override
			 public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				 // A network or HTTP failure only shows a toast; the admin preference and row
				 // visibility stay as they were.
				 Toast.makeText(SettingActivity.this, "请检查网络",Toast.LENGTH_SHORT).show();
			 }
		});
	}

	// 点击dialog
	private void dialogOut(int type) {
		// type selects the action: 0 signs out, 1 leaves the team, and any other value exits the
		// trial; the same value picks the dialog title and the confirm action.
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		if (type == 0) {
			tv_title.setText(getResources().getString(R.string.dialog_out_login));
		} else if (1 == type) {
			tv_title.setText(getResources().getString(R.string.dialog_out_comp));
		} else {
			tv_title.setText("退出体验");
		}
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Type 1 goes through load(0), which ends in OutTeam; other non-zero types go
				// through load(1), which ends in OutExperience.
				if (type == 0) {
					OutLogin();
				} else if (1 == type) {
					load(0);
				} else {
					load(1);
				}
				// 清除通知栏
				JPushInterface.clearAllNotifications(mcontext);
				// Notifications and the cached photo are cleared as soon as the user confirms,
				// before load's requests finish, so they stay cleared even if leaving then fails.
				BaseApplication.getInstance().setUserPhoto(null);
				dialog.cancel();
			}
		});
	}

	/**
	 * 退出体验
	 */
	private void OutExperience() {
		// Reached only from load with type 1, after conversations are deleted; it sends user_id
		// and company_id, unlike the userid and companyid keys used for the admin check.
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 String url = "http://app.example/apis/common/exit-test";
		 params.put("user_id", SharedPrefUtil.getUserID());
		 params.put("company_id", SharedPrefUtil.getCompID());
		
		 client.post(url, params, new AsyncHttpResponseHandler() {
		
			 @Override
			 public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				 try {
					 JSONObject obj = new JSONObject(new String(responseBody));
					 if (JsonUtil.isSuccess(obj)) {
						 // Only the admin flag and logged-in state are reset here; user id, name
						 // and company stay stored, unlike in cleanSharedPref.
						 SharedPrefUtil.setAdmin("0");
						 SharedPrefUtil.setLogined(false);
						 BaseApplication.getInstance().clearActivities();
						 // MainActivity02 is started first and LoginActivity second, so the login
						 // screen, carrying the stored user name, opens on top.
						 ActivityUtil.startActivity(SettingActivity.this, MainActivity02.class);
						 Intent intent = new Intent();
						 intent.putExtra("userName",
						 SharedPrefUtil.getUserName());
						 intent.setClass(SettingActivity.this, LoginActivity.class);
						 startActivity(intent);
						
						 // hashset is shared with OutTeam; as a set, repeated adds leave it
						 // holding one element.
						 hashset.add("");
						 // The alias and tag callbacks only log the result string; a failed reset
						 // is not retried or shown.
						 JPushInterface.setAlias(SettingActivity.this, "",new TagAliasCallback() {
							 @Override
							 public void gotResult(int arg0, String arg1, Set<String> arg2) {
								 Log.e("info", arg1 + "-----------");
							 }
						 });
						
						 JPushInterface.setTags(SettingActivity.this, hashset,new TagAliasCallback() {
							 @Override
							 public void gotResult(int arg0, String arg1, Set<String> arg2) {
								 Log.e("info", arg1 + "------555555555555555555555555555-----");
							 }
						 });
						
					 }else {
						 JsonUtil.toastWrongMsg(SettingActivity.this, obj);
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		
			 @Override
			 public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				 Toast.makeText(SettingActivity.this, "请检查网络",Toast.LENGTH_SHORT).show();
			 }
		});
	}
	
	
	
	/**
	 * Tag set passed to JPushInterface.setTags by both OutTeam and OutExperience.
	 */
	Set<String> hashset = new HashSet<String>();
	
	/**
	 * 删除环信
	 */
	private void load(final int type) {
		// Runs before leaving the team or trial; type 0 continues to OutTeam and any other value
		// to OutExperience.
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 String url = "http://app.example/apis/address-book/address-list01";
		 params.put("user_id", SharedPrefUtil.getUserID());
		 params.put("company_id", SharedPrefUtil.getCompID());
		
		 client.post(url, params, new AsyncHttpResponseHandler() {
		
			 @Override
			 public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				 try {
					 JSONObject obj = new JSONObject(new String(responseBody));
					 if (JsonUtil.isSuccess(obj)) {
						 // Strips every bracket and wraps the rest in one pair, flattening grouped
						 // arrays into one list: "[[{a},{b}],[{c}]]" becomes "[{a},{b},{c}]".
						 String str = "["+ obj.getString("result").replace("[", "").replace("]", "")+ "]";
						 List<AddAdminiBean> mList = JSON.parseArray(str,AddAdminiBean.class);
						 InviteMessgeDao dao = new InviteMessgeDao(SettingActivity.this);
						 for (int i = 0; i < mList.size(); i++) {
							 // Each contact's mobile number keys both the chat conversation and
							 // the stored invite messages being removed.
							 EMChatManager.getInstance().deleteConversation(mList.get(i).getMobile());
							 InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(SettingActivity.this);
							 inviteMessgeDao.deleteMessage(mList.get(i).getMobile());
						 }
						 // Reached only on a success response; an error response, a parse failure
						 // or an empty onFailure ends the flow silently after the dialog has
						 // closed.
						 if(type == 0){
							 OutTeam();
						 }else{
							 //退出体验
							 OutExperience();
						 }
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		
			 @Override
			 public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			 }
		});
	}

	/**
	 * 退出团队
	 */
	private void OutTeam() {
		// Uses GET, while the other calls in this class use POST.
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 String url = "http://app.example/apis/user/logout-team";
		 params.put("user_id", SharedPrefUtil.getUserID());
		 params.put("company_id", SharedPrefUtil.getCompID());
		
		 client.get(url, params, new AsyncHttpResponseHandler() {
		
			 @Override
			 public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				 try {
					 JSONObject obj = new JSONObject(new String(responseBody));
					 if (JsonUtil.isSuccess(obj)) {
						 // Only the admin flag and logged-in state are reset; the stored user name
						 // and phone are read just below for the intent extras.
						 SharedPrefUtil.setAdmin("0");
						 SharedPrefUtil.setLogined(false);
						 // Activities are cleared before the new one starts, so MainActivity02
						 // becomes the only screen, receiving the name and phone.
						 BaseApplication.getInstance().clearActivities();
						 Intent intent = new Intent();
						 intent.putExtra("userName",SharedPrefUtil.getUserName());
						 intent.putExtra("phone",SharedPrefUtil.getPhone());
						 intent.setClass(SettingActivity.this, MainActivity02.class);
						 startActivity(intent);
						
						 hashset.add("");
						 JPushInterface.setAlias(SettingActivity.this, "",new TagAliasCallback() {
							 @Override
							 public void gotResult(int arg0, String arg1, Set<String> arg2) {
								 Log.e("info", arg1 + "-----------");
							 }
						 });
						
						 JPushInterface.setTags(SettingActivity.this, hashset,
						 new TagAliasCallback() {
							 @Override
							 public void gotResult(int arg0, String arg1,Set<String> arg2) {
								 Log.e("info", arg1 + "------555555555555555555555555555-----");
							 }
						 });
					 }else {
						 JsonUtil.toastWrongMsg(SettingActivity.this, obj);
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		
			 @Override
			 public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				 Toast.makeText(SettingActivity.this, "请检查网络",Toast.LENGTH_SHORT).show();
			 }
		});
	}

	// 退出登入
	private void OutLogin() {
		// 清除所有的activity
		BaseApplication.getInstance().clearActivities();
		// Sign-out is purely local with no server call: close screens, open login, log out of
		// chat, reset the push alias, then wipe preferences.
		ActivityUtil.startActivity(this, LoginActivity.class);
		DemoHXSDKHelper.getInstance().logout(true, null);
		JPushInterface.setAlias(this, "", null);
		cleanSharedPref();
	}

	// 清除缓存
	private void cleanSharedPref() {
		// Resets admin, user id, name, login flag and company id and name; other stored values
		// such as phone, company status and shortcut keys are left alone.
		SharedPrefUtil.setAdmin("0");
		SharedPrefUtil.setUserID("");
		SharedPrefUtil.setUserName("");
		SharedPrefUtil.setLogined(false);
		SharedPrefUtil.setCompID("");
		SharedPrefUtil.setCompName("");
	}

	/**
	 * Dispatches by the clicked view's id; the change-team row only shows a toast, and unmatched
	 * ids do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.ll_jurisdiction:
			ActivityUtil.startActivity(this, PermissionsActivity.class);
			break;
		case R.id.ll_teamSetting:
			ActivityUtil.startActivity(this, CompSettingActivity.class);
			break;
		case R.id.ll_shortKey:
			ActivityUtil.startActivity(this, ShortcutKeySettingActivity.class);
			break;
		case R.id.ll_personInfo:
			ActivityUtil.startActivity(this, PersonInfoActivity.class);
			break;
		case R.id.ll_changeTeam:
			toast("切换团队");
			break;
		case R.id.ll_outTeam:
			dialogOut(1);// 退出团队
			break;
		case R.id.ll_outLogin:
			dialogOut(0);// 退出登录
			break;
		case R.id.ll_outExperience://退出体验
			dialogOut(2);
			break;

		default:
			break;
		}
	}

}
