/*
 * Holds one promotion's type and title as strings, read and written through plain accessors with
 * no validation.
 */
package com.bridetra.bean;

/**
 * 优惠活动
 */
public class PromotionsBean {
	private String promotionType;
	private String promotionTitle;

	public String getPromotionType() {
		return promotionType;
	}

	public void setPromotionType(String promotionType) {
		this.promotionType = promotionType;
	}

	public String getPromotionTitle() {
		return promotionTitle;
	}

	public void setPromotionTitle(String promotionTitle) {
		this.promotionTitle = promotionTitle;
	}
}
