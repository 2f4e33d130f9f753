/*
 * Shows each hot car model on the search page as a text-only cell. It reuses the home icon layout
 * and hides the image view.
 */
package com.bridetra.adapter.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.CarModel;

import java.util.List;

/**
 * 查找页热门车型 adapter
 */
public class SearchHotCarModelAdapter extends BaseAdapter {

	private List<CarModel> mDatas;
	private LayoutInflater mInflater;

	public SearchHotCarModelAdapter(Context context, List<CarModel> datas) {
		mDatas = datas;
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
			convertView = mInflater.inflate(R.layout.item_home_icon, parent, false);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(mDatas.get(pos).getTitle());
		// The icon is hidden on every bind, so the cell shows only the model title.
		convertView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
		return convertView;
	}
}
