/*
 * Holds one row with a head picture, an id, mouth, a name, targert_money and a user id, each a
 * plain string.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** SalesTargetBeans: list item filled from the server's JSON (fastjson) or by hand. */
public class SalesTargetBeans implements Serializable {

	private static final long serialVersionUID = 1L;

	private String head_pic;
	private String id;
	/**
	 * Under fastjson's default naming, setMouth binds this field to the JSON key mouth.
	 */
	private String mouth;
	private String name;
	/**
	 * Text, so it must be parsed before any numeric comparison; as strings, "9000" sorts after
	 * "10000".
	 */
	private String targert_money;
	private String user_id;

	public SalesTargetBeans() {
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMouth() {
		return mouth;
	}

	public void setMouth(String mouth) {
		this.mouth = mouth;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTargert_money() {
		return targert_money;
	}

	public void setTargert_money(String targert_money) {
		this.targert_money = targert_money;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
