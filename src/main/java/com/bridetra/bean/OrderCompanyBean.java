/*
 * Describes one seller offered at checkout: its id, its company name and the total price of its
 * selected goods, all kept as strings for display and selection.
 */
package com.bridetra.bean;

/**
 * 结算时选择的商家（ORDER_SHOW 返回 status 2 时的列表项）
 */
public class OrderCompanyBean {

	private String sellerId;
	private String companyName;
	/** 该商家选中商品的总价 */
	private String totalPrice;

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
}
