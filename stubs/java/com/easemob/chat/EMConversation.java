// Stand-in for the EaseMob chat SDK (com.easemob.chat): one user's conversation with another user, kept in
// EMChatManager's memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话：与一个用户的全部消息，按发送先后
 */
public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	/** 对方用户名 */
	public String getUserName() {
		return username;
	}

	/** 全部消息 (a copy, oldest first) */
	public List<EMMessage> getAllMessages() {
		synchronized (messages) {
			return new ArrayList<EMMessage>(messages);
		}
	}

	void addMessage(EMMessage message) {
		synchronized (messages) {
			messages.add(message);
		}
	}
}
