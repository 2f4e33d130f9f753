/*
 * A Gallery that shows one image per URL, keeps an optional row of dots in step with the selected
 * item, and can advance on a timer. mAutoPlay is read only in start, while mSameSize is read when
 * item views are created. start rebuilds the dots, sets the adapter and this class's own click and
 * selection listeners, and posts mPlayRunnable only when autoplay is on and there are at least two
 * images. Changes of selection update the dots and are passed to the listener, and so are clicks.
 */
package com.bridetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.Utils;

/**
 * 商品详情图片轮播：一页一张图，下面的圆点标出当前页
 */
@SuppressWarnings("deprecation")
public class GoodDeatilAdGallery extends Gallery implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	private MyOnItemClickListener mListener;
	private boolean mAutoPlay, mSameSize;
	/**
	 * Starts empty, so the adapter reports 0 items until start supplies URLs.
	 */
	private String[] mUrls = new String[0];
	private LinearLayout mDotsLayout;
	private int mDotOnRes, mDotOffRes, mInterval;
	private DisplayImageOptions options;

	public interface MyOnItemClickListener {
		void onAdItemClick(int curIndex);

		void onCurrentItemCheck(int curIndex);
	}

	public GoodDeatilAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
	}

	public void setAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
	}

	/** 图片是否拉伸为同样大小 */
	public void setSameSize(boolean sameSize) {
		mSameSize = sameSize;
	}

	public void setListener(MyOnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * 开始显示；urls、dotsLayout 可为 null
	 */
	public void start(Context context, String[] urls, int interval, LinearLayout dotsLayout, int dotOnRes, int dotOffRes) {
		// A null array becomes empty, which gives no dots and no pages.
		mUrls = urls == null ? new String[0] : urls;
		mInterval = interval;
		mDotsLayout = dotsLayout;
		mDotOnRes = dotOnRes;
		mDotOffRes = dotOffRes;
		if (mDotsLayout != null) {
			mDotsLayout.removeAllViews();
			for (int i = 0; i < mUrls.length; i++) {
				ImageView dot = new ImageView(context);
				// Each dot is an 8dp square with a 4dp left margin.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dp2px(context, 8), Utils.dp2px(context, 8));
				lp.leftMargin = Utils.dp2px(context, 4);
				dot.setLayoutParams(lp);
				// The first dot starts selected; from then on onItemSelected sets all the dots.
				dot.setBackgroundResource(i == 0 ? mDotOnRes : mDotOffRes);
				mDotsLayout.addView(dot);
			}
		}
		setAdapter(new ImageAdapter());
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
		// Clears any timer from an earlier start before perhaps posting a new one, so repeated
		// calls to start never stack timers.
		removeCallbacks(mPlayRunnable);
		if (mAutoPlay && mUrls.length > 1) {
			postDelayed(mPlayRunnable, mInterval);
		}
	}

	private Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			// Wraps to 0 after the last image: with 4 images, item 3 moves to 0. start posts this
			// task only when there are at least two images.
			setSelection((getSelectedItemPosition() + 1) % mUrls.length);
			// Reposts itself until start or detach removes it.
			postDelayed(this, mInterval);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mPlayRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			mListener.onAdItemClick(position);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mDotsLayout != null) {
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				// Dots are matched by child index, which equals the image position because start
				// adds one dot per URL.
				mDotsLayout.getChildAt(i).setBackgroundResource(i == position ? mDotOnRes : mDotOffRes);
			}
		}
		if (mListener != null) {
			// Runs for timed moves and swipes alike, not only for user taps.
			mListener.onCurrentItemCheck(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return mUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view keeps the scale type it was given when created, so changing
			// setSameSize later affects only new views.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getContext());
				// MATCH_PARENT on both sides makes each item fill the gallery, so one image shows
				// per page.
				imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(mSameSize ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
			}
			ImageLoader.getInstance().displayImage(mUrls[position], imageView, options);
			return imageView;
		}
	}
}
