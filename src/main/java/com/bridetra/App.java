/*
 * Application entry point that publishes itself through getInstance, opens the private "config"
 * preferences and creates an "images" folder under the app cache. It then sets up the shared image
 * loader with that folder as an unbounded disk cache and three loader threads.
 */
package com.bridetra;

import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class App extends Application {

	private static App instance;

	/** 图片缓存目录 */
	public static File cachePath;

	public SharedPreferences sp;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sp = getSharedPreferences("config", MODE_PRIVATE);
		cachePath = new File(getCacheDir(), "images");
		cachePath.mkdirs();
		// This must run after the folder is created, because the disk cache is built on cachePath.
		initImageLoader();
	}

	/**
	 * 初始化图片加载
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cachePath))
				.threadPoolSize(3)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
