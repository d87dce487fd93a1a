// 审批权限 (approval permissions), opened from the sliding menu and SettingActivity: the entry to the
// financial, personnel, administrative and contract approval permission screens.
package com.talvalor.officetwo.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

/**
 * 审批权限设置
 */
public class PermissionsActivity extends BaseActivity {
	private TextView tv_title;
	private LinearLayout ll_goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissions);
		doTitle();
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("审批权限");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		// Each of the four rows opens its own permission screen on top of this one. The title
		// bar's back area closes this screen.
		case R.id.ll_financial:// 财务审批权限
			ActivityUtil.startActivity(this, FinancialPermissionsActivity.class);
			break;
		case R.id.ll_personal:// 人事审批权限
			ActivityUtil.startActivity(this, PersonalPermissionsActivity.class);
			break;
		case R.id.ll_administrative:// 行政审批权限
			ActivityUtil.startActivity(this, AdministrativePermissionsActivity.class);
			break;
		case R.id.ll_contract:// 合同审批权限
			ActivityUtil.startActivity(this, ContractPermissionsActivity.class);
			break;
		default:
			break;
		}
	}
}
