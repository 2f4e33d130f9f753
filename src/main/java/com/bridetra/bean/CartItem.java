/*
 * One seller group in the cart: the company name and seller id for the group header, and goodsList
 * holding that seller's CartChildItem lines. goodsList stays null until it is set, so readers must
 * handle null.
 */
package com.bridetra.bean;

import java.util.List;

/**
 * 购物车中一个商家的分组
 */
public class CartItem {

	private String companyName;
	private String userId;
	private String sellerId;
	private List<CartChildItem> goodsList;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	/**
	 * Returns the stored list itself, so changes to it change this group.
	 */
	public List<CartChildItem> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<CartChildItem> goodsList) {
		this.goodsList = goodsList;
	}
}
