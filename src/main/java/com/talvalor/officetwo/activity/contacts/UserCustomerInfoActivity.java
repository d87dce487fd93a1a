/*
 * Shows one person's contact card built from the Intent extras. onCreate reads the "id" extra,
 * then initView looks up the views, and initData fills them with the name, company, position,
 * phone, QQ, WeChat and email extras and loads the head image with Picasso. initView has to run
 * before initData and setData, because both write into the fields it assigns. setData can instead
 * fill the same views from a JSON reply whose "result" holds one object. onClick branches on the
 * clicked view's id: it closes the screen, opens the dialer, opens OrgArchiteActivity for a
 * result, or warns against chatting with yourself.
 */
package com.talvalor.officetwo.activity.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.start.OrgArchiteActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.json.JSONObject;

// 个人详情
public class UserCustomerInfoActivity extends BaseActivity {

	private ScrollView scrollView;
	private LinearLayout ll_goback;
	private ImageView bkgImg;
	private TextView tv_name;
	private TextView tv_pos;
	private TextView tv_comp;
	private TextView tv_phone;
	private TextView tv_qq;
	private TextView tv_wechat;
	private TextView tv_email;
	private ImageCircleView img_head;
	private ImageView img_sex;
	/**
	 * Replaced in onCreate by the "id" extra, which is null when the Intent has none. onClick
	 * compares it with the signed-in user's id.
	 */
	String id="";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_customer_info);
		id = getIntent().getStringExtra("id");
		initView();
		initEvent();
		initData();
	}
	

	private void initData() {
		// An extra that is absent comes back as null, and TextView shows null as empty text.
		tv_name.setText(getIntent().getStringExtra("name"));
		tv_comp.setText(getIntent().getStringExtra("comp"));
		tv_pos.setText(getIntent().getStringExtra("pos"));
		tv_phone.setText(getIntent().getStringExtra("phone"));
		tv_qq.setText(getIntent().getStringExtra("qq"));
		tv_wechat.setText(getIntent().getStringExtra("weChat"));
		tv_email.setText(getIntent().getStringExtra("email"));
		// The head path is appended to the fixed host. A missing "imgHead" extra is concatenated
		// as the literal text null.
		Picasso.with(this).load("http://app.sample.example/"+getIntent().getStringExtra("imgHead")).into(img_head);
	}


	private void initView() {
		doTitle();
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		bkgImg = (ImageView) findViewById(R.id.img_bg);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_comp = (TextView) findViewById(R.id.tv_comp);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_wechat = (TextView) findViewById(R.id.tv_weChat);
		tv_email = (TextView) findViewById(R.id.tv_email);
		img_head = (ImageCircleView) findViewById(R.id.img_head);
		img_sex = (ImageView) findViewById(R.id.img_sex);
	}

	/**
	 * Makes the back container visible. Its clicks reach onClick through the titlebar_left_ll
	 * case.
	 */
	private void doTitle() {
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
	}

	/**
	 * Deletes every square bracket from "result" so that a one-element array such as
	 * [{"name":"A"}] parses as a plain object. Brackets inside values are removed as well.
	 * getString throws when a key is missing, which stops the remaining updates.
	 */
	private void setData(JSONObject obj) throws Exception {
		JSONObject o = new JSONObject(obj.getString("result").replace("[", "").replace("]", ""));
		// A field is written only when it is non-empty and not the text "null", which org.json
		// returns for JSON null. Otherwise the value set by initData stays.
		if (!TextUtils.isEmpty(o.getString("name")) && !"null".equals(o.getString("name"))) {
			tv_name.setText(o.getString("name"));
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
		if (!TextUtils.isEmpty(o.getString("email")) && !"null".equals(o.getString("email"))) {
			tv_email.setText(o.getString("email"));
		}
		// A sex of "1" picks the male icon and "2" the female icon. Any other value leaves the
		// icon as it was.
		if ("1".equals(o.getString("sex")) && !"null".equals(o.getString("sex"))) {
			img_sex.setImageResource(R.drawable.man_white);
		} else if ("2".equals(o.getString("sex"))) {
			img_sex.setImageResource(R.drawable.woman_white);
		}
		// With no head_pic, the default avatar is chosen by sex. For any sex other than "1" or
		// "2", the image from initData stays.
		if (!TextUtils.isEmpty(o.getString("head_pic"))) {
			Picasso.with(this).load("http://app.sample.example/" + o.getString("head_pic")).into(img_head);
		} else {
			if ("1".equals(o.getString("sex"))) {
				img_head.setImageResource(R.drawable.man_default);
			} else if ("2".equals(o.getString("sex"))) {
				img_head.setImageResource(R.drawable.woman_default);
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies get past this check, and no request code has its own case here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.btn_phone:
			// 用intent启动拨打电话
			Uri uri = Uri.parse("tel:" + tv_phone.getText().toString().trim());
			// ACTION_DIAL only fills in the dialer with the number; the user must still place the
			// call.
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		case R.id.tv_editPos:
			// 编辑岗位
			Intent intent1 = new Intent();
			intent1.setClass(this, OrgArchiteActivity.class);
			// Request code 200 comes back through onActivityResult.
			startActivityForResult(intent1, 200);
			break;
		case R.id.btn_letter:
			// When the shown id equals the current user's id, a toast is shown. Otherwise this
			// branch does nothing.
			if(SharedPrefUtil.getUserID().equals(id)){
				toast("不能跟自己聊天");
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key ends the screen through ActivityUtil, the same way the title back button
		// does.
		ActivityUtil.finish(this);
	}

}
