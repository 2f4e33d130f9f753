/*
 * Reuses HomeGoodsAdapter unchanged and only narrows the constructor to take a list of
 * HomeHotGoodsItem.
 */
package com.bridetra.adapter.grid;

import android.content.Context;

import com.bridetra.bean.HomeHotGoodsItem;

import java.util.List;

/**
 * 首页热销商品宫格
 */
public class HomeHotGoodsAdapter extends HomeGoodsAdapter {

	public HomeHotGoodsAdapter(Context context, List<HomeHotGoodsItem> datas) {
		super(context, datas);
	}
}
