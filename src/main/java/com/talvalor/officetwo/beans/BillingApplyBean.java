/*
 * Keeps one row's bill id, header, type, amount, apply time and status as Strings with plain
 * accessors and no validation.
 */
package com.talvalor.officetwo.beans;

/** 开票申请列表项 (invoice application list item). */
public class BillingApplyBean {

	private String bill_id;
	private String bill_header;
	/**
	 * bill_type is an unrestricted String; this class accepts any value.
	 */
	private String bill_type;
	/**
	 * bill_money is text, so "100.5" and "100.50" compare unequal as strings; convert both to
	 * numbers before comparing amounts.
	 */
	private String bill_money;
	private String apply_time;
	private String status;

	public String getBill_id() {
		return bill_id;
	}

	public void setBill_id(String bill_id) {
		this.bill_id = bill_id;
	}

	public String getBill_header() {
		return bill_header;
	}

	public void setBill_header(String bill_header) {
		this.bill_header = bill_header;
	}

	public String getBill_type() {
		return bill_type;
	}

	public void setBill_type(String bill_type) {
		this.bill_type = bill_type;
	}

	public String getBill_money() {
		return bill_money;
	}

	public void setBill_money(String bill_money) {
		this.bill_money = bill_money;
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
}
