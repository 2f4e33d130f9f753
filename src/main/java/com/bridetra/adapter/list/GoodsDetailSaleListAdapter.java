/*
 * Binds the promotion list used in the credits-order popup. Each row shows a promotion's rule in
 * the title view and its title in the rule view, both passed through StringUtils.isEmptyInit.
 * Below them is a nested list of that promotion's gifts, each with a name and a "¥" price.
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
import com.bridetra.bean.OrderDetailPromotionGifts;
import com.bridetra.utils.StringUtils;

import java.util.List;

public class GoodsDetailSaleListAdapter extends BaseAdapter {

	
	private List<GoodsPromotionsBean> mDatas;
	private Context mContext;
	private LayoutInflater mInflater;
	public GoodsDetailSaleListAdapter(Context context,List<GoodsPromotionsBean> data) {
		mDatas = data;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return mDatas==null?0:mDatas.size();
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
		
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			// The row is inflated without a parent, so the list supplies default layout params
			// instead of the layout's root params.
			convertView = mInflater.inflate(R.layout.item_goods_sales_list, null);
			vh.tv_sale_title = (TextView) convertView.findViewById(R.id.tv_sale_title);
			vh.tv_sale_rule = (TextView) convertView.findViewById(R.id.tv_sale_rule);
			vh.ll_goods_promotion_gifts = (LinearLayout) convertView.findViewById(R.id.ll_goods_promotion_gifts);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		GoodsPromotionsBean mitem = mDatas.get(pos);
		vh.tv_sale_title.setText(StringUtils.isEmptyInit(mitem.getRule()));
		// The rule view's colors and visibility are set again on every bind, so a recycled row
		// always has the same appearance.
		vh.tv_sale_rule.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		vh.tv_sale_rule.setTextColor(mContext.getResources().getColor(R.color.gray_61));
		vh.tv_sale_rule.setText(StringUtils.isEmptyInit(mitem.getTitle()));
		vh.tv_sale_rule.setVisibility(View.VISIBLE);
		
		List<OrderDetailPromotionGifts> giftsList = mitem.getPromotionGifts();
		// The old gifts are cleared before the early return, so a promotion without gifts never
		// shows gifts left from a recycled row.
		vh.ll_goods_promotion_gifts.removeAllViews();
		if (StringUtils.isEmpty(giftsList)) {
			return convertView;
		}
		
		int promotionGiftSize = giftsList.size();
		for (int k = 0; k < promotionGiftSize; k++) {
			OrderDetailPromotionGifts giftBean = giftsList.get(k);
			View giftView = mInflater.inflate(R.layout.item_order_sumit_goods_gifts, null);
			TextView tvGiftTitle = (TextView) giftView.findViewById(R.id.tv_promotion_gift_name);
			TextView tvGiftPrice = (TextView) giftView.findViewById(R.id.tv_promotion_gift_price);
			
			tvGiftTitle.setText(StringUtils.isEmptyInit(giftBean.getGiftTitle()));
			// Example: a gift price of "9.90" is shown as "¥9.90".
			tvGiftPrice.setText("¥"+StringUtils.isEmptyInit(giftBean.getGiftPrice()));
			
			vh.ll_goods_promotion_gifts.addView(giftView);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tv_sale_title,tv_sale_rule;
		LinearLayout ll_goods_promotion_gifts;
	}
}
