/*
 * Wraps a single name String, null until setName is called.
 */
package com.talvalor.officetwo.beans;

/** 审批人 (approver). */
public class ApprovalPerBean {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
