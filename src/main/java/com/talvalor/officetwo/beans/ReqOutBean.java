/*
 * Carries one row with ids for the record, the user and the department, an out date, a reason,
 * begin and end dates, an apply time and a status, all as strings. The setters perform no checks,
 * so a caller can build an instance with any subset of fields set and the rest null.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** ReqOutBean: list item filled from the server's JSON (fastjson) or by hand. */
public class ReqOutBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String user_id;
	/**
	 * Independent of user_id; nothing here keeps the two consistent.
	 */
	private String department_id;
	/**
	 * Sits beside begin_date and end_date, and no method derives one from the others.
	 */
	private String out_date;
	private String reason;
	private String begin_date;
	private String end_date;
	private String apply_time;
	/**
	 * hashCode is not overridden either, so a HashSet of these beans removes duplicates by object,
	 * not by field values.
	 */
	private String status;

	public ReqOutBean() {
	}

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

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	public String getOut_date() {
		return out_date;
	}

	public void setOut_date(String out_date) {
		this.out_date = out_date;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getBegin_date() {
		return begin_date;
	}

	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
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
