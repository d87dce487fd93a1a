/*
 * Carries one row with a salary, an applied salary, a range, an apply time, a status and an id,
 * stored as unchecked strings.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** SalaryApplyBean: list item filled from the server's JSON (fastjson) or by hand. */
public class SalaryApplyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String salary;
	/**
	 * Held separately from salary, and no method computes a difference; a caller wanting one
	 * parses both, so "5000" and "5500" give 500.
	 */
	private String apply_salary;
	/**
	 * A free-form string; nothing here splits it into bounds.
	 */
	private String range;
	private String apply_time;
	private String status;
	private String id;

	public SalaryApplyBean() {
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getApply_salary() {
		return apply_salary;
	}

	public void setApply_salary(String apply_salary) {
		this.apply_salary = apply_salary;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
