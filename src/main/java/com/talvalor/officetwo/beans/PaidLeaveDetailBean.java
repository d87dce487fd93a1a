/*
 * Holds one row of four text fields: a username, a message, an executor time and a status. Callers
 * fill them through the setters and read them back through the getters, and no method checks or
 * converts a value.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** PaidLeaveDetailBean: list item filled from the server's JSON (fastjson) or by hand. */
public class PaidLeaveDetailBean implements Serializable {

	/**
	 * Kept fixed so Java serialization does not derive an identifier from the class shape;
	 * changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String username;
	private String message;
	private String executor_time;
	private String status;

	public PaidLeaveDetailBean() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getExecutor_time() {
		return executor_time;
	}

	public void setExecutor_time(String executor_time) {
		this.executor_time = executor_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
