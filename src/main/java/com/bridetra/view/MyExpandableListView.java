/*
 * A plain ExpandableListView subclass that adds no behaviour; both constructors pass straight
 * through to the platform list.
 */
package com.bridetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 字母索引的品牌/车型列表
 */
public class MyExpandableListView extends ExpandableListView {

	public MyExpandableListView(Context context) {
		super(context);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
