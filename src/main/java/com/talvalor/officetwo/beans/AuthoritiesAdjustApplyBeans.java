/*
 * Stores one application row's id, two name fields, a requested salary, apply time and status as
 * Strings, exposing only getters and setters.
 */
package com.talvalor.officetwo.beans;

/** 岗位调动申请列表项 (post transfer application list item). */
public class AuthoritiesAdjustApplyBeans {

	private String id;
	/**
	 * a_pname and a_dname are independent values with no link enforced here.
	 */
	private String a_pname;
	private String a_dname;
	/**
	 * request_salary is text; parse it before comparing or summing, and expect null when it was
	 * never set.
	 */
	private String request_salary;
	private String apply_time;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getA_pname() {
		return a_pname;
	}

	public void setA_pname(String a_pname) {
		this.a_pname = a_pname;
	}

	public String getA_dname() {
		return a_dname;
	}

	public void setA_dname(String a_dname) {
		this.a_dname = a_dname;
	}

	public String getRequest_salary() {
		return request_salary;
	}

	public void setRequest_salary(String request_salary) {
		this.request_salary = request_salary;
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
