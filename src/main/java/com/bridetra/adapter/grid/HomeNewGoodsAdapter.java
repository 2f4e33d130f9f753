/*
 * Reuses HomeGoodsAdapter unchanged and only narrows the constructor to take a list of
 * HomeNewGoodsItem.
 */
package com.bridetra.adapter.grid;

import android.content.Context;

import com.bridetra.bean.HomeNewGoodsItem;

import java.util.List;

/**
 * 首页新品商品宫格
 */
public class HomeNewGoodsAdapter extends HomeGoodsAdapter {

	public HomeNewGoodsAdapter(Context context, List<HomeNewGoodsItem> datas) {
		super(context, datas);
	}
}
