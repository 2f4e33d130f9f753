/*
 * A category tree node with id, title, parent id and icon, plus childList holding sub-categories
 * of the same type. childList is null when there are no children, so any walk over the tree must
 * check for null before iterating.
 */
package com.bridetra.bean;

import java.util.List;

/**
 * 分类实体类
 */
public class CategoryBean {

	private String cate_id;// 分类id
	private String title;// 分类名称
	private String parent_id;// 上级分类id
	private String icon;// 分类图标
	private List<CategoryBean> childList;// 二级分类，没有时为null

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

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<CategoryBean> getChildList() {
		return childList;
	}

	public void setChildList(List<CategoryBean> childList) {
		this.childList = childList;
	}
}
