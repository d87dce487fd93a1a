/*
 * Holds one row with a name, a department, an amount, a head picture and a user id, all strings.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** StfDashboardBean: list item filled from the server's JSON (fastjson) or by hand. */
public class StfDashboardBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String department;
	/**
	 * Text, so ranking rows by it needs a numeric parse; as strings, "900" sorts after "1200".
	 */
	private String amount;
	private String head_pic;
	/**
	 * The only id field in this bean; two rows for the same user_id stay two distinct objects.
	 */
	private String user_id;

	public StfDashboardBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
