/*
 * Carries one coin or gift record as sixteen independent string fields. Each setter only stores
 * its argument and each getter returns it unchanged, so fields that are never set stay null and no
 * field is derived from another.
 */
package com.talvalor.officetwo.beans;

/** 点币/礼物记录 (coin or gift record). */
public class CoinExceptionalBeans {

	private String id;
	private String type;
	/**
	 * amount and score are text, not numbers, so summing or comparing them needs parsing first; a
	 * plain string compare ranks "9" above "10".
	 */
	private String amount;
	private String score;
	private String remark;
	/**
	 * The gift_* fields are set separately from type and nothing here ties them together, so a
	 * record can carry a gift name while gift_id is still null.
	 */
	private String gift_id;
	private String gift_name;
	private String gift_pic;
	private String receive_id;
	private String username;
	private String headpic;
	private String created_at;
	/**
	 * weekday, months, monthscore and years are stored as received, not computed from created_at,
	 * so they can disagree with it if they are set from different sources.
	 */
	private String weekday;
	private String months;
	private String monthscore;
	private String years;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getGift_id() {
		return gift_id;
	}

	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}

	public String getGift_name() {
		return gift_name;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	public String getGift_pic() {
		return gift_pic;
	}

	public void setGift_pic(String gift_pic) {
		this.gift_pic = gift_pic;
	}

	public String getReceive_id() {
		return receive_id;
	}

	public void setReceive_id(String receive_id) {
		this.receive_id = receive_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public String getMonthscore() {
		return monthscore;
	}

	public void setMonthscore(String monthscore) {
		this.monthscore = monthscore;
	}

	public String getYears() {
		return years;
	}

	public void setYears(String years) {
		this.years = years;
	}
}
