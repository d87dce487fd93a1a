/*
 * Shows a colleague's profile loaded from the server and offers call, chat, gift, reward and
 * position-editing actions. onCreate reads the "id" and "phone" extras and binds the views. It
 * then starts three independent asynchronous requests, whose replies may arrive in any order. load
 * fetches the profile, and setData fills the views and keeps name, img_url and type for the gift
 * and reward screens. loadIsAdmin saves the admin flag and shows or hides the position editor.
 * loadUserList builds chat users keyed by mobile number. When a position editor returns RESULT_OK
 * under request 200, the profile is fetched again.
 */
package com.talvalor.officetwo.activity.contacts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.CompMainDeptActivity;
import com.talvalor.officetwo.activity.setting.colleagues.ExceptionalActivity;
import com.talvalor.officetwo.activity.setting.colleagues.SendGiftActivity;
import com.talvalor.officetwo.activity.start.OrgArchiteActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AddAdminiBean;
import com.talvalor.officetwo.hx.chatuidemo.activity.ChatActivity;
import com.talvalor.officetwo.hx.chatuidemo.domain.User;
import com.talvalor.officetwo.hx.chatuidemo.utils.UserUtils;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	private ScrollView scrollView;
	private LinearLayout ll_goback;
	private ImageView bkgImg;
	private TextView tv_name;
	private TextView tv_pos;
	private TextView tv_dept;
	private TextView tv_phone;
	private TextView tv_qq;
	private TextView tv_wechat;
	private TextView tv_email;
	private ImageCircleView img_head;
	private ImageView img_sex;
	private TextView tv_editPos;
	/**
	 * Sent as user_id when no phone is given, as userID to CompMainDeptActivity, and as
	 * receiver_id to the gift and reward screens.
	 */
	String id = "";
	/**
	 * When non-empty, it is used for the profile lookup instead of id.
	 */
	String phone = "";
	/**
	 * img_url is set only when the profile has a head_pic, so it stays null otherwise and is
	 * forwarded that way.
	 */
	private String img_url, receiver_id;
	/**
	 * Receives the sex code only when a head_pic exists. Without one it stays "" when forwarded.
	 */
	private String type = "";
	/**
	 * Set only from a usable "name" in setData and passed to the gift and reward screens.
	 */
	private String name="";
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		id = getIntent().getStringExtra("id");
		phone = getIntent().getStringExtra("phone");
		initView();
		initEvent();
		// The three requests start after initView because their callbacks write into the bound
		// views.
		load();
		loadIsAdmin();
		loadUserList();
	}

	private void initView() {
		doTitle();
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		bkgImg = (ImageView) findViewById(R.id.img_bg);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_wechat = (TextView) findViewById(R.id.tv_weChat);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_editPos = (TextView) findViewById(R.id.tv_editPos);
		img_head = (ImageCircleView) findViewById(R.id.img_head);
		img_sex = (ImageView) findViewById(R.id.img_sex);
	}

	private void doTitle() {
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		// Sends the viewed user's id to CompMainDeptActivity. A RESULT_OK reply under request 200
		// makes onActivityResult call load again.
		tv_editPos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				// 编辑岗位
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, CompMainDeptActivity.class);
				intent.putExtra("userID", id);
				startActivityForResult(intent, 200);
			}
		});

	}

	// 获取通讯录用户的聊天昵称和头像
	private void loadUserList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.sample.example/apis/address-book/address-list01";
		// The address list is requested for the signed-in user and company, not for the profile
		// being shown.
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final int arg0, final Header[] arg1, final byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// Removes all brackets and wraps the result in a single pair, flattening
						// nested arrays. For example, [[{a}],[{b}]] becomes {a},{b} and then
						// [{a},{b}].
						String str = "[" + obj.getString("result").replace("[", "").replace("]", "") + "]";
						List<AddAdminiBean> mList = JSON.parseArray(str, AddAdminiBean.class);
						Map<String, User> map = new HashMap<String, User>();
						for (int i = 0; i < mList.size(); i++) {
							// Entries whose id is the empty string are skipped. A null id is not
							// equal to "", so those entries are kept.
							if (!("".equals(mList.get(i).getId()))) {
								User userItem = new User();
								userItem.setUsername(mList.get(i).getMobile());
								userItem.setNick(mList.get(i).getName());
								userItem.setAvatar(mList.get(i).getHead_pic());
								// Keyed by mobile number, so a later entry with the same mobile
								// replaces an earlier one.
								map.put(mList.get(i).getMobile(), userItem);
							}
						}
						// The finished map is passed to the UserUtils constructor, and the new
						// instance is not kept.
						new UserUtils(map);
					}
				} catch (final Exception e) {
					// Parse errors are only printed, and onFailure is empty, so a failed list load
					// leaves no visible trace.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(final int arg0, final Header[] arg1, final byte[] arg2, final Throwable arg3) {

			}

		});

	}

	// 获取是否为管理员
	private void loadIsAdmin() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.sample.example/apis/common/is-admin";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final int arg0, final Header[] arg1, final byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						// The flag is saved before the view changes. Any value other than "1"
						// hides the position editor.
						SharedPrefUtil.setAdmin(o.getString("is_admin"));
						if ("1".equals(o.getString("is_admin"))) {
							tv_editPos.setVisibility(View.VISIBLE);
						} else {
							tv_editPos.setVisibility(View.GONE);
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(final int arg0, final Header[] arg1, final byte[] arg2, final Throwable arg3) {

			}
		});
	}

	// 端用户获取用户信息
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.sample.example/apis/user/view";
		// The lookup goes by phone when one was passed and by id otherwise. The company id is
		// always sent.
		if (TextUtils.isEmpty(phone)) {
			params.put("user_id", id);
		} else {
			params.put("phone", phone);
		}
		params.put("company_id", SharedPrefUtil.getCompID());
		// Both callbacks dismiss this dialog, so it closes on success and on network failure
		// alike.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final int arg0, final Header[] arg1, final byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						// A reply that is not a success shows the server's message and leaves the
						// views unchanged.
						JsonUtil.toastWrongMsg(UserInfoActivity.this, obj);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(final int arg0, final Header[] arg1, final byte[] arg2, final Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	private void setData(JSONObject obj) throws Exception {
		// Same bracket stripping as the list parse, but the result is read as a single object. A
		// missing key throws and skips every later field.
		JSONObject o = new JSONObject(obj.getString("result").replace("[", "").replace("]", ""));
		if (!TextUtils.isEmpty(o.getString("name")) && !"null".equals(o.getString("name"))) {
			tv_name.setText(o.getString("name"));
			// Kept so the gift and reward screens get the displayed name.
			name=o.getString("name");
		}
		if (!TextUtils.isEmpty(o.getString("job")) && !"null".equals(o.getString("job"))) {
			tv_pos.setText(o.getString("job"));
		}
		if (!TextUtils.isEmpty(o.getString("mobile")) && !"null".equals(o.getString("mobile"))) {
			tv_phone.setText(o.getString("mobile"));
		}
		if (!TextUtils.isEmpty(o.getString("qq")) && !"null".equals(o.getString("qq"))) {
			tv_qq.setText(o.getString("qq"));
		}
		if (!TextUtils.isEmpty(o.getString("wechat")) && !"null".equals(o.getString("wechat"))) {
			tv_wechat.setText(o.getString("wechat"));
		}
		if (!TextUtils.isEmpty(o.getString("department_name")) && !"null".equals(o.getString("department_name"))) {
			tv_dept.setText(o.getString("department_name"));
		}
		if (!TextUtils.isEmpty(o.getString("email")) && !"null".equals(o.getString("email"))) {
			tv_email.setText(o.getString("email"));
		}
		if ("1".equals(o.getString("sex")) && !"null".equals(o.getString("sex"))) {
			img_sex.setImageResource(R.drawable.man_white);
		} else if ("2".equals(o.getString("sex"))) {
			img_sex.setImageResource(R.drawable.woman_white);
		}
		if (!TextUtils.isEmpty(o.getString("head_pic"))) {
			Picasso.with(this).load("http://app.sample.example/" + o.getString("head_pic")).into(img_head);
			// img_url and type are assigned together, and only in this branch.
			img_url = o.getString("head_pic");
			type = o.getString("sex");
		} else {
			if ("1".equals(o.getString("sex"))) {
				img_head.setImageResource(R.drawable.man_default);
			} else if ("2".equals(o.getString("sex"))) {
				img_head.setImageResource(R.drawable.woman_default);
			}
		}

		// The divider shows only when both mobile and job are usable. For example, mobile "138"
		// with job "null" hides it.
		if (TextUtils.isEmpty(o.getString("mobile")) || "null".equals(o.getString("mobile"))
				|| TextUtils.isEmpty(o.getString("job")) || "null".equals(o.getString("job"))) {
			// 手机号码或岗位为空时隐藏分割线
			findViewById(R.id.tv_line).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 200 is the request code used by both position editors, so either one returning OK
			// reloads the profile.
			case 200:
				load();
				break;
			default:
				break;
			}
		}
	}

	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// Sets RESULT_OK before finishing so the caller can refresh. onBackPressed does the
			// same.
			setResult(RESULT_OK);
			ActivityUtil.finish(this);
			break;
		case R.id.btn_sendgift:
			Intent intent4 = new Intent(this, SendGiftActivity.class);
			intent4.putExtra("img_url", img_url);
			intent4.putExtra("type", type);
			intent4.putExtra("name", name);
			intent4.putExtra("receiver_id", id);
			startActivity(intent4);
			break;
		case R.id.btn_phone:
			// 用intent启动拨打电话
			Uri uri = Uri.parse("tel:" + tv_phone.getText().toString().trim());
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		case R.id.tv_editPos:
			// 编辑岗位
			Intent intent1 = new Intent();
			intent1.setClass(this, OrgArchiteActivity.class);
			startActivityForResult(intent1, 200);
			break;
		case R.id.btn_letter:
			// Compares the displayed phone with the user's own phone. Chat is addressed by phone,
			// matching the mobile keys built in loadUserList.
			if (tv_phone.getText().toString().trim().equals(SharedPrefUtil.getPhone())) {
				toast("不能跟自己聊天");
			} else {
				Intent intent2 = new Intent(this, ChatActivity.class);
				intent2.putExtra("userId", tv_phone.getText().toString().trim());
				startActivity(intent2);
			}
			break;
		case R.id.btn_except:
			// Forwards the same four values as the gift action. These are still at their defaults
			// if the profile has not loaded yet.
			Intent intent3 = new Intent(this, ExceptionalActivity.class);
			intent3.putExtra("img_url", img_url);
			intent3.putExtra("type", type);
			intent3.putExtra("name", name);
			intent3.putExtra("receiver_id", id);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		ActivityUtil.finish(this);
	}

}
