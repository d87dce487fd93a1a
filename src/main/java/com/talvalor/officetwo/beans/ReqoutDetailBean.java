/*
 * Holds one entry with a name, a message, a status, an is_executor value and an audit time, all
 * strings.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** ReqoutDetailBean: list item filled from the server's JSON (fastjson) or by hand. */
public class ReqoutDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String message;
	private String status;
	/**
	 * A String, not a boolean, so a test written as "1".equals(getIs_executor()) yields false
	 * rather than throwing when the value is null.
	 */
	private String is_executor;
	private String audittime;

	public ReqoutDetailBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getIs_executor() {
		return is_executor;
	}

	public void setIs_executor(String is_executor) {
		this.is_executor = is_executor;
	}

	public String getAudittime() {
		return audittime;
	}

	public void setAudittime(String audittime) {
		this.audittime = audittime;
	}
}
