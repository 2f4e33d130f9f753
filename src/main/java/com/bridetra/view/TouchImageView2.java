/*
 * Image view that zooms with a two-finger pinch by scaling the whole view, keeping the running
 * factor in mScale.
 */
package com.bridetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片，缩放倍数在 1 到 maxZoom 之间
 */
public class TouchImageView2 extends ImageView {

	private float mMaxZoom = 3f;
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale is clamped on each step: at 2.5, a factor of 1.4 gives 3.5, held to 3
				// with the default maximum, and pinching in never goes under 1.
				mScale = Math.max(1f, Math.min(mMaxZoom, mScale * detector.getScaleFactor()));
				setScaleX(mScale);
				setScaleY(mScale);
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Returning true keeps the view receiving the rest of each gesture.
		return true;
	}
}
