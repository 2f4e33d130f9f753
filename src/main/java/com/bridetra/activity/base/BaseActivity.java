/*
 * Common base for the app's activities. It sets mContext to the activity on creation and removes
 * the activity from the shared ActivityStackManager on destruction. mHttp is declared here but
 * left null, and subclasses that make requests create it themselves.
 */
package com.bridetra.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bridetra.utils.ActivityStackManager;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.http.MyHttpUtils;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {

	protected MyHttpUtils mHttp;// 请求网络
	protected Context mContext;
	protected ActivityStackManager manager = ActivityStackManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.removeActivity(this);
	}

	/**
	 * 获取当前版本名
	 */
	public String getVersionName() {
		return BaseUtils.getVersionName(this);
	}
}
