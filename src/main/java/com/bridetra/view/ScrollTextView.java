/*
 * Text view whose next() slides its current content up into place from one full view height below,
 * over 500 ms.
 */
package com.bridetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 首页滚动新闻条，next()让下一条文字从下方滚入
 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void next() {
		// Only Y moves, from one own height below (1) to the resting position (0).
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(500);
		startAnimation(animation);
	}
}
