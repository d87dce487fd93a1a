/*
 * Holds one row's customer id, type, user name, picture and last time as Strings with getters and
 * setters and nothing else.
 */
package com.talvalor.officetwo.beans;

/** 商机列表项 (business opportunity list item). */
public class BusiOppoBean {

	private String custorm_id;
	private String type;
	private String username;
	private String head_pic;
	/**
	 * last_time is unparsed text, so sorting rows by it compares characters, which orders
	 * correctly only if every value uses the same fixed-width format.
	 */
	private String last_time;

	public String getCustorm_id() {
		return custorm_id;
	}

	public void setCustorm_id(String custorm_id) {
		this.custorm_id = custorm_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}
}
