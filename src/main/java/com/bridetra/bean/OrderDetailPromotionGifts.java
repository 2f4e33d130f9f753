/*
 * Holds one promotion gift's title and price as strings. With its implicit no-argument constructor
 * and its setters, a JSON array mapper can build it.
 */
package com.bridetra.bean;

import java.io.Serializable;

/**
 * 促销赠品（JSON.parseArray 解析 promotionGifts）
 */
public class OrderDetailPromotionGifts implements Serializable {

	private String giftTitle;// 赠品名称
	private String giftPrice;// 赠品价格

	public String getGiftTitle() {
		return giftTitle;
	}

	public void setGiftTitle(String giftTitle) {
		this.giftTitle = giftTitle;
	}

	public String getGiftPrice() {
		return giftPrice;
	}

	public void setGiftPrice(String giftPrice) {
		this.giftPrice = giftPrice;
	}
}
