/*
 * Holds one money request row (type, needed amount, repay date, apply time, status and id) as six
 * strings with plain accessors.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** MoneyPreBean: list item filled from the server's JSON (fastjson) or by hand. */
public class MoneyPreBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	/**
	 * need_money is text, so totals must parse each value first; a plain string compare would rank
	 * "9" above "100".
	 */
	private String need_money;
	/**
	 * repay_date and apply_time are unvalidated strings, and no order between them is enforced.
	 */
	private String repay_date;
	private String apply_time;
	private String status;
	private String id;

	public MoneyPreBean() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNeed_money() {
		return need_money;
	}

	public void setNeed_money(String need_money) {
		this.need_money = need_money;
	}

	public String getRepay_date() {
		return repay_date;
	}

	public void setRepay_date(String repay_date) {
		this.repay_date = repay_date;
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
