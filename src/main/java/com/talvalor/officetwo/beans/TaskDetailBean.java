/*
 * Holds one entry of three strings: a title, a time and a status.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** TaskDetailBean: list item filled from the server's JSON (fastjson) or by hand. */
public class TaskDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String time;
	/**
	 * Kept as text and never mapped to a label here.
	 */
	private String status;

	public TaskDetailBean() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
