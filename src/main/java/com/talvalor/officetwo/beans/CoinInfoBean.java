/*
 * Holds one coin history line as four strings (dates, name, type and score), each stored and
 * returned unchanged with no parsing or checks.
 */
package com.talvalor.officetwo.beans;

/** 点币明细 (coin history entry). */
public class CoinInfoBean {

	private String dates;
	private String name;
	private String type;
	/**
	 * score is text, so parse it before doing any arithmetic with it.
	 */
	private String score;

	public String getDates() {
		return dates;
	}

	public void setDates(String dates) {
		this.dates = dates;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
