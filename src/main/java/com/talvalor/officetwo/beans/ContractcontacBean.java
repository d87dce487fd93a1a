/*
 * Pairs a person's id and username with a custorm_id, all stored as plain strings with no checks
 * and returned as set.
 */
package com.talvalor.officetwo.beans;

/** 合同负责人 (customer person named on a contract). */
public class ContractcontacBean {

	private String id;
	private String custorm_id;
	private String username;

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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
