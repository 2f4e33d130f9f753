/*
 * Wraps Universal Image Loader. It builds display options that show one placeholder while loading,
 * for an empty address and on failure, with memory and disk caching, and it fetches a bitmap
 * synchronously.
 */
package com.bridetra.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载工具类
 */
public class ImageLoaderUtils {

	/**
	 * 默认显示配置：加载中、失败、空地址都显示drawableId
	 */
	public static DisplayImageOptions getDefaultOptions(int drawableId, Bitmap.Config config) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableId)
				.showImageForEmptyUri(drawableId)
				.showImageOnFail(drawableId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(config)
				.build();
	}

	/**
	 * 同步下载图片（不能在主线程调用）
	 */
	public static Bitmap downLoadImage(String url) {
		// Blocks until the image arrives and uses the ImageLoader singleton, which must already be
		// initialised.
		return ImageLoader.getInstance().loadImageSync(url);
	}
}
