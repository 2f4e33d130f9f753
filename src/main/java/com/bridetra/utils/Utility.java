/*
 * Sets a ListView's height to the sum of all its rows, so a list inside a ScrollView shows every
 * item instead of scrolling on its own.
 */
package com.bridetra.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ScrollView中的ListView高度计算
 */
public class Utility {

	/**
	 * 按所有子项高度之和设置ListView的高度
	 */
	public static void setListViewHeightBasedOnChildren2(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated afresh with no recycled view, so the cost grows with the item
			// count.
			View item = adapter.getView(i, null, listView);
			// Measured with no size limit, so each row reports its natural height.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 100px with 2px dividers give 300 + 2 × 2 =
		// 304px.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
