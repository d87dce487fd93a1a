/*
 * A terms screen that sets its title bar text and shows the back area; everything else comes from
 * the layout. onClick closes it through ActivityUtil when the clicked view is the back area.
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
 * 點幣條款
 */


public class CoinRuleActivity extends BaseActivity{
	private LinearLayout ll_goback;
	private TextView tv_title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin_rule);

		initView();
	}

	private void initView(){
		doTitle();
		setData();
	}

	private void doTitle(){
		tv_title=(TextView)findViewById(R.id.titlebar_title);
		tv_title.setText("点币条款");
		ll_goback=(LinearLayout)findViewById(R.id.titlebar_left_ll);

		ll_goback.setVisibility(View.VISIBLE);

	}

	private void setData(){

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
