/*
 * Handles an expired login. It clears the stored credentials in the "userinfo" preferences and in
 * the UserInfo singleton, shows a toast, and then starts LoginActivity for a result.
 */
package com.bridetra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bridetra.activity.login.LoginActivity;
import com.bridetra.bean.UserInfo;

/**
 * 登录失效处理
 */
public class LoginUtils {

	/** 重新登录的requestCode，与AddressManagerActivity的REQUEST_ADDRESS_LOGIN相同 */
	public static final int REQUEST_LOGIN_AGAIN = 3;

	/**
	 * 登录已失效（42170~42173）：清除登录信息，打开登录界面
	 */
	public static void loginAgain(Activity activity, boolean isFromDetail) {
		SharedPreferences.Editor edit = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
		edit.putBoolean("isLogin", false);
		edit.putString("userName", "");
		edit.putString("password", "");
		edit.putString("user_id", "");
		edit.putString("appToken", "");
		// commit saves synchronously on the calling thread before the login screen is started.
		edit.commit();
		UserInfo.getInstance().setUserName(null);
		UserInfo.getInstance().setLogin(false);
		UserInfo.getInstance().setUserId(null);
		UserInfo.getInstance().setPassword(null);
		UserInfo.getInstance().setAppToken(null);
		ToastUtils.shortToast(activity, "登录已失效，请重新登录");
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("isFromDetail", isFromDetail);
		// The caller receives REQUEST_LOGIN_AGAIN (3) in onActivityResult; isFromDetail is passed
		// along as an extra for LoginActivity.
		activity.startActivityForResult(intent, REQUEST_LOGIN_AGAIN);
	}
}
