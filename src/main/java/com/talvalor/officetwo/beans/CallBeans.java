/*
 * Pairs a user name with a mobile number, both Strings; the number is kept exactly as set, with no
 * formatting or checks.
 */
package com.talvalor.officetwo.beans;

/** 客户联系人电话 (customer contact phone). */
public class CallBeans {

	private String username;
	private String mobile;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
