/*
 * Stores one entry's id, start time, content and update time as Strings with getters and setters
 * and no logic.
 */
package com.talvalor.officetwo.beans;

/** 日程 (schedule entry). */
public class CalendarBean {

	private String id;
	/**
	 * begin_time and updated_at are unparsed text; null means not set.
	 */
	private String begin_time;
	private String content;
	private String updated_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
}
