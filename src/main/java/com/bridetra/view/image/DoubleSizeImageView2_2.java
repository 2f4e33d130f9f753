/*
 * Measures square exactly like its parent; it is only a separate type for layouts to use.
 */
package com.bridetra.view.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页1+4广告的大图，占两行两列，同样是1:1
 */
public class DoubleSizeImageView2_2 extends DoubleSizeImageView1_1 {

	public DoubleSizeImageView2_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
