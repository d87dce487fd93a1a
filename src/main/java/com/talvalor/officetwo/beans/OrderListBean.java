/*
 * Holds one order row (order code, creation time, goods and id), each a string stored and returned
 * unchanged.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** OrderListBean: list item filled from the server's JSON (fastjson) or by hand. */
public class OrderListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String order_code;
	private String created_at;
	/**
	 * goods is a single string, not a list, so the caller must parse any structure inside it.
	 */
	private String goods;
	private String id;

	public OrderListBean() {
	}

	public String getOrder_code() {
		return order_code;
	}

	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
