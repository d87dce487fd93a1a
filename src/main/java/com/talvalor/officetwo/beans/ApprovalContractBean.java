/*
 * Stores one approval row's item and work identifiers, work name, the work user's id, a person's
 * name and picture, the apply time and two status strings, with getters and setters only.
 */
package com.talvalor.officetwo.beans;

/** 审批列表项 (approval list item: contract, admin, money, personnel). */
public class ApprovalContractBean {

	private String item_id;
	/**
	 * work_id, work_name and work_user_id are set independently, so a work name can be present
	 * without its id.
	 */
	private String work_id;
	private String work_name;
	private String work_user_id;
	private String name;
	private String head_pic;
	private String apply_time;
	/**
	 * Unlike ApprovalBean, the first status field is named status rather than check_status, so
	 * code handling both beans must read them through different getters.
	 */
	private String status;
	private String view_status;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getWork_id() {
		return work_id;
	}

	public void setWork_id(String work_id) {
		this.work_id = work_id;
	}

	public String getWork_name() {
		return work_name;
	}

	public void setWork_name(String work_name) {
		this.work_name = work_name;
	}

	public String getWork_user_id() {
		return work_user_id;
	}

	public void setWork_user_id(String work_user_id) {
		this.work_user_id = work_user_id;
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

	public String getView_status() {
		return view_status;
	}

	public void setView_status(String view_status) {
		this.view_status = view_status;
	}
}
