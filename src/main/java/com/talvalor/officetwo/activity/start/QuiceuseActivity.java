/*
 * Entry screen that offers an employee choice and a boss choice, both of which start
 * RegisterActivity, plus a title-bar back button that closes this screen.
 */
package com.talvalor.officetwo.activity.start;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

public class QuiceuseActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ly_left_back;
	private TextView tv_title;
	private LinearLayout ly_employee;
	private LinearLayout ly_boss;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_quickuser);
		initView();
		setListeners();
		
	}
	
	
	private void initView() {
	    tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.quick_use);
		
		
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(LinearLayout.VISIBLE);
		
		ly_employee = (LinearLayout) findViewById(R.id.ly_empolyee);
		ly_boss = (LinearLayout) findViewById(R.id.ly_boss);

		
	}
	private void setListeners() {
		ly_employee.setOnClickListener(this);
        ly_boss.setOnClickListener(this);
        ly_left_back.setOnClickListener(this);
		
	}
  
	@Override
	public void onClick(View clickedView) {
		// Both choices start RegisterActivity through the same call with only the class given, so
		// this screen passes nothing that tells the two entries apart.
		switch (clickedView.getId()) {
		case R.id.ly_empolyee:
		ActivityUtil.startActivity(QuiceuseActivity.this, RegisterActivity.class);
		break;
		case R.id.ly_boss:
		ActivityUtil.startActivity(QuiceuseActivity.this, RegisterActivity.class);
		break;
		
		// Back closes this screen through ActivityUtil rather than starting another.
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(QuiceuseActivity.this);
			break;
			
			
		}
		
	}
	
	
	

}
