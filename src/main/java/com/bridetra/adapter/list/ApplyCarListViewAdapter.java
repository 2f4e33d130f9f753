/*
 * Shows each applicable car name as a plain text row from a list of strings.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiapeimall.R;

import java.util.List;

/**
 * 适用车型列表 adapter
 */
public class ApplyCarListViewAdapter extends BaseAdapter {

	private List<String> mDatas;
	private LayoutInflater mInflater;

	public ApplyCarListViewAdapter(Context context, List<String> data) {
		mDatas = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// There is no null check, so the list passed in must not be null.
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
			// The row is inflated with a null parent, so layout parameters from the item layout's
			// root element are not applied.
			convertView = mInflater.inflate(R.layout.item_apply_car, null);
		}
		TextView tv_car_name = (TextView) convertView.findViewById(R.id.tv_car_name);
		tv_car_name.setText(mDatas.get(pos));
		return convertView;
	}
}
