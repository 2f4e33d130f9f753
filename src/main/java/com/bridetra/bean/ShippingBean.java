/*
 * Describes one shipping option with its name, its fee as a string, and a checked flag that marks
 * the option the user picked.
 */
package com.bridetra.bean;

/**
 * 配送方式
 */
public class ShippingBean {
	private String shipping_name;
	private String first_price;// 运费
	private boolean checked;

	public String getShipping_name() {
		return shipping_name;
	}

	public void setShipping_name(String shipping_name) {
		this.shipping_name = shipping_name;
	}

	public String getFirst_price() {
		return first_price;
	}

	public void setFirst_price(String first_price) {
		this.first_price = first_price;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
