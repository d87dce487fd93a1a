/*
 * Holds an item's id, name, is_leader and functions values as four strings with plain accessors
 * and no logic.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** MessageItem: list item filled from the server's JSON (fastjson) or by hand. */
public class MessageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * is_leader is text rather than a boolean, and functions is a single string rather than a
	 * list, so any flag test or splitting happens in the caller.
	 */
	private String is_leader;
	private String functions;

	public MessageItem() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIs_leader() {
		return is_leader;
	}

	public void setIs_leader(String is_leader) {
		this.is_leader = is_leader;
	}

	public String getFunctions() {
		return functions;
	}

	public void setFunctions(String functions) {
		this.functions = functions;
	}
}
