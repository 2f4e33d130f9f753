/*
 * Base for the app's fragments. In onCreate it loads the "userinfo" SharedPreferences into mSp. It
 * also reports each resume and pause to the MobileClickAgent analytics, so subclasses get page
 * tracking by calling through to these methods.
 */
package com.bridetra.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.iimedia.analytics.MobileClickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bridetra.utils.http.MyHttpUtils;
import com.windwolf.fg.FGBaseFragment;

public class BaseFragment extends FGBaseFragment {

	protected MyHttpUtils mHttp;// 请求网络
	protected SharedPreferences mSp;

	public DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass reads the same userinfo file once the activity is attached.
		mSp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * Sets or clears only the translucent-status bit in the window flags, using OR or AND-NOT so
	 * the other flags stay intact, then reapplies the attributes. The flag needs API 19.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getActivity().getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onResume() {
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobileClickAgent.onResume(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobileClickAgent.onPause(getActivity());
		super.onPause();
	}

}
