// Keeps the chat nicknames and avatars of the address-book users.
package com.talvalor.officetwo.hx.chatuidemo.utils;

import com.talvalor.officetwo.hx.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天用户的昵称和头像
 */
public class UserUtils {

	/** 通讯录用户，按用户名 (手机号) */
	private static final Map<String, User> users = new HashMap<String, User>();

	/**
	 * 保存通讯录用户的聊天昵称和头像
	 */
	public UserUtils(Map<String, User> map) {
		// The clear and refill run under the shared map's lock, and each new instance replaces
		// every earlier entry.
		synchronized (users) {
			users.clear();
			users.putAll(map);
		}
	}
}
