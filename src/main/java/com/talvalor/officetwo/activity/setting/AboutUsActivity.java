/*
 * Shows an about screen with the title bar, the installed version name and a support phone number,
 * and sends taps on its rows to other screens or system apps. onCreate inflates the layout and
 * binds the views once. onClick then switches on the tapped view's id and reads tv_phone's current
 * text when the call row is tapped.
 */
package com.talvalor.officetwo.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.message.UpdateApp;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

public class AboutUsActivity extends BaseActivity {

	private TextView tv_title;
	private LinearLayout ll_goback;
	private TextView tv_version,tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initView();
	}

	private void initView() {
		doTitle();
		tv_version = (TextView)findViewById(R.id.tv_version);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		// The version name is read from the package info once, at creation, and shown with a "V "
		// prefix.
		tv_version.setText("V "+UpdateApp.getPackageInfo(this).versionName);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.about_us);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_comp:// 公司简介
			ActivityUtil.startActivity(this, CompAbbreviationActivity.class);
			break;
		case R.id.ll_clause:// 隐私条款
			ActivityUtil.startActivity(this, PrivacyClauseActivity.class);
			break;
		case R.id.ll_coinRule:// 金币规则
			ActivityUtil.startActivity(this, CoinRuleActivity.class);
			break;
		case R.id.ll_feedback:// 意见反馈
			ActivityUtil.startActivity(this, HelpActivity02.class);
			break;
		case R.id.ll_comment:// 应用评论
			// The market: URI names this app's own package. If no installed app handles it, the
			// ActivityNotFoundException is printed and the tap does nothing.
			String mAddress = "market://details?id=" + getPackageName(); 
			Intent marketIntent = new Intent("android.intent.action.VIEW");
			marketIntent.setData(Uri.parse(mAddress));
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_call:// 客服电话
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call. The number is whatever tv_phone shows, with surrounding spaces trimmed.
			Uri uri = Uri.parse("tel:"+tv_phone.getText().toString().trim());
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		case R.id.tv_version:// 检查更新
			// A tap on the version text starts an update check through UpdateApp, passing this
			// activity and 1.
			new UpdateApp().checkUpdate02(this, 1);
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}
}
