/*
 * Holds one category's id, company id and name as plain strings; every setter overwrites its
 * field, and the getters return null until a value is set.
 */
package com.talvalor.officetwo.beans;

/** 文档/商机分类 (document or business category). */
public class DocTypeBean {

	private String id;
	private String company_id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
