/*
 * Represents one order in the user's order list: the order number, the seller company, a numeric
 * status with its display message, the payment type, the paid amount and the goods lines it
 * contains.
 */
package com.bridetra.bean;

import java.util.List;

/**
 * 我的订单：一个订单
 */
public class OrderItemBean {
	private String orderNo;
	private String companyName;
	private int status;// 1 待付款 2 待发货 3 待收货 4 待评价 6 已取消 7 已完成
	/**
	 * A separate string from status, so the text shown and the numeric code are set independently
	 * and can disagree if only one is updated.
	 */
	private String statusMsg;
	private int payType;// 1 支付宝 5 微信
	private String payAmount;
	/**
	 * The goods lines of this order; null until set, because no default list is created.
	 */
	private List<OrderGoodsBean> goods;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public List<OrderGoodsBean> getGoods() {
		return goods;
	}

	public void setGoods(List<OrderGoodsBean> goods) {
		this.goods = goods;
	}
}
