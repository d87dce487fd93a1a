/*
 * Static screen helpers: startActivity builds an explicit Intent for the class and adds
 * FLAG_ACTIVITY_NEW_TASK when the Context is not an Activity, which Android needs in that case;
 * finish just closes the given Activity.
 */
package com.talvalor.officetwo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转工具类: opens an activity by class and closes the current one.
 */
public class ActivityUtil {

	/**
	 * 启动指定的Activity
	 * @param context 当前上下文 (an Activity, or any Context: a new task is then asked for)
	 * @param cls 要打开的Activity
	 */
	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 关闭当前Activity
	 */
	public static void finish(Activity activity) {
		activity.finish();
	}
}
