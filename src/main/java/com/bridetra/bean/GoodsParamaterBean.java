/*
 * One goods parameter as a name/value pair of strings.
 */
package com.bridetra.bean;

/**
 * 商品参数（名称、值）
 */
public class GoodsParamaterBean {

	private String pro_name;
	private String value;

	public String getPro_name() {
		return pro_name;
	}

	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
