/*
 * Carries one home-page image advert as a mutable bean with a local integer key, a title, an image
 * file name, and an ad type plus value pair. Subclasses inherit these fields and accessors
 * unchanged.
 */
package com.bridetra.bean;

/**
 * 首页顶部轮播广告实体类，也是其他首页广告位实体类的父类
 */
public class HomeImageAdsBean {
	private int id;// 本地数据库主键
	private String title;// 广告标题
	/**
	 * Holds the image string exactly as set; this class checks neither its form nor its presence.
	 */
	private String file_name;// 图片地址
	private String ad_type;// 广告类型
	private String ad_value;// 广告值

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getAd_type() {
		return ad_type;
	}

	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}

	public String getAd_value() {
		return ad_value;
	}

	public void setAd_value(String ad_value) {
		this.ad_value = ad_value;
	}

}
