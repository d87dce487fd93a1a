// Stand-in for the EaseMob chat SDK (com.easemob.chat): one chat message. The sender and the time are
// filled in by EMChatManager.sendMessage, which files the message under both users' conversations.
package com.easemob.chat;

/**
 * 聊天消息
 */
public class EMMessage {

	/** 消息类型 (the stand-in carries text, locations and files) */
	public enum Type {
		TXT, LOCATION, FILE
	}

	private final Type type;
	private String from;
	private String to;
	private MessageBody body;
	private long msgTime;

	private EMMessage(Type type) {
		this.type = type;
	}

	/**
	 * 创建一条待发送的消息
	 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	/** 设置接收方用户名 */
	public void setReceipt(String username) {
		to = username;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	/** 发送方用户名 */
	public String getFrom() {
		return from;
	}

	/** 接收方用户名 */
	public String getTo() {
		return to;
	}

	/** 发送时间 (毫秒) */
	public long getMsgTime() {
		return msgTime;
	}

	void setSent(String from, long msgTime) {
		this.from = from;
		this.msgTime = msgTime;
	}
}
