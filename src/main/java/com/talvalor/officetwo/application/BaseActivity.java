/*
 * Base for every screen: each instance adds itself to the application's activity list when created
 * and removes itself when destroyed, and it offers a short toast helper.
 */
package com.talvalor.officetwo.application;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 所有页面的基类：登记到应用里，提供提示方法
 */
public class BaseActivity extends FragmentActivity {

	// 子类用来延时执行任务
	protected Handler mHandler = new Handler();

	public static Context getAppContext() {
		// Returns null if called before BaseApplication.onCreate has stored the instance.
		return BaseApplication.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		BaseApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
