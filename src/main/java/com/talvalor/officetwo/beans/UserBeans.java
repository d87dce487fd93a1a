/*
 * Holds one user's name, user_id, targert_money and head_pic as unchecked strings, filled through
 * the no-argument constructor and setters by a JSON mapper or by hand. Serializable lets the item
 * be passed between screens, and the fixed serialVersionUID keeps stored copies readable while the
 * fields stay the same.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** UserBeans: list item filled from the server's JSON (fastjson) or by hand. */
public class UserBeans implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String user_id;
	private String targert_money;
	private String head_pic;

	public UserBeans() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTargert_money() {
		return targert_money;
	}

	public void setTargert_money(String targert_money) {
		this.targert_money = targert_money;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}
}
