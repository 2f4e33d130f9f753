/*
 * Two-page vertical ScrollView for the goods detail screen. The first child of its inner container
 * is page one, and the second page is sized to exactly one viewport. initView must run before the
 * first layout pass, because onLayout dereferences both child views. When the finger lifts,
 * onTouchEvent snaps between the pages and tracks which one is showing in ispageOne. setViewData
 * passes one response to both pages.
 */
package com.bridetra.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;

/**
 * 
 * 滚动的layout
 * 
 */
public class GoodsDetailView extends ScrollView {

	private GoodsDetailFirstView mDetailFirstView;
	private GoodsDetailSecondView mDetailSecondView;

	private Activity mActivity;

	public GoodsDetailFirstView getDetailFirstView() {
		return mDetailFirstView;
	}

	public GoodsDetailSecondView getDetailSecondView() {
		return mDetailSecondView;
	}

	public GoodsDetailView(Context context) {
		this(context, null);
	}

	public GoodsDetailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// The cast requires an Activity context whenever this view is inflated from XML.
		mActivity=(Activity) context;
	}

	public GoodsDetailView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public void initView() {
		mDetailFirstView = (GoodsDetailFirstView) findViewById(R.id.first_view);
		mDetailFirstView.init();
		mDetailSecondView = (GoodsDetailSecondView) findViewById(R.id.second_view);
		mDetailSecondView.init(this);
	}
	
	//展示数据
	public void setViewData(JSONObject resultObj){
		mDetailFirstView.setData(resultObj);
		mDetailSecondView.setData(resultObj);
	}

	/**
	 * True while the first page is showing; it is flipped only when a snap crosses to the other
	 * page.
	 */
	private boolean ispageOne = true;
	private int pageOneHeight;
	private int mHeight;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		ViewGroup pView = (ViewGroup) getChildAt(0);
		// Page one's height is re-read on every layout, so content that grows moves the page
		// boundary.
		pageOneHeight = pView.getChildAt(0).getMeasuredHeight();
		// The viewport height is captured only once, so later size changes of this view are
		// ignored.
		if (mHeight == 0) {
			mHeight = getMeasuredHeight();
		}
		mDetailFirstView.setContentHeight(mHeight);
		mDetailSecondView.getLayoutParams().height = mHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ACTION_UP is consumed here without calling super, so the ScrollView's own fling on
		// release does not run.
		boolean result = true;
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			final int scrollY = this.getScrollY();
			// Example with mHeight 800 and pageOneHeight 2000: the threshold is 200 and detalY is
			// 1200. On page one, a release at scrollY 1400 or more snaps to page two, and a
			// release from 1200 to 1399 settles back at 1200. On page two, a release at scrollY
			// 1850 returns to 2000, while 1700 jumps to 0.
			final int creteria = mHeight / 4;

			if (ispageOne) {
				int detalY = pageOneHeight - mHeight;
				if (scrollY >= detalY + creteria) {
					smoothScrollTo(0, pageOneHeight);
					ispageOne = false;
				} else if (scrollY >= detalY) {
					smoothScrollTo(0, detalY);
				}

			} else {
				int scrollpadding = pageOneHeight - scrollY;
				if (scrollpadding >= creteria) {
					smoothScrollTo(0, 0);
					ispageOne = true;
				} else {
					smoothScrollTo(0, pageOneHeight);
				}
			}
			break;
		default:
			result = super.onTouchEvent(ev);
			break;
		}
		return result;
	}

}
