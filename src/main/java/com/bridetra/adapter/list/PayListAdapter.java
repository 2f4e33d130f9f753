/*
 * Feeds a list of payment options: each row shows the option's name, an icon picked from its
 * payment code, and a check circle that follows the bean's checked flag. Rows are recycled through
 * a ViewHolder kept in the view's tag, so getView writes every field on each bind. The adapter
 * holds the caller's list itself, so later changes to those beans appear the next time rows are
 * bound.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.PayListBean;

import java.util.List;

/**
 * 支付方式列表数据适配
 * 
 */
public class PayListAdapter extends BaseAdapter {
	private Context mContext;
	private List<PayListBean> payList;// 支付方式数据集合

	public PayListAdapter(Context mContext, List<PayListBean> payList) {
		this.mContext = mContext;
		this.payList = payList;
	}

	@Override
	public int getCount() {
		return payList.size();
	}

	@Override
	public Object getItem(int position) {
		return payList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids move with the items whenever the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// three views are cached in a new holder. Otherwise the holder attached earlier is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_pay_list, null);
			holder.iv_pay_check = (ImageView) convertView
					.findViewById(R.id.iv_pay_check);
			holder.iv_pay_icon = (ImageView) convertView
					.findViewById(R.id.iv_pay_icon);
			holder.tv_pay_name = (TextView) convertView
					.findViewById(R.id.tv_pay_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 数据填充
		holder.tv_pay_name.setText(payList.get(position).getPayment_name());
		// 例如alipay支付宝支付，cod货到付款
		String pay_code = payList.get(position).getPayment_code();
		// The literal is on the left of each equals call, so a null payment code reaches the final
		// else instead of throwing. Both alipay and wap_alipay map to the same drawable.
		if ("wxpay".equals(pay_code)) {
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_wxpay);
		} else if ("alipay".equals(pay_code)) {
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_alipay);
		} else if ("cod".equals(pay_code)) {
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_cod);
		} else if ("chinabank".equals(pay_code)) {
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_chinabank);
		} else if ("yue".equals(pay_code)) {
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_yue);
		} else if ("tenpay2".equals(pay_code)) {
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_tenpay2);
		} else if ("wap_alipay".equals(pay_code)) {
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_alipay);
		} else if ("pospay".equals(pay_code)) {
			holder.iv_pay_icon.setBackgroundResource(R.drawable.pay_pospay);
		} else {
			// An unknown code shows no icon, not the one of the row recycled here.
			holder.iv_pay_icon.setBackgroundResource(0);
		}

		// Both branches set a drawable, so a recycled row never keeps the previous row's selection
		// mark.
		if (payList.get(position).isChecked()) {
			holder.iv_pay_check
					.setBackgroundResource(R.drawable.circle_select_pressed);
		} else {
			holder.iv_pay_check
					.setBackgroundResource(R.drawable.circle_select_normal);
		}
		return convertView;
	}

	/**
	 * Holds a row's views so findViewById runs once per inflated row, not on every bind.
	 */
	static class ViewHolder {
		TextView tv_pay_name;
		ImageView iv_pay_icon;
		ImageView iv_pay_check;
	}
}
