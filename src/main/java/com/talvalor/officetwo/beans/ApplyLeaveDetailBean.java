/*
 * Stores five String values for a single step with plain accessors and no validation.
 */
package com.talvalor.officetwo.beans;

/** 审批流程节点 (approval step of a leave/business-trip/overtime application). */
public class ApplyLeaveDetailBean {

	/**
	 * node_index is a String, so sorting steps by it compares text unless callers parse it: "10"
	 * sorts before "2".
	 */
	private String node_index;
	private String username;
	private String executor_time;
	/**
	 * No defaults: message and executor_time read back as null until a setter assigns them.
	 */
	private String message;
	private String status;

	public String getNode_index() {
		return node_index;
	}

	public void setNode_index(String node_index) {
		this.node_index = node_index;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getExecutor_time() {
		return executor_time;
	}

	public void setExecutor_time(String executor_time) {
		this.executor_time = executor_time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
