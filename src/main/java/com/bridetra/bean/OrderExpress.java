/*
 * Describes one delivery option of a seller on the order-confirmation screen, with the seller id,
 * the delivery type, the express id, a free-shipping flag, the fee and a flag for the user's
 * choice.
 */
package com.bridetra.bean;

/**
 * 确认订单：商家的配送方式
 */
public class OrderExpress {

	private String agentId;// 商家id
	private String distributionType;// 0 普通 1 加急
	private String expressId;// 配送方式id
	/**
	 * A string rather than a boolean, so callers compare its text.
	 */
	private String isFree;// 是否包邮
	private String price;// 运费
	/**
	 * Each option carries its own flag, and this class does not clear the flag on the seller's
	 * other options.
	 */
	private boolean checked;// 是否选中

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getDistributionType() {
		return distributionType;
	}

	public void setDistributionType(String distributionType) {
		this.distributionType = distributionType;
	}

	public String getExpressId() {
		return expressId;
	}

	public void setExpressId(String expressId) {
		this.expressId = expressId;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
