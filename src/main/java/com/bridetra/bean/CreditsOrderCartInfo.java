/*
 * An OrderCartInfo with a point count for a points-order goods line; the count reads 0 when not
 * set.
 */
package com.bridetra.bean;

/**
 * 积分订单中的商品：订单商品加上所需积分
 */
public class CreditsOrderCartInfo extends OrderCartInfo {
	private int point;

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}
}
