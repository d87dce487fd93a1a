/*
 * Holds one person's user id, display name and head picture as plain strings, with a getter and
 * setter per field and no checks, so every value is null until it is set.
 */
package com.talvalor.officetwo.beans;

/** 线索负责人/跟进人 (person in charge of or following a lead). */
public class ClueFollowBean {

	private String user_id;
	private String name;
	private String head_pic;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}
}
