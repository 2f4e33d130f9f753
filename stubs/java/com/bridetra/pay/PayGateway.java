package com.bridetra.pay;

import android.app.Activity;

/**
 * STAND-IN for the online payment gateways (Alipay SDK, WeChat Pay SDK), which are not available here.
 * It takes no money and always answers unpaid (RESULT_UNPAID), so an order paid by alipay or wxpay stays unpaid.
 */
public class PayGateway {

	/** 支付成功 */
	public static final String RESULT_PAID = "9000";
	/** 未支付 */
	public static final String RESULT_UNPAID = "6001";

	/**
	 * @param payType "alipay" or "wxpay"
	 * @return always RESULT_UNPAID
	 */
	public static String pay(Activity activity, String payType, String paySn, String payAmount) {
		return RESULT_UNPAID;
	}
}
