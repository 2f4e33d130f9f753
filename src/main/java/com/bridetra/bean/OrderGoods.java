/*
 * Groups everything the order-confirmation screen needs for one seller. That covers seller contact
 * details, the subtotal and its derived total, the discount amount, the promotion and coupon
 * lists, the goods lines as OrderCartInfo, the OrderExpress delivery options, and whether the
 * buyer pays with credit along with the credit still available. Amounts are strings except
 * balanceCredit, which is a double. The lists have no defaults, so each stays null until its
 * setter runs.
 */
package com.bridetra.bean;

import java.util.List;

/**
 * 确认订单：一个商家的商品、配送、优惠券和授信
 */
public class OrderGoods {
	private String sellerCode;
	private String cellphone;
	private String truename;
	private String companyName;
	private String email;
	private String sellerId;
	private String total_pay_price;// 商家小计
	private String totalPayPriceTemp;// 小计加运费，或使用的授信金额
	private String privilegeAmount;// 优惠金额
	private int isActivity;// 1 有促销
	private List<GoodsPromotionsBean> promotionsList;
	private List<CouponsListBean> couponsList;
	private List<OrderCartInfo> cartInfoList;
	private boolean check;// 是否使用授信
	/**
	 * The only amount held as a double, so comparing it with the string totals needs parsing.
	 * Binary floating point can also show rounding error; for example, 0.1 + 0.2 is not exactly
	 * 0.3.
	 */
	private double balanceCredit;// 可用授信
	/**
	 * The delivery options for this seller; each carries its own checked flag.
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

	public String getTotal_pay_price() {
		return total_pay_price;
	}

	public void setTotal_pay_price(String total_pay_price) {
		this.total_pay_price = total_pay_price;
	}

	public String getTotalPayPriceTemp() {
		return totalPayPriceTemp;
	}

	public void setTotalPayPriceTemp(String totalPayPriceTemp) {
		this.totalPayPriceTemp = totalPayPriceTemp;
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

	public void setPromotionsList(List<GoodsPromotionsBean> promotionsList) {
		this.promotionsList = promotionsList;
	}

	public List<CouponsListBean> getCouponsList() {
		return couponsList;
	}

	public void setCouponsList(List<CouponsListBean> couponsList) {
		this.couponsList = couponsList;
	}

	public List<OrderCartInfo> getCartInfoList() {
		return cartInfoList;
	}

	public void setCartInfoList(List<OrderCartInfo> cartInfoList) {
		this.cartInfoList = cartInfoList;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public double getBalanceCredit() {
		return balanceCredit;
	}

	public void setBalanceCredit(double balanceCredit) {
		this.balanceCredit = balanceCredit;
	}

	public List<OrderExpress> getOrderExpress() {
		return orderExpress;
	}

	public void setOrderExpress(List<OrderExpress> orderExpress) {
		this.orderExpress = orderExpress;
	}
}
