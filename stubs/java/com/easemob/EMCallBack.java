// Stand-in for the EaseMob chat SDK (com.easemob): the callback through which the chat server answers a call.
package com.easemob;

/**
 * 环信调用的回调
 */
public interface EMCallBack {

	/** 调用成功 */
	void onSuccess();

	/** 调用失败 */
	void onError(int code, String message);

	/** 进度 (0-100) */
	void onProgress(int progress, String status);
}
