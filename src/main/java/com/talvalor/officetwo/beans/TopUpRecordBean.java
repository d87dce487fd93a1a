/*
 * Holds one top-up record as plain strings, with a public no-argument constructor and a getter and
 * setter per field, so a JSON mapper or calling code can fill it field by field. Amounts, scores
 * and times are never parsed or checked here. Serializable lets a record travel in an Intent or
 * Bundle.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** TopUpRecordBean: list item filled from the server's JSON (fastjson) or by hand. */
public class TopUpRecordBean implements Serializable {

	/**
	 * A fixed serial version keeps serialized records readable as long as the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String day;
	private String id;
	private String money;
	private String mouth;
	private String score;
	private String summoney;
	private String time;

	public TopUpRecordBean() {
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMouth() {
		return mouth;
	}

	public void setMouth(String mouth) {
		this.mouth = mouth;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSummoney() {
		return summoney;
	}

	public void setSummoney(String summoney) {
		this.summoney = summoney;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
