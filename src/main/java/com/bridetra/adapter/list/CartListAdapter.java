/*
 * Renders the shopping cart as one row per seller (CartItem), each holding its goods
 * (CartChildItem) as views built by hand inside the row rather than through a nested adapter.
 * Every bind clears and re-inflates the goods views, and each goods view gets one click listener
 * that reports the seller position and goods position to an IOnCartListAdapterListener. The
 * adapter itself changes no cart data; check marks, quantities and the goods shown come from
 * whatever mDatas holds at the next bind.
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
import android.widget.TextView;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.bean.CartChildItem;
import com.bridetra.bean.CartItem;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.StringUtils;

import java.util.List;

/**
 * 购物车 adapter：每个商家一行，商家下面是该商家的商品
 */
public class CartListAdapter extends BaseAdapter {

	private List<CartItem> mDatas;
	private LayoutInflater mInflater;
	/**
	 * Optional; while it is null, every click on a goods view is ignored.
	 */
	private IOnCartListAdapterListener mListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Every callback receives the seller index in mDatas and the goods index within that seller's
	 * goods list.
	 */
	public interface IOnCartListAdapterListener {
		void showGoodsDetail(int parentPosition, int childPosition);

		void editGoodsNum(int parentPosition, int childPosition);

		void deleteGoods(int parentPosition, int childPosition);

		void addGoodsNum(int parentPosition, int childPosition);

		void subGoodsNum(int parentPosition, int childPosition);

		void checkGoodsItem(View view, int parentPosition, int childPosition);
	}

	public CartListAdapter(Context context, List<CartItem> data) {
		mDatas = data;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
	}

	public void setListener(IOnCartListAdapterListener listener) {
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
	public View getView(final int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_cart_group, null);
		}
		CartItem item = mDatas.get(pos);
		((TextView) convertView.findViewById(R.id.tv_company_name)).setText(StringUtils.isEmptyInit(item.getCompanyName()));
		LinearLayout ll_cart_goods = (LinearLayout) convertView.findViewById(R.id.ll_cart_goods);
		// Rows are recycled between sellers, so the previous seller's goods views must be removed
		// before this seller's are added; without this the goods would pile up on every bind.
		ll_cart_goods.removeAllViews();
		List<CartChildItem> goodsList = item.getGoodsList();
		for (int i = 0; i < goodsList.size(); i++) {
			// Copied into a final local so each listener keeps its own goods index; pos is final
			// for the same reason.
			final int childPos = i;
			CartChildItem child = goodsList.get(i);
			View goodsView = mInflater.inflate(R.layout.item_cart_goods, null);
			ImageView iv_check = (ImageView) goodsView.findViewById(R.id.iv_check);
			// The check circle follows the goods' is_check flag, read again on every bind.
			iv_check.setBackgroundResource(child.isIs_check() ? R.drawable.circle_select_pressed : R.drawable.circle_select_normal);
			imageLoader.displayImage(child.getGoodsImage(), (ImageView) goodsView.findViewById(R.id.iv_goods_image), options);
			((TextView) goodsView.findViewById(R.id.tv_goods_name)).setText(StringUtils.isEmptyInit(child.getGoodsName()));
			TextView tv_goods_standard = (TextView) goodsView.findViewById(R.id.tv_goods_standard);
			if (StringUtils.isEmpty(child.getGoodsStandardName())) {
				// No VISIBLE branch is needed because goodsView is freshly inflated for each goods
				// item, so no hidden state carries over.
				tv_goods_standard.setVisibility(View.GONE);
			} else {
				tv_goods_standard.setText("规格：" + child.getGoodsStandardName());
			}
			((TextView) goodsView.findViewById(R.id.tv_goods_price)).setText("¥" + StringUtils.isEmptyInit(child.getPrice()));
			((TextView) goodsView.findViewById(R.id.tv_goods_num)).setText(child.getQuantity() + "");
			// One listener per goods view, dispatching on the clicked view's id; for example,
			// tapping tv_sub in the second goods of the first seller calls subGoodsNum(0, 1).
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener == null) {
						return;
					}
					switch (v.getId()) {
					case R.id.iv_check:
						mListener.checkGoodsItem(v, pos, childPos);
						break;
					case R.id.tv_add:
						mListener.addGoodsNum(pos, childPos);
						break;
					case R.id.tv_sub:
						mListener.subGoodsNum(pos, childPos);
						break;
					case R.id.tv_goods_num:
						mListener.editGoodsNum(pos, childPos);
						break;
					case R.id.tv_delete:
						mListener.deleteGoods(pos, childPos);
						break;
					default:
						// The goods view itself matches no case and lands here, so tapping the
						// goods outside its controls opens its detail.
						mListener.showGoodsDetail(pos, childPos);
						break;
					}
				}
			};
			iv_check.setOnClickListener(clickListener);
			goodsView.findViewById(R.id.tv_add).setOnClickListener(clickListener);
			goodsView.findViewById(R.id.tv_sub).setOnClickListener(clickListener);
			goodsView.findViewById(R.id.tv_goods_num).setOnClickListener(clickListener);
			goodsView.findViewById(R.id.tv_delete).setOnClickListener(clickListener);
			// Catches taps anywhere on the goods view not taken by the five controls above.
			goodsView.setOnClickListener(clickListener);
			ll_cart_goods.addView(goodsView);
		}
		return convertView;
	}
}
