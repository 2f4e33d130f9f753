/*
 * Describes one payment option with its display name, a code naming the method, and a checked flag
 * that marks the user's choice in a list.
 */
package com.bridetra.bean;

/**
 * 支付方式
 */
public class PayListBean {
	private String payment_name;
	private String payment_code;// alipay, wxpay, yue 余额, cod 线下支付
	private boolean checked;

	public String getPayment_name() {
		return payment_name;
	}

	public void setPayment_name(String payment_name) {
		this.payment_name = payment_name;
	}

	public String getPayment_code() {
		return payment_code;
	}

	public void setPayment_code(String payment_code) {
		this.payment_code = payment_code;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
