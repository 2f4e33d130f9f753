/*
 * Lists delivery addresses during order confirmation; each row shows the recipient, phone and full
 * address and marks the default address with the selected circle. Row taps and edit taps are
 * forwarded with the row position to an IOrderAddressListener.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.AddressBean;

import java.util.List;

/**
 * 确认订单内选择收货地址列表
 */
public class OrderAddrSelectAdapter extends BaseAdapter {

	private Context mContext;
	private List<AddressBean> mDatas;
	/**
	 * Called without a null check, so setListener must be called before any row can be tapped.
	 */
	private IOrderAddressListener mListener;

	public interface IOrderAddressListener {
		void onSelectAddress(int pos);

		void onEditAddress(int pos);
	}

	public OrderAddrSelectAdapter(Context context, List<AddressBean> datas) {
		this.mContext = context;
		this.mDatas = datas;
	}

	public void setListener(IOrderAddressListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mDatas.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_order_addr, null);
		}
		// The detail line joins getPcdName and getAddress with no separator between them.
		AddressBean bean = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.tv_addr_name)).setText(bean.getRecipient());
		((TextView) convertView.findViewById(R.id.tv_addr_phone)).setText(bean.getRecipientMobile());
		((TextView) convertView.findViewById(R.id.tv_addr_detail)).setText(bean.getPcdName() + bean.getAddress());
		// Only the string "1" marks the default; any other value, null included, shows the normal
		// circle, and calling equals on the literal avoids a null dereference.
		convertView.findViewById(R.id.iv_addr_select).setBackgroundResource(
				"1".equals(bean.getIsDefault()) ? R.drawable.circle_select_pressed : R.drawable.circle_select_normal);
		// Listeners are replaced on every bind, so a recycled row reports its current position,
		// not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onSelectAddress(position);
			}
		});
		convertView.findViewById(R.id.tv_addr_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onEditAddress(position);
			}
		});
		return convertView;
	}
}
