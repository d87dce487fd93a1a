/*
 * Keeps the single application object in a static field set in onCreate, the current user's login
 * fields, and a list of open activities that BaseActivity adds to and removes from;
 * clearActivities finishes them all at once.
 */
package com.talvalor.officetwo.application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存当前用户的聊天账号，记录打开的页面
 */
public class BaseApplication extends Application {

	/**
	 * Stays null until onCreate runs.
	 */
	private static BaseApplication instance;
	// 当前用户的聊天昵称
	public static String currentUserNick = "";

	private final List<Activity> activities = new ArrayList<Activity>();
	private String userName;
	private String password;
	private String userPhoto;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有打开的页面
	 */
	public void clearActivities() {
		// Loops over a copy so that removeActivity calls made by finishing activities from
		// onDestroy cannot change the list being iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
}
