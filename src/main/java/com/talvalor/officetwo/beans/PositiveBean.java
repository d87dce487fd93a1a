/*
 * Holds one row: a name, a department name, an apply time, a status, a head picture value and an
 * id, all strings set one at a time with no validation.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** PositiveBean: list item filled from the server's JSON (fastjson) or by hand. */
public class PositiveBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String depart_name;
	private String apply_time;
	private String status;
	/**
	 * Stored exactly as received; nothing here checks its form.
	 */
	private String head_pic;
	private String id;

	/**
	 * The public no-argument constructor lets a JSON binder such as fastjson create an empty
	 * instance before calling the setters.
	 */
	public PositiveBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepart_name() {
		return depart_name;
	}

	public void setDepart_name(String depart_name) {
		this.depart_name = depart_name;
	}

	public String getApply_time() {
		return apply_time;
	}

	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
}
