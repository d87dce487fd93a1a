/*
 * Holds one application row: an id, two type names, three time values and a status, all plain
 * Strings with getters and setters and no checks.
 */
package com.talvalor.officetwo.beans;

/** 用章/证件申请列表项 (seal or certificate application list item). */
public class AkikoApplyBean {

	private String id;
	/**
	 * The two type name fields are independent, so either can be null while the other is set.
	 */
	private String chapter_type_name;
	private String paper_type_name;
	/**
	 * user_time, return_time and apply_time are unparsed text, so ordering or range checks such as
	 * return after use are left to callers.
	 */
	private String user_time;
	private String return_time;
	private String apply_time;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChapter_type_name() {
		return chapter_type_name;
	}

	public void setChapter_type_name(String chapter_type_name) {
		this.chapter_type_name = chapter_type_name;
	}

	public String getPaper_type_name() {
		return paper_type_name;
	}

	public void setPaper_type_name(String paper_type_name) {
		this.paper_type_name = paper_type_name;
	}

	public String getUser_time() {
		return user_time;
	}

	public void setUser_time(String user_time) {
		this.user_time = user_time;
	}

	public String getReturn_time() {
		return return_time;
	}

	public void setReturn_time(String return_time) {
		this.return_time = return_time;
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
