/*
 * Holds one row: a picture value, a name, a market price, an id and a store, each a plain string
 * with a getter and a setter.
 */
package com.talvalor.officetwo.beans;

import java.io.Serializable;

/** ProductBean: list item filled from the server's JSON (fastjson) or by hand. */
public class ProductBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String product_pic;
	private String product_name;
	/**
	 * A String, so "99.00" stays exactly as sent, and any sum must parse it first; parsing a null
	 * value would throw.
	 */
	private String market_price;
	private String id;
	/**
	 * Stored separately from market_price; no method relates the two.
	 */
	private String store;

	public ProductBean() {
	}

	public String getProduct_pic() {
		return product_pic;
	}

	public void setProduct_pic(String product_pic) {
		this.product_pic = product_pic;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}
}
