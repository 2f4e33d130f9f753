/*
 * Scroll view showing one points-shop item together with the user's own points balance. initView
 * looks up the child views, so it must run after they exist and before setViewData, which fills
 * them from a response object.
 */
package com.bridetra.view.jfshop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.utils.ImageLoaderUtils;

/**
 * 积分商品详情
 */
public class CreditsGoodsDetailView extends ScrollView {
	private ImageView iv_goods_img;
	private TextView tv_goods_name;
	private TextView tv_goods_point;
	private TextView tv_goods_market_price;
	private TextView tv_goods_stock;
	private TextView tv_my_point;
	private TextView tv_goods_desc;

	public CreditsGoodsDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView() {
		iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_point = (TextView) findViewById(R.id.tv_goods_point);
		tv_goods_market_price = (TextView) findViewById(R.id.tv_goods_market_price);
		tv_goods_stock = (TextView) findViewById(R.id.tv_goods_stock);
		tv_my_point = (TextView) findViewById(R.id.tv_my_point);
		tv_goods_desc = (TextView) findViewById(R.id.tv_goods_desc);
	}

	//展示数据
	public void setViewData(JSONObject resultObj) {
		// The item is read from data.goods, and the balance from data.point.balancePoint.
		JSONObject dataObj = resultObj.getJSONObject("data");
		JSONObject goodsObj = dataObj.getJSONObject("goods");
		tv_goods_name.setText(goodsObj.getString("title"));
		tv_goods_point.setText(goodsObj.getString("point") + "积分");
		tv_goods_market_price.setText("市场价：¥" + goodsObj.getString("marketPrice"));
		// getIntValue turns a missing sku or balance into 0, while getString gives null for a
		// missing text field, which the TextView shows as empty.
		tv_goods_stock.setText("库存：" + goodsObj.getIntValue("sku"));
		tv_my_point.setText("我的积分：" + dataObj.getJSONObject("point").getIntValue("balancePoint"));
		tv_goods_desc.setText(goodsObj.getString("description"));
		// file_name is used directly as the image URL, with the loading drawable shown until the
		// image arrives.
		ImageLoader.getInstance().displayImage(goodsObj.getString("file_name"), iv_goods_img,
				ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565));
	}
}
