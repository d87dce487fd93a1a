/*
 * Holds one address entry (id, name, phone, full address, city, address and a default_addr value),
 * all as unchecked strings.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** MyAddressBean: list item filled from the server's JSON (fastjson) or by hand. */
public class MyAddressBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private String mobile;
	/**
	 * fulladdr is stored alongside city and address but is never built from them, so updating city
	 * leaves fulladdr unchanged.
	 */
	private String fulladdr;
	private String city;
	private String address;
	/**
	 * default_addr is text, not a boolean, and nothing here keeps only one entry marked as
	 * default, so a list may hold several defaults or none.
	 */
	private String default_addr;

	public MyAddressBean() {
	}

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFulladdr() {
		return fulladdr;
	}

	public void setFulladdr(String fulladdr) {
		this.fulladdr = fulladdr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDefault_addr() {
		return default_addr;
	}

	public void setDefault_addr(String default_addr) {
		this.default_addr = default_addr;
	}
}
