/*
 * A car brand entry with id, title and icon file name, plus an isExpend flag that records whether
 * the brand's entry is expanded. The flag starts false, and its accessors are isExpend and
 * setExpend.
 */
package com.bridetra.bean;

/**
 * 车型品牌
 */
public class CarModelBean {
	private String id;
	private String title;
	private String file_name;// 品牌图标
	private boolean isExpend;// 是否展开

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

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public boolean isExpend() {
		return isExpend;
	}

	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}
}
