// Stand-in for the EaseMob chat SDK (com.easemob.chat): the body of a text message.
package com.easemob.chat;

/**
 * 文本消息体
 */
public class TextMessageBody extends MessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	/** 消息文本 */
	public String getMessage() {
		return message;
	}
}
