/*
 * Shows a permission-assignment menu. The title-bar back area closes the screen with a custom
 * transition, and each approval row only shows a toast with its own label. onCreate sets the
 * layout and fills the title through initView; onClick branches on the clicked view's id.
 */
package com.talvalor.officetwo.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;

public class JurisdictionActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_jurisdiction);
		initView();
		initEvent();
	}
	
	private void initView(){
		doTitle();
	}

	private void doTitle() {
		TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("权限分配");
		LinearLayout ll_goback = (LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	
	private void initEvent(){
		
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.titlebar_left_ll:		//返回
			finish();
			// Called right after finish so that the exit plays finish_enter and finish_exit
			// instead of the default transition.
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
			break;
		// Each row below follows the same pattern and shows its label with toast, inherited from
		// the base class.
		case R.id.ll_report:			//工作汇报对象
			toast("工作汇报对象");
			break;
		case R.id.ll_dept:				//部门审批
			toast("部门审批");
			break;
		case R.id.ll_sign:				//考勤审批
			toast("考勤审批");
			break;
		case R.id.ll_money:				//财务审批
			toast("财务审批");
			break;
		case R.id.ll_hr:				//人事审批
			toast("人事审批");
			break;
		case R.id.ll_admini:			//行政审批
			toast("行政审批");
			break;

		default:
			break;
		}
	}
}
