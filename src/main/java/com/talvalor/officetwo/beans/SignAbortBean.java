/*
 * Holds one row with an id, an apply date, an error date, a reason, and three str_-prefixed texts
 * for error cause, status and error type, all stored exactly as set.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** SignAbortBean: list item filled from the server's JSON (fastjson) or by hand. */
public class SignAbortBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String apply_date;
	/**
	 * Separate from apply_date; no ordering between the two is enforced.
	 */
	private String error_date;
	private String reason;
	/**
	 * The str_ fields hold text as received; nothing here turns a code into a label or back.
	 */
	private String str_error_cause;
	private String str_status;
	private String str_error_type;

	/**
	 * Leaves all seven fields null, so a caller building one by hand must set each field it later
	 * reads.
	 */
	public SignAbortBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApply_date() {
		return apply_date;
	}

	public void setApply_date(String apply_date) {
		this.apply_date = apply_date;
	}

	public String getError_date() {
		return error_date;
	}

	public void setError_date(String error_date) {
		this.error_date = error_date;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStr_error_cause() {
		return str_error_cause;
	}

	public void setStr_error_cause(String str_error_cause) {
		this.str_error_cause = str_error_cause;
	}

	public String getStr_status() {
		return str_status;
	}

	public void setStr_status(String str_status) {
		this.str_status = str_status;
	}

	public String getStr_error_type() {
		return str_error_type;
	}

	public void setStr_error_type(String str_error_type) {
		this.str_error_type = str_error_type;
	}
}
