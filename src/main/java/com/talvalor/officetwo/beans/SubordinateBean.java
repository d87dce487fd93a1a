/*
 * Holds one row with a name, departname, a head picture, jobname and a user id, each a plain
 * string.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** SubordinateBean: list item filled from the server's JSON (fastjson) or by hand. */
public class SubordinateBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String departname;
	private String head_pic;
	/**
	 * Free text kept as received, not looked up from any other field.
	 */
	private String jobname;
	private String user_id;

	/**
	 * Takes no arguments, so a JSON binder or a caller can create an empty instance and fill only
	 * the fields it has.
	 */
	public SubordinateBean() {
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

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
