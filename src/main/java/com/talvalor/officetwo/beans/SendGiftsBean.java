/*
 * Describes one item with an id, a gift name, a picture, a score, obj_status and a flag, all
 * strings filled by the setters.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** SendGiftsBean: list item filled from the server's JSON (fastjson) or by hand. */
public class SendGiftsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String gift_name;
	private String gift_pic;
	/**
	 * The score is text, so summing the scores of several gifts needs Integer.parseInt or similar
	 * on each, which throws NumberFormatException for non-digit text.
	 */
	private String gift_score;
	/**
	 * obj_status and flag are separate strings; setting one never changes the other.
	 */
	private String obj_status;
	private String flag;

	public SendGiftsBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getGift_score() {
		return gift_score;
	}

	public void setGift_score(String gift_score) {
		this.gift_score = gift_score;
	}

	public String getObj_status() {
		return obj_status;
	}

	public void setObj_status(String obj_status) {
		this.obj_status = obj_status;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
