/*
 * Carries one row of five strings, among them an amount and an apply time held as text, so any
 * arithmetic or date handling happens in whatever reads the bean.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** PayApplyBean: list item filled from the server's JSON (fastjson) or by hand. */
public class PayApplyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fund_type;
	/**
	 * Text rather than a number, so a value such as "12.50" keeps its exact digits, and it stays
	 * null if never set.
	 */
	private String pay_amount;
	private String apply_time;
	private String status;
	/**
	 * The id is a String, so comparing two beans by id needs equals, not ==.
	 */
	private String id;

	public PayApplyBean() {
	}

	public String getFund_type() {
		return fund_type;
	}

	public void setFund_type(String fund_type) {
		this.fund_type = fund_type;
	}

	public String getPay_amount() {
		return pay_amount;
	}

	public void setPay_amount(String pay_amount) {
		this.pay_amount = pay_amount;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
