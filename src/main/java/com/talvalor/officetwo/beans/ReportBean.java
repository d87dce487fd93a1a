/*
 * Holds one row of eleven strings: a creation time, a report type, a department name, a username,
 * begin and end dates, a comment count, a head picture, a user id, an id and a flag. None is
 * computed from another; for example, end_date is never checked against begin_date.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** ReportBean: list item filled from the server's JSON (fastjson) or by hand. */
public class ReportBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String created_at;
	private String report_type;
	private String departmentname;
	private String username;
	/**
	 * Plain text, so comparing two of these with compareTo orders them character by character, not
	 * by calendar.
	 */
	private String begin_date;
	private String end_date;
	/**
	 * The count is text, so changing it locally means parsing, adding and writing back a string;
	 * for example, "4" becomes "5".
	 */
	private String commentnum;
	private String head_pic;
	private String user_id;
	private String id;
	/**
	 * An opaque string; nothing here restricts its values.
	 */
	private String flag;

	public ReportBean() {
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getReport_type() {
		return report_type;
	}

	public void setReport_type(String report_type) {
		this.report_type = report_type;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public String getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
