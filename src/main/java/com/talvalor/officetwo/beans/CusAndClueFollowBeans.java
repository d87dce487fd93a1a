/*
 * Holds one follow-up entry as nine strings, each with a getter and a setter and no logic, so
 * unset fields read as null.
 */
package com.talvalor.officetwo.beans;

/** 客户/线索跟进记录 (customer or lead follow-up record). */
public class CusAndClueFollowBeans {

	private String id;
	private String type;
	/**
	 * Both custorm_id and leads_id are present, and nothing forces exactly one of them to be set,
	 * so readers must test each one for null.
	 */
	private String custorm_id;
	private String leads_id;
	private String name;
	private String head_pic;
	/**
	 * month, time and week_time are stored as given rather than computed from one another, so a
	 * change to one does not update the others.
	 */
	private String month;
	private String time;
	private String week_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCustorm_id() {
		return custorm_id;
	}

	public void setCustorm_id(String custorm_id) {
		this.custorm_id = custorm_id;
	}

	public String getLeads_id() {
		return leads_id;
	}

	public void setLeads_id(String leads_id) {
		this.leads_id = leads_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWeek_time() {
		return week_time;
	}

	public void setWeek_time(String week_time) {
		this.week_time = week_time;
	}
}
