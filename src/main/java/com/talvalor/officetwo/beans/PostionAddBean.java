/*
 * Carries a position name, a department name and a department_position value as three independent
 * strings; none is derived from the others.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** PostionAddBean: list item filled from the server's JSON (fastjson) or by hand. */
public class PostionAddBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String position_name;
	private String depart_name;
	/**
	 * Kept apart from the two names, so setting position_name or depart_name never updates it;
	 * callers must set all three themselves.
	 */
	private String department_position;

	public PostionAddBean() {
	}

	public String getPosition_name() {
		return position_name;
	}

	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}

	public String getDepart_name() {
		return depart_name;
	}

	public void setDepart_name(String depart_name) {
		this.depart_name = depart_name;
	}

	public String getDepartment_position() {
		return department_position;
	}

	public void setDepartment_position(String department_position) {
		this.department_position = department_position;
	}
}
