/*
 * Assorted screen and app helpers: a toast, a blank-string test, dp to pixel conversion, status
 * bar height, window transparency and the installed version code.
 */
package com.bridetra.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * 通用工具类
 */
public class Utils {

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNull(String str) {
		// Unlike StringUtils.isEmpty, "null" matches here only in lower case and only with no
		// spaces around it.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static int dp2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 状态栏高度
	 */
	public static int getStatusHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Reads the top edge of the window's visible frame, which lies below the status bar.
		return frame.top;
	}

	/**
	 * 设置屏幕背景透明度
	 */
	public static void backgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Alpha applies to the whole window, from 0 (transparent) to 1 (opaque).
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 获取版本号
	 */
	public static int getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
