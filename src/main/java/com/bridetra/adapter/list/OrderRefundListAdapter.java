/*
 * Feeds a list view with refund and after-sale entries. Each row shows the refund status text, the
 * refund amount after the prefix "退款金额：¥", and one goods row for each OrderGoodsBean, built by
 * OrderListAdapter.goodsRow. Tapping a row passes that row's bean to the listener given through
 * setListener.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.OrderGoodsBean;
import com.bridetra.bean.OrderRefundItemBean;

import java.util.List;

/**
 * 退货/售后列表
 */
public class OrderRefundListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list is held by reference, and getCount and getView read it directly, so a change made
	 * by the caller shows after notifyDataSetChanged.
	 */
	private List<OrderRefundItemBean> mDatas;
	private IOnOrderListListener mListener;

	public interface IOnOrderListListener {
		void onShowDetail(OrderRefundItemBean bean);
	}

	public OrderRefundListAdapter(Context context, List<OrderRefundItemBean> datas) {
		this.mContext = context;
		this.mDatas = datas;
	}

	public void setListener(IOnOrderListListener listener) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_order_refund_list, null);
		}
		final OrderRefundItemBean bean = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.tv_refund_status)).setText(bean.getRefundStatusMsg());
		((TextView) convertView.findViewById(R.id.tv_refund_amount)).setText("退款金额：¥" + bean.getRefundAmount());
		LinearLayout llGoods = (LinearLayout) convertView.findViewById(R.id.ll_order_goods);
		// A recycled row still holds the previous entry's goods, so the container is cleared
		// before it is refilled; without this, goods rows would pile up while scrolling.
		llGoods.removeAllViews();
		// An entry with null goods leaves the goods area empty.
		if (bean.getGoods() != null) {
			for (OrderGoodsBean goods : bean.getGoods()) {
				llGoods.addView(OrderListAdapter.goodsRow(mContext, goods));
			}
		}
		// A new click listener is set on each bind and captures this position's bean, so a
		// recycled row never reports the entry it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onShowDetail(bean);
			}
		});
		return convertView;
	}
}
