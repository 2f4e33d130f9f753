/*
 * A ScrollView subclass with the two standard constructors; it adds no behaviour of its own.
 */
package com.bridetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 确认订单页的滚动容器
 */
public class BounceScrollView extends ScrollView {

	public BounceScrollView(Context context) {
		super(context);
	}

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
