/*
 * Gathers ten independent strings for one row, among them a company name, several ids, a type, a
 * reason, and the names and ids of an applying user and an executing user. Each setter stores its
 * argument as is, so fields never set stay null and the getters return them unchanged.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** RejectedBean: list item filled from the server's JSON (fastjson) or by hand. */
public class RejectedBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String company_name;
	/**
	 * Under fastjson's default naming, setCustorm_id binds the JSON key custorm_id, so renaming
	 * the field and its accessors to another spelling would leave it null after parsing.
	 */
	private String custorm_id;
	private String head_pic;
	private String id;
	private String type;
	private String username;
	/**
	 * apply_user_id and execute_userid place their underscores differently, so each accessor must
	 * keep its own exact form to keep matching its key.
	 */
	private String apply_user_id;
	private String execute_userid;
	private String reason;
	private String apply_user_name;

	public RejectedBean() {
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getCustorm_id() {
		return custorm_id;
	}

	public void setCustorm_id(String custorm_id) {
		this.custorm_id = custorm_id;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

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

	public String getApply_user_id() {
		return apply_user_id;
	}

	public void setApply_user_id(String apply_user_id) {
		this.apply_user_id = apply_user_id;
	}

	public String getExecute_userid() {
		return execute_userid;
	}

	public void setExecute_userid(String execute_userid) {
		this.execute_userid = execute_userid;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getApply_user_name() {
		return apply_user_name;
	}

	public void setApply_user_name(String apply_user_name) {
		this.apply_user_name = apply_user_name;
	}
}
