/*
 * Holds one announcement's id, title, author name and picture, a flag and two time strings; the
 * accessors only store and return values, so unset fields read as null.
 */
package com.talvalor.officetwo.beans;

/** 公司公告 (company announcement). */
public class CompAnnounBean {

	private String id;
	private String title;
	private String user_name;
	private String head_pic;
	/**
	 * flag is an opaque string and the class defines no values for it, so any meaning it has lives
	 * in the code that reads it.
	 */
	private String flag;
	/**
	 * time and created_at are separate fields with no link between them, so setting one leaves the
	 * other untouched.
	 */
	private String time;
	private String created_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
