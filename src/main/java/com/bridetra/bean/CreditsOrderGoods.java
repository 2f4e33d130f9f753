/*
 * One seller in a points order. It holds seller identity and contact fields, the total pay price,
 * the saved amount and a promotion flag, a list of promotions, the goods lines as
 * CreditsOrderCartInfo, and the delivery options as OrderExpress. The list fields start in
 * different states, so a reader must check each one differently: the goods list starts empty, the
 * others null.
 */
package com.bridetra.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分订单中的一个商家
 */
public class CreditsOrderGoods {
	private String sellerCode;
	private String cellphone;
	private String truename;
	private String companyName;
	private String email;
	private String sellerId;
	private String total_pay_price;
	private String privilegeAmount;
	/**
	 * An int flag that reads 0 when the data does not set it.
	 */
	private int isActivity;
	private List<PromotionsBean> promotionsList;
	/**
	 * The goods list starts as an empty ArrayList, so getCartInfoList returns a list until
	 * setCartInfoList is passed null.
	 */
	private List<CreditsOrderCartInfo> cartInfoList = new ArrayList<CreditsOrderCartInfo>();
	/**
	 * Null until set; a caller must check it before iterating over the delivery options.
	 */
	private List<OrderExpress> orderExpress;

	public void setSellerCode(String sellerCode) {
		this.sellerCode = sellerCode;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setTotal_pay_price(String total_pay_price) {
		this.total_pay_price = total_pay_price;
	}

	public String getPrivilegeAmount() {
		return privilegeAmount;
	}

	public void setPrivilegeAmount(String privilegeAmount) {
		this.privilegeAmount = privilegeAmount;
	}

	public int getIsActivity() {
		return isActivity;
	}

	public void setIsActivity(int isActivity) {
		this.isActivity = isActivity;
	}

	public List<PromotionsBean> getPromotionsList() {
		return promotionsList;
	}

	public void setPromotionsList(List<PromotionsBean> promotionsList) {
		this.promotionsList = promotionsList;
	}

	public List<CreditsOrderCartInfo> getCartInfoList() {
		return cartInfoList;
	}

	public void setCartInfoList(List<CreditsOrderCartInfo> cartInfoList) {
		this.cartInfoList = cartInfoList;
	}

	public List<OrderExpress> getOrderExpress() {
		return orderExpress;
	}

	public void setOrderExpress(List<OrderExpress> orderExpress) {
		this.orderExpress = orderExpress;
	}
}
