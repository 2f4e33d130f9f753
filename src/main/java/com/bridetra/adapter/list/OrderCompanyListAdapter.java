/*
 * Lists sellers at checkout, one row per OrderCompanyBean showing the seller name and the total
 * price prefixed with "¥". Each row has a pay button that passes that seller's id to an
 * OnPayClickListener.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.OrderCompanyBean;
import com.bridetra.utils.StringUtils;

import java.util.List;

/**
 * 结算时选择商家 adapter
 */
public class OrderCompanyListAdapter extends BaseAdapter {

	private List<OrderCompanyBean> mDatas;
	private LayoutInflater mInflater;
	/**
	 * May stay null; pay taps then do nothing.
	 */
	private OnPayClickListener mListener;

	public interface OnPayClickListener {
		void companyPay(String sellerId);
	}

	public OrderCompanyListAdapter(Context context, List<OrderCompanyBean> data) {
		mDatas = data;
		mInflater = LayoutInflater.from(context);
	}

	public void setOnPayClickListener(OnPayClickListener listener) {
		mListener = listener;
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
			convertView = mInflater.inflate(R.layout.item_order_company, null);
		}
		// Final so the click listener below captures this row's bean; because the listener is
		// reassigned on each bind, a recycled row pays for the seller it currently shows.
		final OrderCompanyBean bean = mDatas.get(pos);
		((TextView) convertView.findViewById(R.id.tv_company_name)).setText(StringUtils.isEmptyInit(bean.getCompanyName()));
		((TextView) convertView.findViewById(R.id.tv_company_price)).setText("¥" + StringUtils.isEmptyInit(bean.getTotalPrice()));
		convertView.findViewById(R.id.btn_company_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.companyPay(bean.getSellerId());
				}
			}
		});
		return convertView;
	}
}
