/*
 * Callback for taps and long presses on a filter item, given the item's view and position.
 */
package com.bridetra.interfaces;

import android.view.View;

/**
 * 商品列表筛选条件点击
 */
public interface OnGoodFilterClickListener {
	void onItemClick(View view, int position);

	void onItemLongClick(View view, int position);
}
