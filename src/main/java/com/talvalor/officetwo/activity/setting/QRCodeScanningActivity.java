// 扫一扫, opened from JoinTeamActivity to join a team by its QR code (the code holds the team ID, as
// QRCodeActivity shows it). The camera is a device: this stand-in screen takes the scanned text from the
// intent extra "result" or, failing that, the system property "officetwo.qrcode.text", and goes on with it as
// JoinTeamActivity's "下一步" does with a typed team ID (JoinTeamActivity has finished meanwhile).
package com.talvalor.officetwo.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.start.SelectCompActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

/**
 * 扫描团队二维码
 */
public class QRCodeScanningActivity extends BaseActivity {

	/** 扫描结果的 extra 名 */
	public static final String EXTRA_RESULT = "result";
	/** 没有 extra 时取扫描结果的系统属性 */
	public static final String PROPERTY_RESULT = "officetwo.qrcode.text";

	private TextView tv_title;
	private LinearLayout ll_goback;
	private TextView tv_hint;
	String userID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_scanning);
		// The user ID is taken from the opener's intent and passed on unchanged. It may be null if
		// the opener sent none.
		userID = getIntent().getStringExtra("userID");
		doTitle();
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		scan();
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("扫一扫");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/** 读取扫描到的文字 */
	private void scan() {
		// The intent extra comes first. The system property is read only when the extra is missing
		// or empty.
		String result = getIntent().getStringExtra(EXTRA_RESULT);
		if (TextUtils.isEmpty(result)) {
			result = System.getProperty(PROPERTY_RESULT);
		}
		// With neither source, the screen stays open with a hint and nothing is sent on.
		if (TextUtils.isEmpty(result)) {
			tv_hint.setText("未扫描到二维码");
			return;
		}
		// Surrounding whitespace is dropped, e.g. " 1024\n" becomes "1024", before it is used as
		// the team ID.
		onScanned(result.trim());
	}

	/** 二维码中是团队ID：去选择加入的团队 */
	private void onScanned(String compID) {
		Intent intent = new Intent();
		intent.putExtra("compID", compID);
		intent.putExtra("userID", userID);
		intent.putExtra("userName", SharedPrefUtil.getUserName());
		intent.setClass(this, SelectCompActivity.class);
		startActivity(intent);
		// This screen closes after starting SelectCompActivity, so Back from there does not return
		// to the scanner.
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}
}
