/*
 * Describes one hot-search or search-history entry: the text shown, an optional type with its
 * matching id, and a flag marking VIN searches, all set and read through plain accessors.
 */
package com.bridetra.bean;

/**
 * 热门搜索 / 搜索历史
 */
public class HotSearchBean {
	private String searchName;// 名称
	private String searchType;// 类型 category、brand、car，空为关键字
	private String searchId;// 类型对应的id
	private boolean isVin;// 是否VIN搜索

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getSearchId() {
		return searchId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	public boolean isVin() {
		return isVin;
	}

	/**
	 * Named setVin to pair with the isVin getter, so bean-based tools see both as one boolean
	 * property vin.
	 */
	public void setVin(boolean isVin) {
		this.isVin = isVin;
	}
}
