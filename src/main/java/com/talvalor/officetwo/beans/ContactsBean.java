/*
 * Holds one contact's details (name, sex, phone, position, messaging ids and email) as nine
 * unchecked strings. Each setter overwrites its field and each getter returns the field as it is.
 */
package com.talvalor.officetwo.beans;

/** 客户联系人 (customer contact). */
public class ContactsBean {

	private String id;
	private String username;
	private String sex;
	/**
	 * mobile, qq, weixin and email are stored without format checks, so an empty string and null
	 * are distinct values that readers must both handle.
	 */
	private String mobile;
	private String position;
	private String qq;
	private String weixin;
	private String email;
	/**
	 * contact_rate is text as well, and nothing restricts it to a number or a range.
	 */
	private String contact_rate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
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

	public String getContact_rate() {
		return contact_rate;
	}

	public void setContact_rate(String contact_rate) {
		this.contact_rate = contact_rate;
	}
}
