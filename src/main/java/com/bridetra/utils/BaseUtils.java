/*
 * Gathers static helpers for screen size and dp conversion, empty-list checks, and device facts
 * such as app version, network kind, device ids, model, OS version and carrier name. Lookups that
 * may throw catch the exception and return an empty string or null instead.
 */
package com.bridetra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 基础工具类
 */
public class BaseUtils {

	public static int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel instead of truncating; for example, 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * scale + 0.5f);
	}

	public static int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the metrics of the default display, so width and height follow its current
		// orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getWindowHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static boolean isEmpty(List<?> list) {
		// Null and an empty list give the same answer, so callers need no separate null check.
		return list == null || list.size() == 0;
	}

	/**
	 * 获取当前版本名
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			// Any failure, such as an unknown package name, yields an empty string rather than
			// null.
			return "";
		}
	}

	/**
	 * 获取网络类型：wifi、2g/3g/4g、none
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing manager, no active network, or a network that is not yet connected all report
		// "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		// Every other subtype, and any non-wifi network such as ethernet, falls through to "3g";
		// HSPA, for example, reports "3g".
		default:
			return "3g";
		}
	}

	public static String getPhoneImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			// Returns null on any exception, such as a missing phone-state permission.
			return null;
		}
	}

	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info.getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPhoneSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取运营商名称
	 */
	public static String getOperator(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getNetworkOperatorName();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getPhoneUUId(Context context) {
		// Returns ANDROID_ID from the secure settings, with no try/catch around the read, unlike
		// the other lookups.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
