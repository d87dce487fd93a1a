/*
 * Stores one row's on_bus_id, type name, apply time, begin and end dates and status as Strings
 * with plain accessors.
 */
package com.talvalor.officetwo.beans;

/** 出差申请列表项 (business trip application list item). */
public class BusinessApplyBean {

	/**
	 * Same layout as ApplyLeaveBean except that the id field is on_bus_id, so shared display code
	 * cannot use one getter for both.
	 */
	private String on_bus_id;
	private String typename;
	private String apply_time;
	/**
	 * The date range is text and is never checked for order here.
	 */
	private String begin_date;
	private String end_date;
	private String status;

	public String getOn_bus_id() {
		return on_bus_id;
	}

	public void setOn_bus_id(String on_bus_id) {
		this.on_bus_id = on_bus_id;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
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
