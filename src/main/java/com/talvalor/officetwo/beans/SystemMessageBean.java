/*
 * Holds one entry with a message, a time, content, a flag, a type and an item_id, all strings.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** SystemMessageBean: list item filled from the server's JSON (fastjson) or by hand. */
public class SystemMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * message and content are separate fields; nothing copies one into the other when either is
	 * null.
	 */
	private String message;
	private String time;
	private String content;
	/**
	 * An opaque string whose values are not restricted here.
	 */
	private String flag;
	private String type;
	/**
	 * Text that is not resolved here; whatever reads it decides what it refers to.
	 */
	private String item_id;

	public SystemMessageBean() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
}
