// A chat contact: user name (mobile number), nickname and avatar.
package com.talvalor.officetwo.hx.chatuidemo.domain;

/**
 * 聊天联系人
 */
public class User {

	/** 环信用户名 (手机号) */
	private String username;
	/** 昵称 */
	private String nick;
	/** 头像地址 */
	private String avatar;

	/**
	 * The username is what UserDao stores as the primary key, so two Users with the same username
	 * share one row there.
	 */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
