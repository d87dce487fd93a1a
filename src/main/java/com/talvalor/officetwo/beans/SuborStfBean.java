/*
 * Holds one row with a name, departname, punch_time, a head picture, a user id and punch_type, all
 * strings set one by one.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** SuborStfBean: list item filled from the server's JSON (fastjson) or by hand. */
public class SuborStfBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String departname;
	/**
	 * punch_time and punch_type are independent, and nothing checks that one is set when the other
	 * is, so either can be null.
	 */
	private String punch_time;
	private String head_pic;
	/**
	 * Two instances with the same user_id are still unequal under equals, since neither equals nor
	 * hashCode is overridden.
	 */
	private String user_id;
	private String punch_type;

	public SuborStfBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepartname() {
		return departname;
	}

	public void setDepartname(String departname) {
		this.departname = departname;
	}

	public String getPunch_time() {
		return punch_time;
	}

	public void setPunch_time(String punch_time) {
		this.punch_time = punch_time;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPunch_type() {
		return punch_type;
	}

	public void setPunch_type(String punch_type) {
		this.punch_type = punch_type;
	}
}
