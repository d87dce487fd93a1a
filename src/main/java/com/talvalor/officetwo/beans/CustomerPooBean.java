/*
 * Holds one customer pool row: the record, user and company ids, the company and person names, a
 * type, a picture, a level and three status strings. Each setter overwrites only its own field, so
 * a partly filled row keeps nulls in the rest.
 */
package com.talvalor.officetwo.beans;

/** 客户池列表项 (customer pool list item). */
public class CustomerPooBean {

	private String id;
	/**
	 * user_id and company_id are text ids; compare them with equals, because two equal ids can be
	 * different String objects.
	 */
	private String user_id;
	private String company_id;
	private String company_name;
	private String type;
	private String username;
	private String head_pic;
	private String level;
	private String status;
	/**
	 * lock_status and view_status sit beside status as separate strings. None of the three is
	 * derived from another, and the class defines no allowed values for any of them.
	 */
	private String lock_status;
	private String view_status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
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

	public String getLock_status() {
		return lock_status;
	}

	public void setLock_status(String lock_status) {
		this.lock_status = lock_status;
	}

	public String getView_status() {
		return view_status;
	}

	public void setView_status(String view_status) {
		this.view_status = view_status;
	}
}
