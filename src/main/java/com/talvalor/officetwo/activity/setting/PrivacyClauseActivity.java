// 隐私条款 (privacy terms), opened from AboutUsActivity: a text page like UserAgreementActivity.
package com.talvalor.officetwo.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

/**
 * 隐私条款
 */
public class PrivacyClauseActivity extends BaseActivity {
	private TextView tv_title;
	private LinearLayout ll_goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_clause);
		initView();
	}

	private void initView() {
		doTitle();
	}

	private void doTitle() {
		// The title is set in code and the back area made visible, as on the other title-bar
		// screens.
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("隐私条款");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the title bar's back area is handled, and it closes the page. Other clicks do nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}
}
