/*
 * Shows the team name and applicant name from the intent while a join request waits for approval.
 * In onCreate it registers the stored user id as a push tag. The quick-experience button clears
 * the activity stack through BaseApplication and opens LoginActivity.
 */
package com.talvalor.officetwo.activity.start;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.application.BaseApplication;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * @說明:等待加入团队
 */
public class WaitJoinTeamActivity extends BaseActivity {
	
	private TextView tv_title;
	private LinearLayout ll_goback;
	/**公司的名称*/
	private TextView tv_compName;
	private TextView tv_Name;
	String compName="";
	String name="";
	HashSet hashset=new HashSet();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_approval_join_team);
		compName=getIntent().getStringExtra("compName");
		name=getIntent().getStringExtra("name");
		// The tag set holds only the saved user id. The callback just logs the result, and nothing
		// here depends on it.
		hashset.add(SharedPrefUtil.getUserID());
		JPushInterface.setTags(WaitJoinTeamActivity.this, hashset,
				new TagAliasCallback() {

					@Override
					public void gotResult(int arg0, String arg1,
							Set<String> arg2) {
						Log.e("info", arg1+"------555555555555555555555555555-----");
					}
				});
		initView();
	}
	private void initView() {
		doTitle();
		tv_compName=(TextView)findViewById(R.id.tv_compName);
		tv_Name=(TextView)findViewById(R.id.tv_name);
		tv_compName.setText(compName);
		tv_Name.setText(name);
	}
//	标题
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.wait_audit);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll: // 回退图标
			ActivityUtil.finish(this);
			break;
		case R.id.btn_fastExperience://快速体验
			// The stack is cleared before LoginActivity is started, through the application-wide
			// list kept by BaseApplication.
			BaseApplication.getInstance().clearActivities();
			ActivityUtil.startActivity(this, LoginActivity.class);
			break;

		default:
			break;
		}
		
	}

}
