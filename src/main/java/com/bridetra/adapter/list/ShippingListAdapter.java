/*
 * Binds delivery options to rows that show the option name, its first price when there is a
 * charge, and a check circle for the chosen option. Rows are reused through a ViewHolder kept in
 * the view tag. All text and state come from the ShippingBean on every bind.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.ShippingBean;
import com.bridetra.utils.StringUtils;

import java.util.List;

/**
 * 配送方式列表数据适配
 * 
 */
public class ShippingListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ShippingBean> mDatas;// 配送方式数据集合

	public ShippingListAdapter(Context context, List<ShippingBean> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_shipping_list, null);
			holder.tv_shipping_name = (TextView) convertView
					.findViewById(R.id.tv_shipping_name);
			holder.iv_shipping_check = (ImageView) convertView
					.findViewById(R.id.iv_shipping_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShippingBean shippingBean = mDatas.get(position);
		if (shippingBean != null) {
			String shippingFee = shippingBean.getFirst_price();
			// A fee counts as free when it is empty or is exactly "0.00" or "0". For example, a
			// first_price of "8" shows the name followed by 8 in brackets, while "0.00" takes the
			// else branch.
			if (!StringUtils.isEmpty(shippingFee)
					&& !"0.00".equals(shippingFee) && !"0".equals(shippingFee)) {
				holder.tv_shipping_name.setText(shippingBean
						.getShipping_name()
						+ "\uff08\u00a5"
						+ shippingFee
						+ "\uff09");
			} else {
				// An empty or zero fee shows the fixed free-delivery label after the name instead
				// of a price.
				holder.tv_shipping_name.setText(shippingBean
						.getShipping_name()
						+ "（包送）");
			}

			boolean isChecked = shippingBean.isChecked();
			// Both states set a drawable, so recycled rows never keep a stale check mark.
			if (isChecked) {
				holder.iv_shipping_check
						.setBackgroundResource(R.drawable.circle_select_pressed);
			} else {
				holder.iv_shipping_check
						.setBackgroundResource(R.drawable.circle_select_normal);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_shipping_name;
		ImageView iv_shipping_check;
	}
}
