/*
 * Lists goods parameters as name/value rows, one per GoodsParamaterBean, with each text passed
 * through StringUtils.isEmptyInit before display. The data list has to be non-null, since getCount
 * reads its size directly.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.GoodsParamaterBean;
import com.bridetra.utils.StringUtils;

import java.util.List;

/**
 * 商品参数 adapter
 */
public class GoodsParameterAdapter extends BaseAdapter {

	private List<GoodsParamaterBean> mDatas;
	private LayoutInflater mInflater;

	public GoodsParameterAdapter(Context context, List<GoodsParamaterBean> data) {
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
			convertView = mInflater.inflate(R.layout.item_goods_parameter, null);
		}
		// Both fields are rewritten on every bind, so a recycled row never shows another
		// parameter's values.
		GoodsParamaterBean bean = mDatas.get(pos);
		((TextView) convertView.findViewById(R.id.tv_pro_name)).setText(StringUtils.isEmptyInit(bean.getPro_name()));
		((TextView) convertView.findViewById(R.id.tv_pro_value)).setText(StringUtils.isEmptyInit(bean.getValue()));
		return convertView;
	}
}
