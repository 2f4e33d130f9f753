/*
 * Lists regions to choose from, showing each AreaBean's region name in a row.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.AreaBean;

import java.util.List;

/**
 * 选择所在地的列表
 */
public class AreaSelectListAdapter extends BaseAdapter {
	private List<AreaBean> mDatas;
	private LayoutInflater mInflater;

	public AreaSelectListAdapter(Context context, List<AreaBean> datas) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_area_select, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_area_name)).setText(mDatas.get(position).getRegionName());
		return convertView;
	}
}
