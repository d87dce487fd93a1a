/*
 * Holds one overtime request (id, reason, begin and end dates, wfstatus and apply time), all as
 * unchecked strings.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** OverTimeBean: list item filled from the server's JSON (fastjson) or by hand. */
public class OverTimeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String reason;
	/**
	 * begin_date and end_date are set separately, and nothing checks that the range is in order,
	 * so an end before the begin is stored as it is.
	 */
	private String begin_date;
	private String end_date;
	/**
	 * wfstatus is free text, with no allowed values defined here.
	 */
	private String wfstatus;
	private String apply_time;

	public OverTimeBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getWfstatus() {
		return wfstatus;
	}

	public void setWfstatus(String wfstatus) {
		this.wfstatus = wfstatus;
	}

	public String getApply_time() {
		return apply_time;
	}

	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}
}
