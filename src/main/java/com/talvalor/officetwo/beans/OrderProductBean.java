/*
 * Holds one product line (order number, id and product name) as three strings with plain
 * accessors.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** OrderProductBean: list item filled from the server's JSON (fastjson) or by hand. */
public class OrderProductBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * order_number is text, so a value like "007" keeps its leading zeros, and numeric sorting
	 * needs parsing first.
	 */
	private String order_number;
	private String id;
	private String product_name;

	public OrderProductBean() {
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
}
