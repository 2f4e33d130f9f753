/*
 * Shows brands as an A-Z list on an ExpandableListView, where mDatas mixes String letter headers
 * and BrandBean rows in display order and each entry is one group. Every group has zero children,
 * so the list behaves as a flat sectioned list. The group type keeps the header layout and the
 * brand layout apart when rows are recycled. Brand logos load through the shared ImageLoader,
 * using display options built once in the constructor.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.bean.BrandBean;
import com.bridetra.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 品牌 A-Z 列表 adapter：String 为字母标题，BrandBean 为品牌
 */
public class CarBrandlListAdapter extends BaseExpandableListAdapter {

	/**
	 * Ordered mix of String headers and BrandBean entries; getGroupView casts any non-String entry
	 * to BrandBean.
	 */
	protected List<Object> mDatas;
	/**
	 * Read only by getChild, and getChildrenCount returns 0 for every group, so the list requests
	 * no child rows from it.
	 */
	protected List<String> mCarModels;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public CarBrandlListAdapter(Context context, List<Object> datas, List<String> carModels) {
		mDatas = datas;
		mCarModels = carModels;
		mInflater = LayoutInflater.from(context);
		// Built once per adapter, so every logo bind reuses the same placeholder and RGB_565
		// decoding (2 bytes per pixel instead of ARGB_8888's 4) rather than building options per
		// row.
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
	}

	@Override
	public int getGroupCount() {
		return mDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group is a leaf, so expanding a row adds nothing and getChildView is not reached.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mCarModels.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Headers are type 0 and brands type 1; with getGroupTypeCount at 2, the list only hands
		// back a convertView of the same type, which is why getGroupView reuses it without
		// checking which layout it holds.
		return mDatas.get(groupPosition) instanceof String ? 0 : 1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Object item = mDatas.get(groupPosition);
		if (item instanceof String) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_key, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_list_key)).setText(item.toString());
			return convertView;
		}
		// Reached only for non-String entries, which are treated as BrandBean.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_brand, parent, false);
		}
		BrandBean bean = (BrandBean) item;
		((TextView) convertView.findViewById(R.id.tv_brand_name)).setText(bean.getBrand_name());
		ImageLoader.getInstance().displayImage(bean.getBrand_logo(), (ImageView) convertView.findViewById(R.id.iv_brand_logo), options);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
