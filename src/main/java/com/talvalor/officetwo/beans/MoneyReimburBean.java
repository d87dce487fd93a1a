/*
 * Holds one reimbursement row (type name, cash amount, apply time, status and cash_id), all stored
 * as given.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** MoneyReimburBean: list item filled from the server's JSON (fastjson) or by hand. */
public class MoneyReimburBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type_name;
	/**
	 * cash_money is a string, so adding amounts means parsing each one, and a value with stray
	 * text fails at that point rather than when it is set.
	 */
	private String cash_money;
	private String apply_time;
	private String status;
	/**
	 * cash_id is the only id field in this class.
	 */
	private String cash_id;

	public MoneyReimburBean() {
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getCash_money() {
		return cash_money;
	}

	public void setCash_money(String cash_money) {
		this.cash_money = cash_money;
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

	public String getCash_id() {
		return cash_id;
	}

	public void setCash_id(String cash_id) {
		this.cash_id = cash_id;
	}
}
