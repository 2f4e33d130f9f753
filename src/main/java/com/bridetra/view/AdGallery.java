/*
 * A ViewPager base class that shows a looping set of ad images loaded by URL, with a row of dots
 * marking the current page. start stores the URLs, timing and dot drawables, rebuilds the dots,
 * and installs the adapter and a page listener that updates the dots. It then schedules
 * mSwitchTask, which moves on one page and reposts itself every switchTime milliseconds until the
 * view is detached. Subclasses decide only what a click on an ad does.
 */
package com.bridetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.ImageLoaderUtils;

/**
 * 自动轮播的广告图（MyAdGallery、MyAds3Gallery共用），下方圆点指示当前页
 */
public abstract class AdGallery extends ViewPager {

	/**
	 * Set by start; the adapter and the dots depend on it, so they only work after start has run.
	 */
	private String[] mUrls;
	private ImageView[] mDots;
	private int mSwitchTime;
	private int mFocusedRes, mNormalRes;
	private DisplayImageOptions mOptions;

	// 切换到下一张
	private Runnable mSwitchTask = new Runnable() {
		@Override
		public void run() {
			if (mUrls != null && mUrls.length > 1) {
				// Wraps from the last page back to the first: with 3 images, page 2 goes to (2 +
				// 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % mUrls.length);
			}
			// Reposts even when there is one image or none, so the timer keeps running while the
			// view is attached.
			postDelayed(this, mSwitchTime);
		}
	};

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOptions = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading,
				Bitmap.Config.RGB_565);
	}

	/**
	 * 点击第index张广告
	 */
	protected abstract void onAdClick(int index);

	public void start(Context context, String[] imageUrls, int switchTime,
			LinearLayout dotsLayout, int dotFocusedRes, int dotNormalRes) {
		mUrls = imageUrls;
		mSwitchTime = switchTime;
		mFocusedRes = dotFocusedRes;
		mNormalRes = dotNormalRes;
		dotsLayout.removeAllViews();
		mDots = new ImageView[imageUrls.length];
		// Each dot is a 6dp square with 3dp of margin on each side, so neighbouring dots sit 6dp
		// apart.
		int size = BaseUtils.dp2px(context, 6);
		for (int i = 0; i < imageUrls.length; i++) {
			mDots[i] = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			dotsLayout.addView(mDots[i], params);
		}
		setAdapter(new AdsAdapter());
		// Swipes and timed switches both pass through here, which keeps the dots in step with the
		// page.
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		setCurrentItem(0);
		showDot(0);
		// Removing the task first means a second call to start does not run two timers at once.
		removeCallbacks(mSwitchTask);
		postDelayed(mSwitchTask, mSwitchTime);
	}

	private void showDot(int position) {
		for (int i = 0; i < mDots.length; i++) {
			// Every dot is reset, so only the dot at position shows the focused drawable.
			mDots[i].setImageResource(i == position ? mFocusedRes : mNormalRes);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting task so it does not keep firing on a detached view.
		removeCallbacks(mSwitchTask);
		super.onDetachedFromWindow();
	}

	class AdsAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each page is a new ImageView loaded asynchronously with the shared options; the
			// placeholder shows until the image arrives.
			ImageLoader.getInstance().displayImage(mUrls[position], imageView, mOptions);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the page index, which matches the index in the URL array passed
					// to start.
					onAdClick(position);
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
