/*
 * Pairs a position name with an item_id string; both are null until their setters run.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** PostionBeans: list item filled from the server's JSON (fastjson) or by hand. */
public class PostionBeans implements Serializable {

	private static final long serialVersionUID = 1L;

	private String position_name;
	/**
	 * Held as text, so an id such as "007" keeps its leading zeros.
	 */
	private String item_id;

	public PostionBeans() {
	}

	public String getPosition_name() {
		return position_name;
	}

	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
}
