/*
 * Extends the car-brand expandable list so that group rows holding a BrandBean also show a check
 * mark that follows the bean's is_check flag. All other group items are drawn exactly as the
 * parent draws them.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jiapeimall.R;
import com.bridetra.bean.BrandBean;

import java.util.List;

/**
 * 商品列表品牌筛选 adapter：品牌行显示是否选中
 */
public class BrandFilterListAdapter extends CarBrandlListAdapter {

	public BrandFilterListAdapter(Context context, List<Object> datas, List<String> carModels) {
		super(context, datas, carModels);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		// The group list can hold mixed objects, so the type is checked before casting. Only
		// BrandBean rows get the check view made visible and set selected.
		Object item = mDatas.get(groupPosition);
		if (item instanceof BrandBean) {
			View iv_brand_check = view.findViewById(R.id.iv_brand_check);
			iv_brand_check.setVisibility(View.VISIBLE);
			iv_brand_check.setSelected(((BrandBean) item).isIs_check());
		}
		return view;
	}
}
