/*
 * Shows a fixed task-detail page filled with the signed-in user's name and the current time, and
 * both the tv_task_flag and tv_jump views open InviteColleaguesActivity.
 */
package com.talvalor.officetwo.activity.work.task;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.InviteColleaguesActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

//任务详情的假数据类页面
public class FalseTaskActivity extends BaseActivity{
	private TextView tv_title,tv_doing_man,item_tv_time;
	private LinearLayout ll_goback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_false_task_detail);
		initView();
	}

	private void initView() {
		doTitle();
		
		tv_doing_man=(TextView)findViewById(R.id.tv_doing_man);
		// The assignee shown is always the signed-in user, read from shared preferences.
		tv_doing_man.setText(SharedPrefUtil.getUserName());
		
		item_tv_time=(TextView)findViewById(R.id.item_tv_time);
		// The time is read once, to the minute, when the view is built and does not update
		// afterwards.
		item_tv_time.setText(DateUtil.getDateNow("yyyy-MM-dd HH:mm"));
		
		//跳转到邀请同事页面
				findViewById(R.id.tv_jump).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityUtil.startActivity(FalseTaskActivity.this, InviteColleaguesActivity.class);
					}
				});	
	}

	private void doTitle() {
		tv_title=(TextView)findViewById(R.id.titlebar_title);
		tv_title.setText("任务详情");
		
		ll_goback=(LinearLayout)findViewById(R.id.titlebar_left_ll);
		// Makes the back area of the shared title bar visible.
		ll_goback.setVisibility(View.VISIBLE);
		
		//跳转到邀请同事页面
		findViewById(R.id.tv_task_flag).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtil.startActivity(FalseTaskActivity.this, InviteColleaguesActivity.class);
			}
		});
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;

		default:
			break;
		}
	}
}
