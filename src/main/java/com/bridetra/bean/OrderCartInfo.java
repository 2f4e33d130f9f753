/*
 * Models one goods line of a seller on the order-confirmation screen. It holds the cart and goods
 * identifiers, name, image, chosen specification, unit price and quantity, a checked flag, and
 * promotion data with an optional gift list. Prices stay strings, so any arithmetic needs parsing
 * outside this class.
 */
package com.bridetra.bean;

import java.util.List;

/**
 * 确认订单：商家下的一件商品
 */
public class OrderCartInfo {
	private String cartId;
	private String sellerId;
	private String goodsId;
	private String goodsCode;
	private String goodsName;
	/**
	 * Kept as text, so line totals such as price times quantity are not computed here and need
	 * parsing first.
	 */
	private String price;
	/**
	 * No lower bound is enforced, so zero or negative quantities are stored as given.
	 */
	private int quantity;
	/**
	 * The accessor names keep this spelling, so bean-based JSON mapping expects the key
	 * goodsIamge.
	 */
	private String goodsIamge;
	private String goodsStandardId;
	private String goodsStandardName;
	/**
	 * An integer flag rather than a boolean; the setter accepts any int.
	 */
	private int isCheck;
	private int isActivity;// 1 促销商品
	private String promotionType;
	private String promotionPrice;
	/**
	 * Holds no default list, so this field stays null until setPromotionGifts runs.
	 */
	private List<OrderDetailPromotionGifts> promotionGifts;

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getGoodsIamge() {
		return goodsIamge;
	}

	public void setGoodsIamge(String goodsIamge) {
		this.goodsIamge = goodsIamge;
	}

	public void setGoodsStandardId(String goodsStandardId) {
		this.goodsStandardId = goodsStandardId;
	}

	public String getGoodsStandardName() {
		return goodsStandardName;
	}

	public void setGoodsStandardName(String goodsStandardName) {
		this.goodsStandardName = goodsStandardName;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public int getIsActivity() {
		return isActivity;
	}

	public void setIsActivity(int isActivity) {
		this.isActivity = isActivity;
	}

	public String getPromotionType() {
		return promotionType;
	}

	public void setPromotionType(String promotionType) {
		this.promotionType = promotionType;
	}

	public String getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public void setPromotionGifts(List<OrderDetailPromotionGifts> promotionGifts) {
		this.promotionGifts = promotionGifts;
	}
}
