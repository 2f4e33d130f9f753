/*
 * Shows each goods specification's title in a cell and marks the cell selected when the bean's
 * is_selected equals 1. Changing those flags and calling notifyDataSetChanged moves the highlight.
 */
package com.bridetra.adapter.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.GoodsStandardsBean;

import java.util.List;

/**
 * 商品规格 adapter，选中的规格高亮
 */
public class GoodsStandardsListAdapter extends BaseAdapter {

	private List<GoodsStandardsBean> mDatas;
	private LayoutInflater mInflater;

	public GoodsStandardsListAdapter(Context context, List<GoodsStandardsBean> data) {
		mDatas = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int pos) {
		return mDatas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_goods_standard, null);
		}
		GoodsStandardsBean bean = mDatas.get(pos);
		TextView tv_standard = (TextView) convertView.findViewById(R.id.tv_standard);
		tv_standard.setText(bean.getTitle());
		// The selected state is set on every bind, including false, so a recycled cell never keeps
		// an earlier highlight. For example, is_selected values of 0 and 2 both show as
		// unselected.
		tv_standard.setSelected(bean.getIs_selected() == 1);
		return convertView;
	}
}
