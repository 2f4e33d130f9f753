/*
 * Goods summary used in lists and on the home page: id, name, price string and image, plus two int
 * flags. Per their comments, isActivity 1 marks promotional goods and is_sell 0 means not on sale.
 * Ints default to 0, so an item whose data leaves out is_sell reads as not on sale.
 */
package com.bridetra.bean;

/**
 * 商品实体类（商品列表、首页商品）
 */
public class GoodItem {

	private String goods_id;// 商品id
	private String goods_name;// 商品名称
	private String good_price;// 商品价格
	private String goods_img;// 商品图片
	private int isActivity;// 1 促销商品
	private int is_sell;// 0 暂无销售

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGood_price() {
		return good_price;
	}

	public void setGood_price(String good_price) {
		this.good_price = good_price;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public int getIsActivity() {
		return isActivity;
	}

	public void setIsActivity(int isActivity) {
		this.isActivity = isActivity;
	}

	public int getIs_sell() {
		return is_sell;
	}

	public void setIs_sell(int is_sell) {
		this.is_sell = is_sell;
	}
}
