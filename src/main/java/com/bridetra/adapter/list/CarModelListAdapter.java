/*
 * Shows car brands as an A-Z expandable list: mDatas mixes String letter headers and CarModelBean
 * brands, and every expanded brand shows the same mCarModels series list as its children.
 * Expansion comes from each bean's isExpend flag rather than the list's own expanded state. The
 * flag is read only when the list queries the adapter, so a change shows once the list is
 * refreshed. Headers and brands use separate view types so recycled rows keep the right layout.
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
import com.bridetra.bean.CarModelBean;
import com.bridetra.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 车型品牌 A-Z 列表 adapter：String 为字母标题，CarModelBean 为品牌，展开的品牌下是车系
 */
public class CarModelListAdapter extends BaseExpandableListAdapter {

	private List<Object> mDatas;
	/**
	 * Shared by all brands; child positions index straight into it and groupPosition is ignored.
	 */
	private List<String> mCarModels;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public CarModelListAdapter(Context context, List<Object> datas, List<String> carModels) {
		mDatas = datas;
		mCarModels = carModels;
		mInflater = LayoutInflater.from(context);
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
	}

	@Override
	public int getGroupCount() {
		return mDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 所有品牌共用一个车系列表，只有展开的品牌有子项
		Object item = mDatas.get(groupPosition);
		// Example: for mDatas ["A", expanded brand, collapsed brand] and 3 series, the child
		// counts are 0, 3 and 0; headers never get children.
		if (item instanceof CarModelBean && ((CarModelBean) item).isExpend()) {
			return mCarModels.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the same entry for a given childPosition whichever expanded brand it sits under.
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
		// Type 0 for headers and 1 for brands, matching the two layouts inflated in getGroupView
		// so recycled views are never crossed.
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_car_model, parent, false);
		}
		CarModelBean bean = (CarModelBean) item;
		((TextView) convertView.findViewById(R.id.tv_car_name)).setText(bean.getTitle());
		ImageLoader.getInstance().displayImage(bean.getFile_name(), (ImageView) convertView.findViewById(R.id.iv_car_logo), options);
		// The arrow's selected state mirrors isExpend and is set on every bind, so a recycled row
		// does not keep the previous brand's arrow.
		convertView.findViewById(R.id.iv_arrow).setSelected(bean.isExpend());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_car_model_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_car_child_name)).setText(mCarModels.get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Series rows are enabled so the list delivers child clicks for them.
		return true;
	}
}
