/*
 * Holds one row of sixteen strings covering goods details (id, name, picture, number, score),
 * order details (order id, order code, creation time, total, amount, score) and recipient details
 * (username, mobile, address, comment). Every field is independent: total is not computed from
 * goods_num and goods_score, so a caller that changes one must update the others itself.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** ShoppingCarBean: list item filled from the server's JSON (fastjson) or by hand. */
public class ShoppingCarBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String amount;
	/**
	 * score and goods_score are two separate fields; nothing here ties one to the other.
	 */
	private String score;
	private String goods_big_pic;
	private String goods_name;
	private String goods_id;
	private String id;
	/**
	 * Text, so a quantity change means parsing, adding and storing a string; "2" plus one gives
	 * "3", passed back to setGoods_num.
	 */
	private String goods_num;
	private String order_id;
	private String created_at;
	/**
	 * total and amount are unlinked strings too: with goods_num "3" and goods_score "20", total
	 * stays whatever was last set, not "60", until a caller sets it.
	 */
	private String total;
	private String order_code;
	private String username;
	/**
	 * Kept as text, so leading zeros and a plus sign survive; it is not validated here.
	 */
	private String mobile;
	private String address;
	private String comment;
	private String goods_score;

	public ShoppingCarBean() {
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

	public String getGoods_big_pic() {
		return goods_big_pic;
	}

	public void setGoods_big_pic(String goods_big_pic) {
		this.goods_big_pic = goods_big_pic;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getOrder_code() {
		return order_code;
	}

	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getGoods_score() {
		return goods_score;
	}

	public void setGoods_score(String goods_score) {
		this.goods_score = goods_score;
	}
}
