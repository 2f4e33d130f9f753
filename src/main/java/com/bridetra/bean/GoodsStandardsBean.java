/*
 * One selectable spec option with an id and a title. is_selected is an int flag rather than a
 * boolean (1 selected, 0 not), so checks compare it with 1.
 */
package com.bridetra.bean;

/**
 * 商品规格
 */
public class GoodsStandardsBean {

	private String id;
	private String title;
	/** 1：选中；0：未选中 */
	private int is_selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIs_selected() {
		return is_selected;
	}

	public void setIs_selected(int is_selected) {
		this.is_selected = is_selected;
	}
}
