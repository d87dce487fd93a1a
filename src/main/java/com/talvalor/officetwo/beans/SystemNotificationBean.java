/*
 * Holds one entry with a user id, an item id, manage_status, a type, a time, a title and a
 * message, all strings set independently.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** SystemNotificationBean: list item filled from the server's JSON (fastjson) or by hand. */
public class SystemNotificationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String item_id;
	/**
	 * Separate from type; updating one never touches the other.
	 */
	private String manage_status;
	private String type;
	/**
	 * Stored as received text, so sorting entries with compareTo uses character order, which
	 * matches time order only when all values share one fixed-width format.
	 */
	private String time;
	/**
	 * title and message may each be null on their own.
	 */
	private String title;
	private String message;

	public SystemNotificationBean() {
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getManage_status() {
		return manage_status;
	}

	public void setManage_status(String manage_status) {
		this.manage_status = manage_status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
