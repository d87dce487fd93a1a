/*
 * Holds one row: a commenter name, a creation time, content, a commenter picture and an id, each
 * set and read independently.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** ReportCommentBean: list item filled from the server's JSON (fastjson) or by hand. */
public class ReportCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comment_user_name;
	private String created_at;
	/**
	 * Stored whole with no length limit or trimming, so leading spaces and line breaks reach the
	 * reader unchanged.
	 */
	private String content;
	private String comment_user_pic;
	/**
	 * Two comments with the same text and author differ only by this id, and because equals is not
	 * overridden, two instances compare by identity, not by content.
	 */
	private String id;

	public ReportCommentBean() {
	}

	public String getComment_user_name() {
		return comment_user_name;
	}

	public void setComment_user_name(String comment_user_name) {
		this.comment_user_name = comment_user_name;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComment_user_pic() {
		return comment_user_pic;
	}

	public void setComment_user_pic(String comment_user_pic) {
		this.comment_user_pic = comment_user_pic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
