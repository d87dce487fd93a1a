/*
 * Holds one entertainment request row (company and guest names, expected money, apply time, status
 * and entertain_id) as six strings with plain accessors.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** EntertainApplyBean: list item filled from the server's JSON (fastjson) or by hand. */
public class EntertainApplyBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after fields are added or removed;
	 * fields missing from the stream come back null.
	 */
	private static final long serialVersionUID = 1L;

	private String company_name;
	private String guest_name;
	private String expect_money;
	private String apply_time;
	private String status;
	private String entertain_id;

	/**
	 * The explicit no-argument constructor stays available for reflective creation even if other
	 * constructors are added later.
	 */
	public EntertainApplyBean() {
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getGuest_name() {
		return guest_name;
	}

	public void setGuest_name(String guest_name) {
		this.guest_name = guest_name;
	}

	public String getExpect_money() {
		return expect_money;
	}

	public void setExpect_money(String expect_money) {
		this.expect_money = expect_money;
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

	public String getEntertain_id() {
		return entertain_id;
	}

	public void setEntertain_id(String entertain_id) {
		this.entertain_id = entertain_id;
	}
}
