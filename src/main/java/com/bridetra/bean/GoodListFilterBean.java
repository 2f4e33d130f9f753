/*
 * One filter applied to the goods list. filter gives the filter kind, filterId the selected value,
 * and filterName the label that GoodFilterAdapter shows for the item.
 */
package com.bridetra.bean;

/**
 * 商品列表筛选条件：filter 为 cate_id、carSeriesId、brandIds 或 other
 */
public class GoodListFilterBean {
	private String filter;
	private String filterId;
	private String filterName;

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getFilterId() {
		return filterId;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}
}
