/*
 * Reuses HomeAds4Adapter's rendering unchanged for HomeAds5Bean data, adding only a constructor.
 */
package com.bridetra.adapter.list;

import android.content.Context;

import com.bridetra.adapter.grid.HomeAds4Adapter;
import com.bridetra.bean.HomeAds5Bean;

import java.util.List;

/**
 * 首页广告位5（竖向列表），每行一张通栏广告图
 */
public class HomeAds5Adapter extends HomeAds4Adapter {

	public HomeAds5Adapter(Context context, List<HomeAds5Bean> datas) {
		super(context, datas);
	}
}
