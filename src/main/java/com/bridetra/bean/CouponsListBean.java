/*
 * One coupon offered by a seller: numeric coupon and seller ids, plus a name, discount amount and
 * expiry date as strings. It is Serializable with a fixed serialVersionUID of 1, so serialized
 * copies stay readable after compatible field changes as long as that id is kept. Lists of these
 * are what onCouponsSelect receives during order confirmation.
 */
package com.bridetra.bean;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponsListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int couponId;
	private int agentId;// 商家id
	private String couponName;
	private String couponAmount;// 优惠金额
	private String endDate;// 有效期至

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public int getAgentId() {
		return agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(String couponAmount) {
		this.couponAmount = couponAmount;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
