/*
 * Holds one entry with a day, a time, a type with its typename, a status, a place_error value and
 * an id, all strings.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** SignBean: list item filled from the server's JSON (fastjson) or by hand. */
public class SignBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String day;
	private String time;
	/**
	 * type and typename are stored independently, so setting type never refreshes typename; both
	 * must be set together.
	 */
	private String type;
	private String typename;
	private String status;
	/**
	 * Text, not a boolean; test it with equals called on a constant so that a null value reads as
	 * not matching.
	 */
	private String place_error;
	private String id;

	public SignBean() {
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPlace_error() {
		return place_error;
	}

	public void setPlace_error(String place_error) {
		this.place_error = place_error;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
