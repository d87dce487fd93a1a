/*
 * Describes one goods item in the coin mall by id, name, large picture reference and score, all
 * kept as unchecked strings.
 */
package com.talvalor.officetwo.beans;

/** 点币商城商品 (coin mall goods). */
public class CoinShoppingMallBean {

	private String id;
	private String goods_name;
	private String goods_big_pic;
	/**
	 * The score price is text, so checking it against a balance needs both values parsed first.
	 */
	private String score;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_big_pic() {
		return goods_big_pic;
	}

	public void setGoods_big_pic(String goods_big_pic) {
		this.goods_big_pic = goods_big_pic;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
