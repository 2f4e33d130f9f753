/*
 * Builds the order-confirmation list with one row per seller (OrderGoods). Each row has a header
 * with the company name, an optional saving badge and a subtotal, followed by nested goods rows,
 * delivery-option rows, a coupon entry and a credit entry. The nested containers are rebuilt on
 * every bind because row views are recycled. The adapter only displays data: every tap is handed
 * to the OrderExpressClickListener. That listener is called without a null check, so it must be
 * set before any row can be tapped.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.bean.CouponsListBean;
import com.bridetra.bean.OrderCartInfo;
import com.bridetra.bean.OrderExpress;
import com.bridetra.bean.OrderGoods;
import com.bridetra.bean.ShippingBean;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单：每个商家一行，含商品、配送方式、优惠券和授信
 */
public class OrderSummitListAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderGoods> mDatas;
	private LayoutInflater inflater;
	private OrderExpressClickListener mOrderExpressClickListener;
	private DisplayImageOptions options;

	/**
	 * Every callback receives the seller row's position. The two delivery callbacks also receive 0
	 * for ordinary delivery or 1 for express delivery.
	 */
	public interface OrderExpressClickListener {
		void commonExpressClick(int position, int expressPosition);

		void jiajiExpressClick(int position, int expressPosition);

		void onCouponsSelect(TextView tvCoupons, int position, List<CouponsListBean> couponsList);

		void onCreditTbChange(View v);

		void onCreditEditTextClick(int position, String creditNum);
	}

	public void setOrderExpressClickListener(OrderExpressClickListener orderExpressClickListener) {
		this.mOrderExpressClickListener = orderExpressClickListener;
	}

	public OrderSummitListAdapter(Context context, List<OrderGoods> datas, RelativeLayout rootView) {
		this.mContext = context;
		this.mDatas = datas;
		inflater = LayoutInflater.from(context);
		// One set of display options is shared by all goods images, built from the loading
		// drawable and the RGB_565 bitmap config.
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be attached before data arrives.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_submit_list, parent, false);
		}
		final OrderGoods orderGoods = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.tv_order_item_store)).setText(orderGoods.getCompanyName());
		TextView tvSale = (TextView) convertView.findViewById(R.id.tv_order_sale);
		// The saving badge is visible only for a seller with isActivity 1, but its text is set in
		// every case.
		tvSale.setVisibility(orderGoods.getIsActivity() == 1 ? View.VISIBLE : View.GONE);
		tvSale.setText("(省¥" + orderGoods.getPrivilegeAmount() + ")");
		((TextView) convertView.findViewById(R.id.tv_store_total)).setText("小计：¥" + orderGoods.getTotal_pay_price());

		// 商品
		LinearLayout llGoods = (LinearLayout) convertView.findViewById(R.id.order_goods_list_layout);
		// Recycled rows keep the old seller's goods views, so the container is emptied before the
		// goods are added again.
		llGoods.removeAllViews();
		if (orderGoods.getCartInfoList() != null) {
			for (OrderCartInfo info : orderGoods.getCartInfoList()) {
				View view = inflater.inflate(R.layout.item_order_goods, llGoods, false);
				((TextView) view.findViewById(R.id.tv_goods_title)).setText(info.getGoodsName());
				((TextView) view.findViewById(R.id.tv_goods_sku)).setText(StringUtils.isEmptyInit(info.getGoodsStandardName()));
				// Promotional goods (isActivity 1) show their promotion price and all others their
				// normal price. For example, price "20" and promotion price "15" with isActivity 1
				// display "¥15".
				String price = info.getIsActivity() == 1 ? info.getPromotionPrice() : info.getPrice();
				((TextView) view.findViewById(R.id.tv_goods_price)).setText("¥" + price);
				((TextView) view.findViewById(R.id.tv_goods_num)).setText("X" + info.getQuantity());
				// The image loads asynchronously through Universal Image Loader into this goods
				// row's image view.
				ImageLoader.getInstance().displayImage(info.getGoodsIamge(), (ImageView) view.findViewById(R.id.iv_goods_img), options);
				llGoods.addView(view);
			}
		}

		// 配送方式：distributionType 0 普通配送，1 加急配送
		LinearLayout llShipping = (LinearLayout) convertView.findViewById(R.id.ll_shipping);
		llShipping.removeAllViews();
		final List<OrderExpress> expressList = orderGoods.getOrderExpress();
		if (expressList != null) {
			// Each OrderExpress becomes one ShippingBean, in the same order, so index i in the
			// shipping adapter below matches expressList.get(i).
			List<ShippingBean> shippingList = new ArrayList<ShippingBean>();
			for (OrderExpress express : expressList) {
				ShippingBean bean = new ShippingBean();
				// Distribution type "1" gets the express label; any other value, including null,
				// gets the ordinary label.
				bean.setShipping_name(mContext.getString("1".equals(express.getDistributionType())
						? R.string.is_peisong_jiaji_type : R.string.is_peisong_common_type));
				// An option with isFree "1" shows price "0", whatever its express price is.
				bean.setFirst_price("1".equals(express.getIsFree()) ? "0" : express.getPrice());
				bean.setChecked(express.isChecked());
				shippingList.add(bean);
			}
			// The shipping adapter is used only to build rows. Each row comes from getView with no
			// recycled view and is added straight into the LinearLayout.
			ShippingListAdapter shippingAdapter = new ShippingListAdapter(mContext, shippingList);
			for (int i = 0; i < shippingAdapter.getCount(); i++) {
				View row = shippingAdapter.getView(i, null, llShipping);
				final String type = expressList.get(i).getDistributionType();
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The callback's second argument follows the option type, 1 for express
						// and 0 otherwise. The index i is not passed, so two options of the same
						// type report the same way.
						if ("1".equals(type)) {
							mOrderExpressClickListener.jiajiExpressClick(position, 1);
						} else {
							mOrderExpressClickListener.commonExpressClick(position, 0);
						}
					}
				});
				llShipping.addView(row);
			}
		}

		// 优惠券
		View rlCoupons = convertView.findViewById(R.id.rl_coupons);
		final TextView tvCoupons = (TextView) convertView.findViewById(R.id.tv_coupons);
		// The coupon entry is hidden when StringUtils.isEmpty reports no coupons for this seller.
		rlCoupons.setVisibility(StringUtils.isEmpty(orderGoods.getCouponsList()) ? View.GONE : View.VISIBLE);
		rlCoupons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The coupon TextView is passed along so the listener can write the chosen coupon
				// into this row directly.
				mOrderExpressClickListener.onCouponsSelect(tvCoupons, position, orderGoods.getCouponsList());
			}
		});

		// 授信
		View rlCredit = convertView.findViewById(R.id.rl_credit);
		// The credit entry appears only when the available credit is above 0; its balance text is
		// set either way.
		rlCredit.setVisibility(orderGoods.getBalanceCredit() > 0 ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.tv_credit_balance)).setText("使用授信（可用¥" + orderGoods.getBalanceCredit() + "）");
		ImageView ivCredit = (ImageView) convertView.findViewById(R.id.iv_credit_check);
		ivCredit.setBackgroundResource(orderGoods.isCheck() ? R.drawable.circle_select_pressed : R.drawable.circle_select_normal);
		// The seller position is stored as the view's tag because onCreditTbChange receives only
		// the view.
		ivCredit.setTag(position);
		ivCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderExpressClickListener.onCreditTbChange(v);
			}
		});
		// An amount exists only while credit is checked. It is captured at bind time, so the edit
		// callback gets the value this row is showing.
		final String creditNum = orderGoods.isCheck() ? orderGoods.getTotalPayPriceTemp() : "";
		TextView tvCreditNum = (TextView) convertView.findViewById(R.id.tv_credit_num);
		// An empty amount shows nothing instead of a lone "¥".
		tvCreditNum.setText(StringUtils.isEmpty(creditNum) ? "" : "¥" + creditNum);
		tvCreditNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderExpressClickListener.onCreditEditTextClick(position, creditNum);
			}
		});
		return convertView;
	}
}
