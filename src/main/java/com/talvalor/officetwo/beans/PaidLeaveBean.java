/*
 * Holds one leave request (id, apply time, begin and end dates and status), each a string stored
 * and returned unchanged.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** PaidLeaveBean: list item filled from the server's JSON (fastjson) or by hand. */
public class PaidLeaveBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String apply_time;
	/**
	 * The begin and end dates are plain strings that the class neither orders nor parses, so any
	 * day count must be worked out by the caller.
	 */
	private String begin_date;
	private String end_date;
	private String status;

	public PaidLeaveBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApply_time() {
		return apply_time;
	}

	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
