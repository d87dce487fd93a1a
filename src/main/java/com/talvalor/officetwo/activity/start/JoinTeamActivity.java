/*
 * Collects a company ID typed by the user, or hands off to QR scanning, and passes on the user ID
 * and name that its launcher supplied. onCreate reads those extras before building the view.
 * onClick then routes the back area, the next button and the scan button. Both forward paths
 * finish this screen, so pressing back does not return to it.
 */
package com.talvalor.officetwo.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.QRCodeScanningActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

/**
 * @Description:加入团队
 */
public class JoinTeamActivity extends BaseActivity {
	
	private TextView tv_title;
	private Button btn_next;
	private LinearLayout ll_goback;
	
	private EditText et;
	/**
	 * Filled from the launching intent in onCreate; getStringExtra yields null when the extra is
	 * absent, which replaces the empty default.
	 */
	String userID = "";
	String userName = "";
	private Button btn_scanning_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userID = getIntent().getStringExtra("userID");
		userName = getIntent().getStringExtra("userName");
		setContentView(R.layout.activity_join_team);
		initView();
	}

	private void initView() {
		doTitle();
		et = (EditText) findViewById(R.id.et);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_scanning_code = (Button) findViewById(R.id.btn_scanning_code);
	}

	/**
	 * @Description:标题
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.join_team);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Nothing in this class registers this method as a listener; it branches on the tapped view's
	 * id.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(JoinTeamActivity.this);
			break;
		case R.id.btn_next://下一步
			// The input is trimmed first, so a blank or all-space company ID makes the tap do
			// nothing and shows no message.
			if(!"".equals(et.getText().toString().trim())){
				intent.putExtra("compID", et.getText().toString().trim());
				intent.putExtra("userID", userID);
				intent.putExtra("userName", userName);
				intent.setClass(JoinTeamActivity.this, SelectCompActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.btn_scanning_code://扫一扫
			// Only the user ID is forwarded to scanning; the user name is not.
			intent.putExtra("userID", userID);
			intent.setClass(JoinTeamActivity.this, QRCodeScanningActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}
