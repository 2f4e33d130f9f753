/*
 * Home-page ad carousel that passes the index of a clicked ad to an optional listener; AdGallery
 * supplies all the paging, dots and timing.
 */
package com.bridetra.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页顶部轮播广告
 */
public class MyAdGallery extends AdGallery {

	private MyOnItemClickListener mListener;

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(MyOnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onAdClick(int index) {
		if (mListener != null) {
			mListener.onAdItemClick(index);
		}
	}

	public interface MyOnItemClickListener {
		void onAdItemClick(int curIndex);
	}
}
