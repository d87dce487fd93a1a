/*
 * Keeps one row's two ids, type, user name, company name and picture as Strings with plain getters
 * and setters.
 */
package com.talvalor.officetwo.beans;

/** 待审批客户 (customer waiting for approval). */
public class ApproveBean {

	/**
	 * id and custorm_id are stored independently, so callers must pick the right one when looking
	 * up or acting on the row.
	 */
	private String id;
	private String custorm_id;
	private String type;
	private String username;
	private String company_name;
	private String head_pic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
}
