/*
 * Brand data for the search page's hot brands: id, name and logo, all strings. The fields are
 * snake_case and the accessors keep those names (getBrand_id). BrandBean extends this class to add
 * a filter selection flag.
 */
package com.bridetra.bean;

/**
 * 查找页热门品牌实体类
 */
public class BrandItem {

	private String brand_id;// 品牌id
	private String brand_name;// 品牌名称
	private String brand_logo;// 品牌logo

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}
}
