/*
 * A hot brand on the home page: a local int id, which its comment marks as the local database key,
 * plus the brand_id string, title and logo file name. The two ids are separate, so looking up the
 * brand itself must use brand_id, not id.
 */
package com.bridetra.bean;

/**
 * 首页热门品牌实体类
 */
public class HomeBrandItem {
	private int id;// 本地数据库主键
	private String brand_id;// 品牌id
	private String title;// 品牌名称
	private String file_name;// 品牌logo

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

}
