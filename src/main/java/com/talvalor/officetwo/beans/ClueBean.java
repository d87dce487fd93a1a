/*
 * Carries one lead row: its own id, a leads id, two user ids, the applying user's name, a contact
 * name, a picture and a next date, all Strings with plain accessors.
 */
package com.talvalor.officetwo.beans;

/** 线索列表项 (sales lead list item). */
public class ClueBean {

	/**
	 * id, leads_id, user_id and apply_user_id are four separate values; the class links none of
	 * them, so callers must pick the right key for each use.
	 */
	private String id;
	private String leads_id;
	private String user_id;
	private String apply_user_id;
	private String apply_user_name;
	private String contacts_name;
	private String head_pic;
	/**
	 * next_date is unparsed text and reads back as null until set; no date checks happen here.
	 */
	private String next_date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLeads_id() {
		return leads_id;
	}

	public void setLeads_id(String leads_id) {
		this.leads_id = leads_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getApply_user_id() {
		return apply_user_id;
	}

	public void setApply_user_id(String apply_user_id) {
		this.apply_user_id = apply_user_id;
	}

	public String getApply_user_name() {
		return apply_user_name;
	}

	public void setApply_user_name(String apply_user_name) {
		this.apply_user_name = apply_user_name;
	}

	public String getContacts_name() {
		return contacts_name;
	}

	public void setContacts_name(String contacts_name) {
		this.contacts_name = contacts_name;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getNext_date() {
		return next_date;
	}

	public void setNext_date(String next_date) {
		this.next_date = next_date;
	}
}
