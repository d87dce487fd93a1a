/*
 * Plain data holder for one list row: five String fields with matching getters and setters, no
 * logic, no validation and no defaults, so any unset field reads back as null.
 */
package com.talvalor.officetwo.beans;

/** 活动申请列表项 (activity application list item). */
public class ActivityApplyBean {

	private String id;
	private String theme;
	/**
	 * The budget is kept as text, so callers must parse it before any arithmetic.
	 */
	private String budget;
	private String apply_time;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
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
}
