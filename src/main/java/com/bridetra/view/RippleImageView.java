/*
 * Image view that plays an endless pulse: startWaveAnimation grows it about its own centre while
 * fading it, and stopWaveAnimation clears whatever animation is running.
 */
package com.bridetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 语音搜索时向外扩散的波纹
 */
public class RippleImageView extends ImageView {

	public RippleImageView(Context context) {
		super(context);
	}

	public RippleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startWaveAnimation() {
		// The set shares one interpolator, and its 1000 ms duration applies to both children, so
		// each cycle scales from 1x to 1.5x while alpha drops from 1 to 0.2, then starts over.
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setRepeatCount(Animation.INFINITE);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0.2f);
		alpha.setRepeatCount(Animation.INFINITE);
		set.addAnimation(scale);
		set.addAnimation(alpha);
		set.setDuration(1000);
		startAnimation(set);
	}

	public void stopWaveAnimation() {
		clearAnimation();
	}
}
