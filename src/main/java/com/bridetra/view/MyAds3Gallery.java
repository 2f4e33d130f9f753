/*
 * Carousel for the third ad slot that passes the index of a clicked ad to its own listener type,
 * if one is set; AdGallery supplies the paging and dots.
 */
package com.bridetra.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页广告位3的轮播广告
 */
public class MyAds3Gallery extends AdGallery {

	private MyOnAds3ItemClickListener mListener;

	public MyAds3Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(MyOnAds3ItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onAdClick(int index) {
		if (mListener != null) {
			mListener.onAds3ItemClick(index);
		}
	}

	public interface MyOnAds3ItemClickListener {
		void onAds3ItemClick(int curIndex);
	}
}
