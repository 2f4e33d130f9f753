/*
 * Lists messages, one row per MessageBean, showing its title and creation time in the shared
 * title/time layout. A null list shows as empty.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.MessageBean;
import com.bridetra.utils.StringUtils;

import java.util.List;

/**
 * 消息列表，每行标题和发送时间
 */
public class MessageListAdapter extends BaseAdapter {

	private List<MessageBean> mDatas;
	private LayoutInflater mInflater;

	public MessageListAdapter(Context context, List<MessageBean> datas) {
		this.mDatas = datas;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not called.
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
			// Inflated against the parent without attaching, so the row's layout params come from
			// the list.
			convertView = mInflater.inflate(R.layout.item_title_time, parent, false);
		}
		MessageBean bean = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(StringUtils.isEmptyInit(bean.getTitle()));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(StringUtils.isEmptyInit(bean.getCreatedAt()));
		return convertView;
	}
}
