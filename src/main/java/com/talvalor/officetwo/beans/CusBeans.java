/*
 * Holds one customer row for a list (id, type, person and company names, picture, level, status
 * and the last_time fields) as unchecked strings with plain accessors.
 */
package com.talvalor.officetwo.beans;

/** 客户列表项 (customer list item). */
public class CusBeans {

	private String id;
	private String type;
	private String username;
	private String company_name;
	private String head_pic;
	/**
	 * level and status are free text; the class lists no allowed values, so any check against them
	 * depends on matching the exact string.
	 */
	private String level;
	private String status;
	/**
	 * last_time_status is stored alongside last_time but is not computed from it, so the two can
	 * disagree if one is set without the other.
	 */
	private String last_time;
	private String last_time_status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getLast_time_status() {
		return last_time_status;
	}

	public void setLast_time_status(String last_time_status) {
		this.last_time_status = last_time_status;
	}
}
