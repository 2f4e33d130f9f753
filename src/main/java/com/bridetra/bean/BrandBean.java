/*
 * A BrandItem with a selection flag used while filtering; the flag starts false.
 */
package com.bridetra.bean;

/**
 * 品牌实体类（品牌列表、筛选）
 */
public class BrandBean extends BrandItem {

	private boolean is_check;// 筛选时是否选中

	public boolean isIs_check() {
		return is_check;
	}

	public void setIs_check(boolean is_check) {
		this.is_check = is_check;
	}
}
