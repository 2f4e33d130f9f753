/*
 * A hot category entry for the search page, holding a category id, name and image URL, all
 * strings. Unlike CategoryBean it has no children and no parent.
 */
package com.bridetra.bean;

/**
 * 查找页热门分类实体类
 */
public class CategoryItem {

	private String cate_id;// 分类id
	private String cate_name;// 分类名称
	private String img_url;// 分类图标

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
