/*
 * Pairs a seller's name with that seller's promotions. Serializing it also serializes every
 * GoodsPromotionsBean in saleList.
 */
package com.bridetra.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个商家的促销活动
 */
public class GoodsSalesItem implements Serializable {

	private String storeName;// 商家名称
	private List<GoodsPromotionsBean> saleList;// 促销活动

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public List<GoodsPromotionsBean> getSaleList() {
		return saleList;
	}

	public void setSaleList(List<GoodsPromotionsBean> saleList) {
		this.saleList = saleList;
	}
}
