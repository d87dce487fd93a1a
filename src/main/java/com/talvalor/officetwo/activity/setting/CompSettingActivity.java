/*
 * Company settings menu: onCreate sets the layout and title bar, and onClick dispatches on view id
 * either to the back action or to CompInfoActivity, OrganizationalStructureActivity,
 * JurisdictionActivity, SignSettingActivity or AdminiActivity.
 */
package com.talvalor.officetwo.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.start.OrganizationalStructureActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

public class CompSettingActivity extends BaseActivity{

	private LinearLayout ll_goback;
	
	private TextView tv_title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp_setting);
		
		initView();
	}
	
	private void initView(){
		doTitle();
	}
	
	private void doTitle(){
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.comp_setting);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each target is started through ActivityUtil.startActivity without a request code, so no
	 * result comes back here, and ids not listed fall through with no action.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.ll_comp_data:
			ActivityUtil.startActivity(this, CompInfoActivity.class);
			break;
		case R.id.ll_framework:
			ActivityUtil.startActivity(this, OrganizationalStructureActivity.class);
			break;
		case R.id.ll_jurisdiction:
			ActivityUtil.startActivity(this, JurisdictionActivity.class);
			break;		
		case R.id.ll_sign_setting:
			ActivityUtil.startActivity(this, SignSettingActivity.class);
			break;
		case R.id.ll_admin:
			ActivityUtil.startActivity(this, AdminiActivity.class);
			break;
		}
	}

}
