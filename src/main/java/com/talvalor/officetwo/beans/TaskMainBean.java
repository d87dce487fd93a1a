/*
 * Holds one row with content, an end time, a head picture, a status, a task id, a user id,
 * finsh_status and view_status, all strings. status, finsh_status and view_status are three
 * separate fields, and setting one never changes the others.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** TaskMainBean: list item filled from the server's JSON (fastjson) or by hand. */
public class TaskMainBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	/**
	 * Text, so checking whether it has passed needs parsing with a format that matches the
	 * incoming value.
	 */
	private String end_time;
	private String head_pic;
	private String status;
	/**
	 * Both task_id and user_id are text, so ids with leading zeros stay intact, and they must be
	 * compared with equals.
	 */
	private String task_id;
	private String user_id;
	private String finsh_status;
	private String view_status;

	public TaskMainBean() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getFinsh_status() {
		return finsh_status;
	}

	public void setFinsh_status(String finsh_status) {
		this.finsh_status = finsh_status;
	}

	public String getView_status() {
		return view_status;
	}

	public void setView_status(String view_status) {
		this.view_status = view_status;
	}
}
