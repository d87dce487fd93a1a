/*
 * Holds one contact-book entry as nine strings (names, position, phone, messaging ids, email,
 * picture and order), each stored and returned unchanged.
 */
package com.talvalor.officetwo.beans;

/** 客户联系人通讯录项 (customer contact in the contact book); order is its first-letter index. */
public class CustomerBean {

	/**
	 * name and contacts_name are two separate fields, and nothing fills one from the other.
	 */
	private String name;
	private String contacts_name;
	private String position;
	private String mobile;
	private String qq;
	private String weixin;
	private String email;
	private String head_pic;
	/**
	 * order is a String, so nothing limits it to one character; any grouping by it treats "a", "A"
	 * and an empty value as distinct keys unless the caller normalises them.
	 */
	private String order;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContacts_name() {
		return contacts_name;
	}

	public void setContacts_name(String contacts_name) {
		this.contacts_name = contacts_name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
