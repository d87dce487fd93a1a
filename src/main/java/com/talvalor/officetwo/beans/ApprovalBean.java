/*
 * Carries one approval row: identifiers for the item, applicant, workflow and node user, plus
 * type, name, picture, time and two status values, all stored as Strings with plain accessors.
 */
package com.talvalor.officetwo.beans;

/** 考勤审批列表项 (attendance approval list item). */
public class ApprovalBean {

	/**
	 * item_id and workflow_id are separate values, and nothing here links them.
	 */
	private String item_id;
	/**
	 * type is free text; this class does not restrict it to any set of values, so callers must
	 * handle unknown ones.
	 */
	private String type;
	private String applicant_user_id;
	private String username;
	private String head_pic;
	private String apply_time;
	/**
	 * check_status and view_status are independent fields; setting one never changes the other.
	 */
	private String check_status;
	private String view_status;
	private String workflow_id;
	private String work_node_userid;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getApplicant_user_id() {
		return applicant_user_id;
	}

	public void setApplicant_user_id(String applicant_user_id) {
		this.applicant_user_id = applicant_user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getApply_time() {
		return apply_time;
	}

	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}

	public String getCheck_status() {
		return check_status;
	}

	public void setCheck_status(String check_status) {
		this.check_status = check_status;
	}

	public String getView_status() {
		return view_status;
	}

	public void setView_status(String view_status) {
		this.view_status = view_status;
	}

	public String getWorkflow_id() {
		return workflow_id;
	}

	public void setWorkflow_id(String workflow_id) {
		this.workflow_id = workflow_id;
	}

	public String getWork_node_userid() {
		return work_node_userid;
	}

	public void setWork_node_userid(String work_node_userid) {
		this.work_node_userid = work_node_userid;
	}
}
