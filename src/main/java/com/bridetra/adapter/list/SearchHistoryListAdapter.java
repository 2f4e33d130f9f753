/*
 * Shows search history as plain text rows, one HotSearchBean per row, displaying its search name.
 * The list is held by reference, so a caller changes it and then notifies the adapter; a null list
 * is not handled.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.HotSearchBean;

import java.util.List;

/**
 * 搜索历史 adapter
 */
public class SearchHistoryListAdapter extends BaseAdapter {

	private List<HotSearchBean> mDatas;
	private LayoutInflater mInflater;

	public SearchHistoryListAdapter(Context context, List<HotSearchBean> datas) {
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
			// Inflating with the parent and false uses the parent's layout params without
			// attaching the view, because the list view adds the returned row itself.
			convertView = mInflater.inflate(R.layout.item_search_history, parent, false);
		}
		TextView tv_history_name = (TextView) convertView.findViewById(R.id.tv_history_name);
		tv_history_name.setText(mDatas.get(pos).getSearchName());
		return convertView;
	}
}
