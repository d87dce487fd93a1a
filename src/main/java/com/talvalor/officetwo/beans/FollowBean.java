/*
 * Holds one follow-up note (contact time, content, a current date, an is_relation value and a
 * contact name), all as strings.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** FollowBean: list item filled from the server's JSON (fastjson) or by hand. */
public class FollowBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contanct_time;
	private String content;
	private String currentDate;
	/**
	 * is_relation is a string, not a boolean, so checks on it must match its exact text, and null
	 * and empty are different values.
	 */
	private String is_relation;
	private String contacts_name;

	/**
	 * Kept explicit so that a no-argument constructor exists for reflective creation.
	 */
	public FollowBean() {
	}

	public String getContanct_time() {
		return contanct_time;
	}

	public void setContanct_time(String contanct_time) {
		this.contanct_time = contanct_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public String getIs_relation() {
		return is_relation;
	}

	public void setIs_relation(String is_relation) {
		this.is_relation = is_relation;
	}

	public String getContacts_name() {
		return contacts_name;
	}

	public void setContacts_name(String contacts_name) {
		this.contacts_name = contacts_name;
	}
}
