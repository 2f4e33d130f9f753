/*
 * Renders the user's orders: each row shows the store, status text, total and the order's goods,
 * which are built with goodsRow into a nested layout. Action buttons show or hide by the numeric
 * status. Taps on goods pass their goods id, the header passes the order number, and the buttons
 * pass the row position, all to an IOnOrderListListener. The listener is called without a null
 * check, so setListener must come before any tap.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.bean.OrderGoodsBean;
import com.bridetra.bean.OrderItemBean;
import com.bridetra.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 我的订单列表
 */
public class OrderListAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderItemBean> mDatas;
	private IOnOrderListListener mListener;

	public interface IOnOrderListListener {
		void onCancelOrder(int pos);

		void onPayOrder(int pos);

		void onCommitOrder(int pos);

		void onGoodsDetail(String goodsId);

		void onShowOrderDetail(String orderNo);
	}

	public OrderListAdapter(Context context, List<OrderItemBean> datas) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_order_list, null);
		}
		final OrderItemBean bean = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.tv_order_store)).setText(bean.getCompanyName());
		((TextView) convertView.findViewById(R.id.tv_order_status)).setText(bean.getStatusMsg());
		((TextView) convertView.findViewById(R.id.tv_order_sum)).setText("合计：¥" + bean.getPayAmount());
		LinearLayout llGoods = (LinearLayout) convertView.findViewById(R.id.ll_order_goods);
		// Recycled rows would otherwise keep the previous order's goods.
		llGoods.removeAllViews();
		// A null goods list leaves the goods area empty.
		if (bean.getGoods() != null) {
			for (final OrderGoodsBean goods : bean.getGoods()) {
				// Each goods row is new, so its listener captures this goods item directly.
				View row = goodsRow(mContext, goods);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onGoodsDetail(goods.getGoodsId());
					}
				});
				llGoods.addView(row);
			}
		}
		convertView.findViewById(R.id.ll_order_head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onShowOrderDetail(bean.getOrderNo());
			}
		});
		// 待付款：取消、付款；待发货：取消；待收货：确认收货
		View btnCancel = convertView.findViewById(R.id.btn_cancel_order);
		View btnPay = convertView.findViewById(R.id.btn_pay_order);
		View btnCommit = convertView.findViewById(R.id.btn_commit_order);
		// Example: status 1 shows cancel and pay, status 2 only cancel, status 3 only confirm, and
		// any other value none; visibility is set in both directions on every bind because rows
		// are recycled.
		btnCancel.setVisibility(bean.getStatus() == 1 || bean.getStatus() == 2 ? View.VISIBLE : View.GONE);
		btnPay.setVisibility(bean.getStatus() == 1 ? View.VISIBLE : View.GONE);
		btnCommit.setVisibility(bean.getStatus() == 3 ? View.VISIBLE : View.GONE);
		// The handlers capture the final position, and they are set again on every bind so they
		// follow the row's current order.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onCancelOrder(position);
			}
		});
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onPayOrder(position);
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onCommitOrder(position);
			}
		});
		return convertView;
	}

	/**
	 * 一件订单商品的行（订单列表、退货列表和订单详情共用）
	 */
	public static View goodsRow(Context context, OrderGoodsBean goods) {
		// Inflated with no parent and returned detached; the caller adds it, as getView does with
		// llGoods.
		View view = View.inflate(context, R.layout.item_order_goods, null);
		((TextView) view.findViewById(R.id.tv_goods_title)).setText(goods.getGoodsTitle());
		((TextView) view.findViewById(R.id.tv_goods_price)).setText("¥" + goods.getPayUnitPrice());
		((TextView) view.findViewById(R.id.tv_goods_num)).setText("X" + goods.getGoodsQuantity());
		// Builds new display options on each call, with the same placeholder and RGB_565 settings
		// that other adapters create once.
		ImageLoader.getInstance().displayImage(goods.getDefaultImg(), (ImageView) view.findViewById(R.id.iv_goods_img),
				ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565));
		return view;
	}
}
