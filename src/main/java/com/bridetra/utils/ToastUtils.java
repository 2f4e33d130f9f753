/*
 * Shows short toasts from a string or a string resource, including a fixed server-error message.
 */
package com.bridetra.utils;

import android.content.Context;
import android.widget.Toast;

import com.jiapeimall.R;

/**
 * Toast工具类
 */
public class ToastUtils {

	public static void shortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void shortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 服务器数据异常
	 */
	public static void shortServerErrorToast(Context context) {
		shortToast(context, R.string.toast_server_error);
	}
}
