/*
 * Pairs a name with an id, both plain strings, in a serializable class with a fixed version id and
 * a no-argument constructor.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** OrgarchiteBean: list item filled from the server's JSON (fastjson) or by hand. */
public class OrgarchiteBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String id;

	public OrgarchiteBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
