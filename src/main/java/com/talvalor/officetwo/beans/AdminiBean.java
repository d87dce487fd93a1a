/*
 * Carries one person's user id, name, job title text and picture value as Strings, exposed through
 * getters and setters only.
 */
package com.talvalor.officetwo.beans;

/** 团队管理员 (team administrator) list item. */
public class AdminiBean {

	private String user_id;
	private String name;
	private String jobname;
	/**
	 * head_pic is an opaque string; nothing here checks whether it is present or well formed.
	 */
	private String head_pic;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}
}
