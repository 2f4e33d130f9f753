/*
 * A TextView badge with white centred text on a drawable background, hidden until show is called.
 * When the target is a ViewGroup, the badge adds itself to it at the top right; with any other
 * target it stays unattached.
 */
package com.bridetra.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jiapeimall.R;

/**
 * 数量角标：加到目标布局（FrameLayout）的右上角，show() 后显示
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.badge_bg);
		setVisibility(View.GONE);
		if (target instanceof ViewGroup) {
			// The gravity in FrameLayout.LayoutParams takes effect only when the parent really is
			// a FrameLayout.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
			((ViewGroup) target).addView(this, lp);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
