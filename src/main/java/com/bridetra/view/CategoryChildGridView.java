/*
 * A GridView whose measured height covers all of its rows.
 */
package com.bridetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 二级分类表格，高度随内容展开
 */
public class CategoryChildGridView extends GridView {

	public CategoryChildGridView(Context context) {
		super(context);
	}

	public CategoryChildGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST height makes the grid measure every row, so it is as tall as its
		// content and does not scroll inside a parent scroll view. Shifting right by 2 keeps the
		// value within the size bits of a MeasureSpec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
