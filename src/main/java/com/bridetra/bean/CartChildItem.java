/*
 * One goods line in the shopping cart: cart and goods ids, image, name, a selection flag, price,
 * quantity, stock, the chosen spec and the minimum-order rules. The price is kept as a string
 * while quantity and stock are ints, so any arithmetic on the price needs parsing first.
 */
package com.bridetra.bean;

/**
 * 购物车中的一件商品
 */
public class CartChildItem {

	private String cartId;
	private String goodsId;
	private String goodsImage;
	private String goodsName;
	/**
	 * Checkbox state of this line in the cart; false until set.
	 */
	private boolean is_check;
	private String price;
	private int quantity;
	private int overSku;
	/** 库存 */
	private int goodsAgentSku;
	private int goodsAgentStatus;
	/**
	 * The spec id and name describe the chosen variant of the goods; either can be null when the
	 * goods has no spec.
	 */
	private String goodsStandardId;
	private String goodsStandardName;
	/** 是否多倍起订(0:否;1:是) */
	private int is_order_multiple;
	/** 起订数量 */
	private int least_order_number;
	private int sour_order_multiple;

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public boolean isIs_check() {
		return is_check;
	}

	public void setIs_check(boolean is_check) {
		this.is_check = is_check;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setOverSku(int overSku) {
		this.overSku = overSku;
	}

	/**
	 * Per the field comment this is the stock, which sets the upper end of a sensible quantity.
	 */
	public int getGoodsAgentSku() {
		return goodsAgentSku;
	}

	public void setGoodsAgentSku(int goodsAgentSku) {
		this.goodsAgentSku = goodsAgentSku;
	}

	public void setGoodsAgentStatus(int goodsAgentStatus) {
		this.goodsAgentStatus = goodsAgentStatus;
	}

	public String getGoodsStandardId() {
		return goodsStandardId;
	}

	public void setGoodsStandardId(String goodsStandardId) {
		this.goodsStandardId = goodsStandardId;
	}

	public String getGoodsStandardName() {
		return goodsStandardName;
	}

	public void setGoodsStandardName(String goodsStandardName) {
		this.goodsStandardName = goodsStandardName;
	}

	/**
	 * Per the field comments, 1 means ordering in multiples of least_order_number; for example,
	 * with 6 the allowed quantities would be 6, 12, 18.
	 */
	public int getIs_order_multiple() {
		return is_order_multiple;
	}

	public void setIs_order_multiple(int is_order_multiple) {
		this.is_order_multiple = is_order_multiple;
	}

	public int getLeast_order_number() {
		return least_order_number;
	}

	public void setLeast_order_number(int least_order_number) {
		this.least_order_number = least_order_number;
	}

	public void setSour_order_multiple(int sour_order_multiple) {
		this.sour_order_multiple = sour_order_multiple;
	}
}
