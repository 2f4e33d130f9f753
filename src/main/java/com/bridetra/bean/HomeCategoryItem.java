/*
 * Holds one home-page category entry as a plain mutable bean: a local integer row key, the
 * category id and title as strings, and an icon string, each read and written through its own
 * getter and setter.
 */
package com.bridetra.bean;

/**
 * 首页分类实体类
 */
public class HomeCategoryItem {
	private int id;// 本地数据库主键
	private String cate_id;// 分类id
	private String title;// 分类名称
	private String icon;// 分类图标

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
