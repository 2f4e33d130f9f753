/*
 * Binds product rows showing the name, a price line, an image and a promotion marker. The price
 * line depends on the login state from UserInfo and on the item's sale flag. The add-to-cart
 * button gets the listener from setMyOnClickListener when each row view is first created, and
 * recycled rows reuse that same listener.
 */
package com.bridetra.adapter.list;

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
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.StringUtils;

import java.util.List;

/**
 *	商品列表 adapter
 */
public class GoodsListAdapter extends BaseAdapter{

	private List<GoodItem> mDatas;
	private LayoutInflater mInflater;
	
	private IOnGoodsListAdapterListener mListener;
	private View.OnClickListener mClickListener;
	
	public boolean isDeleteVisiable = false;
	public boolean isPriceVisiable = true;

	 private ImageLoader imageLoader; 
	 private DisplayImageOptions options;
	public GoodsListAdapter(Context context,List<GoodItem> data){
		mDatas = data;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
		
	}
	
	/**
	 * Must be called before the list first creates its rows, because the listener is attached only
	 * at inflation and rows created earlier keep the value they received.
	 */
	public void setMyOnClickListener(View.OnClickListener onClickListener){
		this.mClickListener = onClickListener;
	}
	
	public void setListener(IOnGoodsListAdapterListener listener){
		mListener = listener;
	}
	@Override
	public int getCount() {
		// mDatas must not be null, since size() is called on it directly.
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
		
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			// Inflated without a parent, so the row's root layout params are not applied.
			convertView = mInflater.inflate(R.layout.item_goods_list, null);
			vh.iv_goods_image = (ImageView) convertView.findViewById(R.id.iv_goods_image);
			vh.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			vh.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			vh.btn_add_to_cart = (ImageView) convertView.findViewById(R.id.btn_add_to_cart);
			vh.iv_sales_more = (ImageView) convertView.findViewById(R.id.iv_sales_more);
			
			vh.btn_add_to_cart.setOnClickListener(mClickListener);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		GoodItem goods = mDatas.get(pos);
		String goods_name = goods.getGoods_name();
		vh.tv_goods_name.setText(goods_name);
		// The price view is made visible again on every bind, so a recycled row always shows a
		// price line.
		vh.tv_goods_price.setVisibility(View.VISIBLE);
		
		// Price text cases: a logged-out user sees "价格：会员可见". A logged-in user sees "暂无销售" when
		// is_sell is 0, and "暂无库存" when the price is empty or StringUtils.isPriceNull reports it.
		// In every other case the user sees "价格：¥" followed by the price, for example "价格：¥12.50"
		// for "12.50".
		if (UserInfo.getInstance().isLogin()) {
			if (goods.getIs_sell()!=0) {
				String goodPrice = goods.getGood_price();
				if(StringUtils.isEmpty(goodPrice) || StringUtils.isPriceNull(goodPrice)){
					vh.tv_goods_price.setText("暂无库存");
				}else{
					vh.tv_goods_price.setText("价格：¥"+goodPrice);
				}
				
			}else {
				vh.tv_goods_price.setText("暂无销售");
			}
		}else {
			vh.tv_goods_price.setText("价格：会员可见");
		}
		
		
		String url = goods.getGoods_img();
		
		imageLoader.displayImage(url, vh.iv_goods_image, options);
		
		// getIsActivity() == 1 shows the promotion marker, and any other value hides it, so a
		// recycled row drops the marker.
		if (goods.getIsActivity()==1) {
			vh.iv_sales_more.setVisibility(View.VISIBLE);
		}else {
			vh.iv_sales_more.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	static class ViewHolder{
		ImageView iv_goods_image,btn_add_to_cart,iv_sales_more;
		TextView tv_goods_name,tv_goods_price;
	}

	public interface IOnGoodsListAdapterListener{
		void deleteGoods(int position);
	}
	
}
