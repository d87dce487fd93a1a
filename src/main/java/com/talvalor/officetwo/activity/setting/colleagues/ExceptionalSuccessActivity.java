/*
 * Confirms a finished tip by showing the "name", "score" and "commend" extras that
 * ExceptionalActivity sends. It only displays them, and the back control closes the screen.
 */
package com.talvalor.officetwo.activity.setting.colleagues;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;

/**
 * 打赏成功
 */
public class ExceptionalSuccessActivity extends BaseActivity  implements View.OnClickListener{
	private TextView title,tv_coin_num,tv_txt_name,tv_input;
	private LinearLayout ly_gobanck;
	private String name = "",score = "", commend = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exceptional_success);
		name = getIntent().getStringExtra("name");
		score = getIntent().getStringExtra("score");
		commend = getIntent().getStringExtra("commend");
		initView();
	}
	

	private void initView() {
		doTitle();
		tv_txt_name = (TextView) findViewById(R.id.tv_txt_name);
		tv_coin_num = (TextView) findViewById(R.id.tv_coin_num);
		tv_input = (TextView) findViewById(R.id.tv_input);
		// An empty name or score keeps the layout's text. commend is set as it is, even when
		// empty.
		if (!TextUtils.isEmpty(name)) {
			tv_txt_name.setText(name);
		}
		if (!TextUtils.isEmpty(score)) {
			tv_coin_num.setText(score);
		}
		tv_input.setText(commend);
		
	}

	private void doTitle() {
		ly_gobanck = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_gobanck.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("打赏成功");
		ly_gobanck.setOnClickListener(this);
	} 
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.titlebar_left_ll:
			finish();
			break;
		}
	}

}
