/*
 * Holds one opportunity's id, a user id, name, estimated price, estimated date and status id as
 * Strings, with plain accessors.
 */
package com.talvalor.officetwo.beans;

/** 客户的商机 (business opportunity of a customer). */
public class BusinessOpeationBean {

	private String id;
	private String user_id;
	private String name;
	/**
	 * estimate_price and estimate_date are text; parse them before calculations or date
	 * comparisons, and treat null as unset.
	 */
	private String estimate_price;
	private String estimate_date;
	/**
	 * status_id holds an identifier rather than a name, so this bean alone cannot supply a
	 * readable status.
	 */
	private String status_id;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEstimate_price() {
		return estimate_price;
	}

	public void setEstimate_price(String estimate_price) {
		this.estimate_price = estimate_price;
	}

	public String getEstimate_date() {
		return estimate_date;
	}

	public void setEstimate_date(String estimate_date) {
		this.estimate_date = estimate_date;
	}

	public String getStatus_id() {
		return status_id;
	}

	public void setStatus_id(String status_id) {
		this.status_id = status_id;
	}
}
