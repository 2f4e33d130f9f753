/*
 * A hot car model on the search page, with a numeric id, a category id stored as a string, and a
 * title; an id that was never set reads as 0.
 */
package com.bridetra.bean;

/**
 * 查找页热门车型
 */
public class CarModel {
	private int id;
	private String cate_id;
	private String title;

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
}
