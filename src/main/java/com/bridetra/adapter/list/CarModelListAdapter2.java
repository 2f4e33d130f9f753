/*
 * Lists displacement groups (CarModelChildItemBean) on an ExpandableListView; each expanded group
 * shows the shared list of year entries (CarModelChildItemBean2) as its children. It reuses the
 * brand row layout with the logo hidden and the arrow tracking isExpend, and reuses the series
 * child layout for years. Expansion comes from the bean flag, so changes appear once the list is
 * refreshed.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.CarModelChildItemBean;
import com.bridetra.bean.CarModelChildItemBean2;

import java.util.List;

/**
 * 车型排量列表 adapter，展开的排量下是年款
 */
public class CarModelListAdapter2 extends BaseExpandableListAdapter {

	private List<CarModelChildItemBean> mDatas;
	/**
	 * Shared by every displacement and indexed only by childPosition.
	 */
	private List<CarModelChildItemBean2> mChildDatas;
	private LayoutInflater mInflater;

	public CarModelListAdapter2(Context context, List<CarModelChildItemBean> datas, List<CarModelChildItemBean2> childDatas) {
		mDatas = datas;
		mChildDatas = childDatas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return mDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 所有排量共用一个年款列表，只有展开的排量有子项
		return mDatas.get(groupPosition).isExpend() ? mChildDatas.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildDatas.get(childPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// There is one group layout, so any convertView the list passes in can be reused as is.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_car_model, parent, false);
			// Hidden only at inflation: every group view this adapter builds passes through here,
			// so recycled rows already have the logo gone.
			convertView.findViewById(R.id.iv_car_logo).setVisibility(View.GONE);
		}
		CarModelChildItemBean bean = mDatas.get(groupPosition);
		((TextView) convertView.findViewById(R.id.tv_car_name)).setText(bean.getDisplacement());
		// Set on each bind because rows move between displacements when recycled.
		convertView.findViewById(R.id.iv_arrow).setSelected(bean.isExpend());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_car_model_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_car_child_name)).setText(mChildDatas.get(childPosition).getYear());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
