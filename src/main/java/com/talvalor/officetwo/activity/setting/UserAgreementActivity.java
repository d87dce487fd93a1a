/*
 * Shows the user agreement screen with a fixed title and a visible back area; onClick closes the
 * activity when that area is tapped.
 */
package com.talvalor.officetwo.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

public class UserAgreementActivity extends BaseActivity {
	private TextView tv_title;
	  private LinearLayout ll_goback;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);
		initView();
	}

	private void initView() {
		doTitle();
	}
	
	private void doTitle() {
		// 标题.
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("用户协议");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the title-bar back area is handled; clicks on other view ids are ignored.
	 */
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}
	
	
}
