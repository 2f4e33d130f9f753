/*
 * Describes one refund record: the amount, reason, creation time, status text, refund type and the
 * goods it covers, reusing OrderGoodsBean for the goods lines.
 */
package com.bridetra.bean;

import java.util.List;

/**
 * 退货/售后：一个退款单
 */
public class OrderRefundItemBean {
	private String refundAmount;
	private String reason;
	private String createdAt;
	/**
	 * Only the status message is kept, with no numeric code, so code cannot branch on the refund
	 * state from this bean.
	 */
	private String refundStatusMsg;
	private String refundType;
	private List<OrderGoodsBean> goods;

	public String getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getRefundStatusMsg() {
		return refundStatusMsg;
	}

	public void setRefundStatusMsg(String refundStatusMsg) {
		this.refundStatusMsg = refundStatusMsg;
	}

	public String getRefundType() {
		return refundType;
	}

	public void setRefundType(String refundType) {
		this.refundType = refundType;
	}

	public List<OrderGoodsBean> getGoods() {
		return goods;
	}

	public void setGoods(List<OrderGoodsBean> goods) {
		this.goods = goods;
	}
}
