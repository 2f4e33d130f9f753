/*
 * Square image view: it passes the width spec as the height spec, so the measured height follows
 * the width.
 */
package com.bridetra.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽高1:1的图片，高度取宽度
 */
public class DoubleSizeImageView1_1 extends ImageView {

	public DoubleSizeImageView1_1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
