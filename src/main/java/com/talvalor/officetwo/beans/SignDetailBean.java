/*
 * Holds one entry with an id, a user name, a message, node_index, a user status and an update
 * time, all strings.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** SignDetailBean: list item filled from the server's JSON (fastjson) or by hand. */
public class SignDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String user_name;
	private String message;
	/**
	 * Text, so sorting entries by it with String comparison puts "10" before "2"; parse it first
	 * for numeric order.
	 */
	private String node_index;
	private String user_status;
	/**
	 * Stored as given, with no parsing or time-zone handling here.
	 */
	private String updated_at;

	public SignDetailBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNode_index() {
		return node_index;
	}

	public void setNode_index(String node_index) {
		this.node_index = node_index;
	}

	public String getUser_status() {
		return user_status;
	}

	public void setUser_status(String user_status) {
		this.user_status = user_status;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
}
