/*
 * Holds one document row (id, title, category name, picture and two time strings), each kept as
 * set with no checks.
 */
package com.talvalor.officetwo.beans;

/** 文档列表项 (document list item). */
public class DocMainBean {

	private String id;
	private String title;
	private String categoryname;
	private String head_pic;
	/**
	 * created_at and year_date are independent, and year_date is not computed from created_at, so
	 * both must be set for a row that shows both.
	 */
	private String created_at;
	private String year_date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getYear_date() {
		return year_date;
	}

	public void setYear_date(String year_date) {
		this.year_date = year_date;
	}
}
