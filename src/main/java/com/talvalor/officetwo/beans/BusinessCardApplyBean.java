/*
 * Keeps one row's card id, name, department name, position name, apply time and status as Strings,
 * with getters and setters and no checks.
 */
package com.talvalor.officetwo.beans;

/** 名片申请列表项 (business card application list item). */
public class BusinessCardApplyBean {

	private String card_id;
	private String name;
	/**
	 * Department and position are carried as names only; no ids for them are stored, so this bean
	 * cannot be matched to those records by key.
	 */
	private String depart_name;
	private String position_name;
	private String apply_time;
	private String status;

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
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

	public String getPosition_name() {
		return position_name;
	}

	public void setPosition_name(String position_name) {
		this.position_name = position_name;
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
