/*
 * Carries one row with an apply time, a numbers value, a position, a status and an id, all as
 * unchecked strings.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** RecruitementApplyBean: list item filled from the server's JSON (fastjson) or by hand. */
public class RecruitementApplyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String apply_time;
	/**
	 * Kept as text, so "3" and "03" compare unequal with equals, and any arithmetic needs a parse
	 * first.
	 */
	private String numbers;
	private String position;
	/**
	 * Whatever string was set is returned as is; no value is checked or mapped to a label here.
	 */
	private String status;
	private String id;

	public RecruitementApplyBean() {
	}

	public String getApply_time() {
		return apply_time;
	}

	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
