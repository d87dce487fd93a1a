// The app's helper around the EaseMob chat SDK: one instance for the app, and logout.
package com.talvalor.officetwo.hx.applib.controller;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信 SDK 帮助类
 */
public abstract class HXSDKHelper {

	/**
	 * Created on the first getInstance call; the code here never clears it.
	 */
	private static HXSDKHelper me;

	/**
	 * 获取唯一实例 (the app's helper is a DemoHXSDKHelper)
	 */
	public static synchronized HXSDKHelper getInstance() {
		// The method is synchronized, so concurrent first calls still create only one helper.
		if (me == null) {
			me = new DemoHXSDKHelper();
		}
		return me;
	}

	/**
	 * 退出登录环信聊天服务器，并清空内存中的数据
	 * 
	 * @param unbindDeviceToken 是否解绑设备 token
	 * @param callback 可以为 null
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMChatManager.getInstance().logout(unbindDeviceToken, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Memory is cleared only after the server logout succeeds, and before the caller's
				// onSuccess runs, so the caller already sees empty data; on error the in-memory
				// data stays.
				reset();
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}

	/**
	 * 退出后清空内存中的数据
	 */
	protected abstract void reset();
}
