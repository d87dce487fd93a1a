/*
 * Holds one contract row for a list: ids for the contract, customer and user, the user's name, a
 * price, two times and two status strings. The fields are set independently and never derived from
 * one another, so a row can be only partly filled.
 */
package com.talvalor.officetwo.beans;

/** 合同列表项 (contract list item). */
public class ContractMainListBean {

	private String id;
	private String contract_code;
	/**
	 * custorm_id and user_id are kept as strings, so ids keep any leading zeros, and comparisons
	 * must use equals rather than ==.
	 */
	private String custorm_id;
	private String user_id;
	private String username;
	private String price;
	private String due_time;
	private String apply_time;
	/**
	 * status and examine_status are two separate strings, and updating one never changes the
	 * other.
	 */
	private String status;
	private String examine_status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContract_code() {
		return contract_code;
	}

	public void setContract_code(String contract_code) {
		this.contract_code = contract_code;
	}

	public String getCustorm_id() {
		return custorm_id;
	}

	public void setCustorm_id(String custorm_id) {
		this.custorm_id = custorm_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDue_time() {
		return due_time;
	}

	public void setDue_time(String due_time) {
		this.due_time = due_time;
	}

	public String getApply_time() {
		return apply_time;
	}

	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getExamine_status() {
		return examine_status;
	}

	public void setExamine_status(String examine_status) {
		this.examine_status = examine_status;
	}
}
