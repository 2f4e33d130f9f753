/*
 * Binds a list of GoodItem or any of its subclasses to goods cells. Each cell shows an image, a
 * name, a price prefixed with ¥ and a promotion tag. The hot and new goods adapters reuse this
 * class by passing their own subtype lists. A ViewHolder stored in each cell's tag avoids
 * repeating view lookups when cells are recycled.
 */
package com.bridetra.adapter.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.bean.GoodItem;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.StringUtils;

import java.util.List;

/**
 * 首页商品宫格（精品推荐），热销、新品宫格也用它
 */
public class HomeGoodsAdapter extends BaseAdapter {

	/**
	 * The wildcard lets the HomeHotGoodsItem and HomeNewGoodsItem lists from the subclasses be
	 * accepted; items are only read.
	 */
	private List<? extends GoodItem> mDatas;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public HomeGoodsAdapter(Context context, List<? extends GoodItem> datas) {
		this.mDatas = datas;
		this.mInflater = LayoutInflater.from(context);
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading,
				Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells.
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
			convertView = mInflater.inflate(R.layout.item_home_goods, parent, false);
			holder.iv_goods_img = (ImageView) convertView.findViewById(R.id.iv_goods_img);
			holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.tv_goods_activity = (TextView) convertView.findViewById(R.id.tv_goods_activity);
			// The holder is stored in the tag so that the else branch can recover it from a
			// recycled cell.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodItem goods = mDatas.get(position);
		holder.tv_goods_name.setText(StringUtils.isEmptyInit(goods.getGoods_name()));
		// For example, a price of "99.00" shows as "¥99.00".
		holder.tv_goods_price.setText("¥" + StringUtils.isEmptyInit(goods.getGood_price()));
		// 参加促销活动的商品显示“促销”标记
		holder.tv_goods_activity.setVisibility(goods.getIsActivity() == 1 ? View.VISIBLE : View.GONE);
		// The image is loaded on every bind, so a recycled cell is given the current item's
		// picture.
		ImageLoader.getInstance().displayImage(goods.getGoods_img(), holder.iv_goods_img, options);
		return convertView;
	}

	/**
	 * Holds the four child views found once for each inflated cell.
	 */
	class ViewHolder {
		ImageView iv_goods_img;
		TextView tv_goods_name, tv_goods_price, tv_goods_activity;
	}
}
