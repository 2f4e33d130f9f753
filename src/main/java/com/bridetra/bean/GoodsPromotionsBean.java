/*
 * One promotion, with a title, rule text, start and end dates kept as unparsed strings, and an
 * optional list of gifts. The gift list is null when there are none, so check it before iterating.
 * Because the class is Serializable, a non-null gift list is serialized too, and each gift must
 * itself be serializable or writing fails.
 */
package com.bridetra.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 促销活动实体类
 */
public class GoodsPromotionsBean implements Serializable {

	private String title;// 促销标题
	private String rule;// 促销规则
	private String begindate;// 开始日期
	private String enddate;// 结束日期
	private List<OrderDetailPromotionGifts> promotionGifts;// 赠品，没有时为null

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getBegindate() {
		return begindate;
	}

	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public List<OrderDetailPromotionGifts> getPromotionGifts() {
		return promotionGifts;
	}

	public void setPromotionGifts(List<OrderDetailPromotionGifts> promotionGifts) {
		this.promotionGifts = promotionGifts;
	}
}
