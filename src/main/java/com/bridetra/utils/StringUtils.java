/*
 * Empty checks for strings, collections and maps, plus price and phone helpers. isEmpty is the
 * base rule: null, whitespace only, or the text "null" in any letter case counts as empty, and
 * several helpers below reuse it.
 */
package com.bridetra.utils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 判断是否为空：null、空串、"null"、空集合、空JSON
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof String) {
			String str = ((String) obj).trim();
			return str.length() == 0 || "null".equalsIgnoreCase(str);
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// Any other type, such as an array or a number, is never counted as empty.
		return false;
	}

	/**
	 * 判断json字符串是否为空：null、""、"null"、"[]"、"{}"
	 */
	public static boolean isJsonEmpty(String json) {
		if (isEmpty(json)) {
			return true;
		}
		// All whitespace is removed, so "[ ]" or "{" plus a newline plus "}" also count as empty.
		String str = json.replaceAll("\\s", "");
		return "[]".equals(str) || "{}".equals(str);
	}

	/**
	 * 为null时返回""
	 */
	public static String isEmptyInit(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 为null时返回""
	 */
	public static String isStringEmpty(String str) {
		// Unlike isEmptyInit, blank text and "null" also map to "".
		return isEmpty(str) ? "" : str;
	}

	/**
	 * 价格为空时返回"0.00"
	 */
	public static String isEmptyInitPrice(String price) {
		return isEmpty(price) ? "0.00" : price;
	}

	public static boolean isNull(String str) {
		return isEmpty(str);
	}

	/**
	 * 价格是否为0
	 */
	public static boolean isZeroPrice(String price) {
		try {
			// compareTo ignores scale, so "0.00" and "0" are both zero; null or non-numeric text
			// lands in the catch and returns false.
			return new BigDecimal(price.trim()).compareTo(BigDecimal.ZERO) == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 价格是否为无（空或0）
	 */
	public static boolean isPriceNull(String price) {
		return isEmpty(price) || isZeroPrice(price);
	}

	/**
	 * 手机号码验证
	 */
	public static boolean isPhone(String phone) {
		// After trimming, the number must be exactly 11 digits and start with 1.
		return phone != null && Pattern.matches("^1\\d{10}$", phone.trim());
	}
}
