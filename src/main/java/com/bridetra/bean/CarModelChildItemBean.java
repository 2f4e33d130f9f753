/*
 * Holds one displacement value for a car model, together with a flag that a list can set to track
 * whether this child item is expanded.
 */
package com.bridetra.bean;

/**
 * 车型bean排量子item
 */
public class CarModelChildItemBean {
	private String displacement;// 排量
	private boolean isExpend;// 是否展开

	public String getDisplacement() {
		return displacement;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

	public boolean isExpend() {
		return isExpend;
	}

	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}

}
