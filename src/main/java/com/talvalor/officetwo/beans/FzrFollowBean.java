/*
 * Holds a person's head picture, username and user_id as three strings, serializable with a fixed
 * version id and a no-argument constructor.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** FzrFollowBean: list item filled from the server's JSON (fastjson) or by hand. */
public class FzrFollowBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String head_pic;
	private String username;
	/**
	 * user_id is text, so compare it with equals rather than ==.
	 */
	private String user_id;

	public FzrFollowBean() {
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
