/*
 * Turns byte arrays into Base64 text without line breaks; both methods pass the NO_WRAP flag.
 */
package com.bridetra.utils;

import android.util.Base64;

public class Base64Utils {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * VIN图片识别时上传的图片编码
	 */
	public String encodeVin(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
