/*
 * Mutable record for one member, holding identifiers, contact details, department and job text, a
 * work status and an admin flag, all as Strings with plain getters and setters and no validation.
 */
package com.talvalor.officetwo.beans;

/** 公司成员 (company member) as listed in the member/admin pickers. */
public class AddAdminiBean {

	/**
	 * id and user_id are stored independently; nothing here keeps them consistent or picks one as
	 * the key.
	 */
	private String id;
	private String user_id;
	private String name;
	private String mobile;
	private String head_pic;
	/**
	 * Both department and departmentame are kept, and neither is derived from the other.
	 */
	private String department;
	private String departmentame;
	private String jobname;
	private String work_status;
	/**
	 * The admin flag is text, not a boolean, so callers compare its string value; it is null when
	 * never set.
	 */
	private String is_admin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartmentame() {
		return departmentame;
	}

	public void setDepartmentame(String departmentame) {
		this.departmentame = departmentame;
	}

	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public String getWork_status() {
		return work_status;
	}

	public void setWork_status(String work_status) {
		this.work_status = work_status;
	}

	public String getIs_admin() {
		return is_admin;
	}

	public void setIs_admin(String is_admin) {
		this.is_admin = is_admin;
	}
}
