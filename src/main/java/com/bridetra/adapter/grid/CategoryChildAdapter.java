/*
 * Binds each CategoryBean in the given list to a row that shows only its title. The list is held
 * by reference, so a caller changes it and then notifies the adapter.
 */
package com.bridetra.adapter.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.CategoryBean;

import java.util.List;

/**
 * 二级分类 adapter，第一项为“全部”
 */
public class CategoryChildAdapter extends BaseAdapter {

	private List<CategoryBean> mDatas;
	private LayoutInflater mInflater;

	public CategoryChildAdapter(Context context, List<CategoryBean> datas) {
		mDatas = datas;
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
			convertView = mInflater.inflate(R.layout.item_category_child, parent, false);
		}
		// The lookup runs on every bind because no view holder is cached. A recycled row only has
		// its title text replaced.
		TextView tv_cate_child_name = (TextView) convertView.findViewById(R.id.tv_cate_child_name);
		tv_cate_child_name.setText(mDatas.get(pos).getTitle());
		return convertView;
	}
}
