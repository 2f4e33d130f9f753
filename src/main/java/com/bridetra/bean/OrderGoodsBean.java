/*
 * Holds one goods line of an order as shown in the order and refund lists: image, amount, code,
 * id, quantity, title, listed unit price and paid unit price. Every value is a string, quantity
 * included, so any sum or comparison needs parsing first.
 */
package com.bridetra.bean;

/**
 * 订单中的一件商品
 */
public class OrderGoodsBean {
	private String defaultImg;
	private String goodsAmount;
	private String goodsCode;
	private String goodsId;
	/**
	 * Quantity comes as text, such as "2", and must be parsed before it can be multiplied by a
	 * unit price.
	 */
	private String goodsQuantity;
	private String goodsTitle;
	private String goodsUnitPrice;
	private String payUnitPrice;

	public String getDefaultImg() {
		return defaultImg;
	}

	public void setDefaultImg(String defaultImg) {
		this.defaultImg = defaultImg;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsQuantity() {
		return goodsQuantity;
	}

	public void setGoodsQuantity(String goodsQuantity) {
		this.goodsQuantity = goodsQuantity;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public void setGoodsUnitPrice(String goodsUnitPrice) {
		this.goodsUnitPrice = goodsUnitPrice;
	}

	public String getPayUnitPrice() {
		return payUnitPrice;
	}

	public void setPayUnitPrice(String payUnitPrice) {
		this.payUnitPrice = payUnitPrice;
	}
}
