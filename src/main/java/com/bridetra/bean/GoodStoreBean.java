/*
 * One seller offering the goods on the detail page, with the seller's id and name, the goods price
 * and purchase price as strings, and the stock, unit, sales volume and ordering rules. The int
 * fields read 0 when the data leaves them out; for sku that means no stock.
 */
package com.bridetra.bean;

/**
 * 商品详情：销售该商品的商家
 */
public class GoodStoreBean {

	private String company_name;// 商家名称
	private String good_price;// 商品价格
	private String buy_price;// 购买价
	private String goods_code;// 商品编码
	private String goods_id;// 商品id
	private String seller_id;// 商家id
	private int sku;// 库存
	private String title;// 商品名称
	private String unit_title;// 单位
	private int volumn;// 销量
	private int is_order_multiple;// 1 按起订量的倍数购买
	private int least_order_number;// 起订量

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public void setGood_price(String good_price) {
		this.good_price = good_price;
	}

	public String getBuy_price() {
		return buy_price;
	}

	public void setBuy_price(String buy_price) {
		this.buy_price = buy_price;
	}

	public void setGoods_code(String goods_code) {
		this.goods_code = goods_code;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public int getSku() {
		return sku;
	}

	public void setSku(int sku) {
		this.sku = sku;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUnit_title() {
		return unit_title;
	}

	public void setUnit_title(String unit_title) {
		this.unit_title = unit_title;
	}

	public void setVolumn(int volumn) {
		this.volumn = volumn;
	}

	/**
	 * Per the field comments, 1 means buying in multiples of least_order_number, and 0 leaves
	 * least_order_number as just a minimum. For example, a minimum of 10 with flag 1 allows 10, 20
	 * and 30, while with flag 0 any quantity from 10 up fits.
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
}
