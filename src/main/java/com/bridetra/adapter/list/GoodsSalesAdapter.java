/*
 * Renders promotions grouped by store: each row is one GoodsSalesItem whose sales are inflated
 * into a nested LinearLayout, and each sale may list its gift items in a further nested layout.
 * All nested views are built fresh on every bind, so rows keep no state beyond what mDatas
 * provides.
 */
package com.bridetra.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.bean.GoodsPromotionsBean;
import com.bridetra.bean.GoodsSalesItem;
import com.bridetra.bean.OrderDetailPromotionGifts;
import com.bridetra.utils.StringUtils;

import java.util.List;

/**
 * 促销列表 adapter：每个商家一行，下面列出该商家的促销（标题、规则、时间、赠品）
 */
public class GoodsSalesAdapter extends BaseAdapter {

	private List<GoodsSalesItem> mDatas;
	private LayoutInflater mInflater;

	public GoodsSalesAdapter(Context context, List<GoodsSalesItem> data) {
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
			convertView = mInflater.inflate(R.layout.item_goods_sales, null);
		}
		GoodsSalesItem item = mDatas.get(pos);
		((TextView) convertView.findViewById(R.id.tv_store_name)).setText(StringUtils.isEmptyInit(item.getStoreName()));
		LinearLayout ll_sales = (LinearLayout) convertView.findViewById(R.id.ll_sales);
		// Cleared before the empty check, so a recycled row from a store with promotions shows
		// none for a store without them.
		ll_sales.removeAllViews();
		if (StringUtils.isEmpty(item.getSaleList())) {
			// When the sale list is empty, the row shows only the store name.
			return convertView;
		}
		for (GoodsPromotionsBean sale : item.getSaleList()) {
			// Each sale gets a new view; its rule text is the rule, a line break, then the begin
			// and end dates joined by " 至 ".
			View saleView = mInflater.inflate(R.layout.item_goods_sales_list, null);
			((TextView) saleView.findViewById(R.id.tv_sale_title)).setText(StringUtils.isEmptyInit(sale.getTitle()));
			((TextView) saleView.findViewById(R.id.tv_sale_rule)).setText(StringUtils.isEmptyInit(sale.getRule())
					+ "\n" + StringUtils.isEmptyInit(sale.getBegindate()) + " 至 " + StringUtils.isEmptyInit(sale.getEnddate()));
			// Comes from the freshly inflated sale view, so it needs no clearing before gifts are
			// added.
			LinearLayout ll_gifts = (LinearLayout) saleView.findViewById(R.id.ll_goods_promotion_gifts);
			// Gifts are optional; a sale without them leaves the gift area empty.
			if (!StringUtils.isEmpty(sale.getPromotionGifts())) {
				for (OrderDetailPromotionGifts gift : sale.getPromotionGifts()) {
					View giftView = mInflater.inflate(R.layout.item_order_sumit_goods_gifts, null);
					((TextView) giftView.findViewById(R.id.tv_promotion_gift_name)).setText(StringUtils.isEmptyInit(gift.getGiftTitle()));
					((TextView) giftView.findViewById(R.id.tv_promotion_gift_price)).setText("¥" + StringUtils.isEmptyInit(gift.getGiftPrice()));
					ll_gifts.addView(giftView);
				}
			}
			ll_sales.addView(saleView);
		}
		return convertView;
	}
}
