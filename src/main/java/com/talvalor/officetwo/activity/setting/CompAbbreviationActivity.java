/*
 * A company profile screen that sets its title bar text and shows the back area; everything else
 * comes from activity_comp_abbreviation. onClick closes it through ActivityUtil for the back-area
 * id.
 */
package com.talvalor.officetwo.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

/**
 * 公司簡介
 */


public class CompAbbreviationActivity extends BaseActivity{
	private LinearLayout ll_goback;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp_abbreviation);
		initView();
	}

	private void initView(){
		doTitle();
	}

	private void doTitle(){
		tv_title=(TextView)findViewById(R.id.titlebar_title);
		tv_title.setText("公司简介");
		ll_goback=(LinearLayout)findViewById(R.id.titlebar_left_ll);

		ll_goback.setVisibility(View.VISIBLE);

	}

	/**
	 * Only the titlebar_left_ll id is handled, and clicks from any other view are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_left_ll:
				ActivityUtil.finish(this);
				break;
		}

	}
}
