/*
 * A ScrollView that builds the first screen of a goods detail page. init() binds child views and
 * listeners and must run before setData(JSONObject), which parses the response into title, unit
 * and spec, a standards grid, quantity rules, the cheapest store's price and stock, and two
 * promotion lists. The quantity field is then steered by the plus and minus clicks and a
 * TextWatcher, bounded by mTotalStock from below and by leastNumber and orderMultiple from above.
 * Gallery callbacks update the image index or open the image screen. The code reads static fields
 * of GoodsDetailActivity and casts its context to that activity, so it must be hosted there.
 */
package com.bridetra.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.bridetra.activity.car.CarApplyActivity;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.activity.goods.GoodsImageActivity;
import com.bridetra.activity.goods.GoodsSalesActivity;
import com.bridetra.adapter.grid.GoodsStandardsListAdapter;
import com.bridetra.adapter.list.GoodsSalesAdapter;
import com.bridetra.bean.GoodsPromotionsBean;
import com.bridetra.bean.GoodsSalesItem;
import com.bridetra.bean.GoodsStandardsBean;
import com.bridetra.bean.ImageAdsBean;
import com.bridetra.bean.OrderDetailPromotionGifts;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 商品展示第一屏
 */
public class GoodsDetailFirstView extends ScrollView implements GoodDeatilAdGallery.MyOnItemClickListener, View.OnClickListener{
	private EditText et_number;
	private RelativeLayout rl_car_model, rl_order_sales,rl_good_sales,rl_number;
	//最小起订数量
	public int leastNumber = 1;
	/**
	 * 1 when the store sells only in multiples of leastNumber; the plus and minus steps then use
	 * leastNumber and typing is disabled. Read from is_order_multiple in setData.
	 */
	public int orderMultiple = 0;
	private CustomDialog progressDialog = null;
	private TextView tv_minus,tv_plus;
	/**
	 * promotionsList holds order promotions opened in GoodsSalesActivity; promotionsGoodList holds
	 * goods promotions shown in the popup. Both are created in the constructor and cleared and
	 * refilled by setData.
	 */
	private List<GoodsSalesItem> promotionsList,promotionsGoodList;
	//商品销售信息
	private LinearLayout goods_sales_layout;
	private NonScrollListView goods_sales_list;
	private TextView tv_goods_name_sales,tv_goods_name;
	/**
	 * Built from goods_standards; exactly one entry has is_selected 1 after a grid tap.
	 */
	private List<GoodsStandardsBean> mGoodsStandardsList;
	private TextView tv_goods_price;
	
	private LinearLayout goods_strandards_layout;
	private NoScrollGridView goods_standards_list;
	
	private GoodsStandardsListAdapter standardsAdapter;
	public static Bitmap tryBitmap;
	/**
	 * mHeight is the visible height, mLastScrollY the last scrollY, and mTotalStock the upper bound for the
	 * quantity.
	 */
	private int  mHeight,mLastScrollY , mTotalStock;
	/**
	 * Finger y at ACTION_DOWN, compared with later MOVE positions to find the drag direction.
	 */
	private float oldY;
	private Context mContext;
	//商品广告位
	private LinearLayout pointLL;
	//商品广告
    private GoodDeatilAdGallery mGallery;
    
    private TextView tv_sales_unit_volue,tv_category,tv_stock_count,
    							tv_sales_count,tv_current_index,tv_all_index,tv_unit_title,tv_brand,tv_orgin_price;
    /**
     * Built by displayAds; the whole list is handed to the image screen on any gallery tap.
     */
    private List<ImageAdsBean> mAdsDatas;
    /**
     * Unit label used in the unit line and the title prefix; setData falls back to "个" when none
     * is found.
     */
    private String utilTitle;
    /**
     * Reset at the start of each setData and set true once any promotion list gains an item; it
     * decides whether goods_sales_layout is shown.
     */
    private boolean mIsHasSales;
	/**
	 * Only the promotion lists are created here, so setData can clear them; child views stay
	 * unbound until init() runs.
	 */
	public GoodsDetailFirstView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		promotionsList = new ArrayList<GoodsSalesItem>();
		promotionsGoodList  = new ArrayList<GoodsSalesItem>();
	}
	private OnGoodsStandards onGoodsStandards;
	public void setOnGoodsStandards(OnGoodsStandards onGoodsStandards){
		this.onGoodsStandards = onGoodsStandards;
	}
	public interface OnGoodsStandards{
		public void onGoodsStandardsSelect(String standardsId);
	}
	public EditText getEt_number() {
		return et_number;
	}
	
	/**
	 * @Description: 初始化
	 */
	public void init() {
		// Views are looked up inside this ScrollView, so the layout holding them must already be
		// attached as its child.
		rl_number = (RelativeLayout) findViewById(R.id.rl_number);
		tv_plus = (TextView) findViewById(R.id.tv_plus);
		et_number = (EditText) findViewById(R.id.et_number);
		tv_minus = (TextView) findViewById(R.id.tv_minus);
		tv_plus.setOnClickListener(this);
		tv_minus.setOnClickListener(this);
		rl_car_model = (RelativeLayout) findViewById(R.id.rl_car_model);
		rl_order_sales = (RelativeLayout) findViewById(R.id.rl_order_sales);
		rl_good_sales = (RelativeLayout) findViewById(R.id.rl_goods_sales);
		rl_car_model.setOnClickListener(this);
		rl_order_sales.setOnClickListener(this);
		rl_good_sales.setOnClickListener(this);
		//商品价格展示相关
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		tv_orgin_price = (TextView) findViewById(R.id.tv_orgin_price);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_name_sales = (TextView) findViewById(R.id.tv_goods_name_sales);
		tv_sales_count = (TextView) findViewById(R.id.tv_sales_count);
		tv_sales_unit_volue = (TextView) findViewById(R.id.tv_sales_unit_volue);
		tv_unit_title = (TextView) findViewById(R.id.tv_unit_title);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_stock_count = (TextView) findViewById(R.id.tv_stock_count);
		tv_current_index = (TextView) findViewById(R.id.tv_current_index);
		tv_all_index = (TextView) findViewById(R.id.tv_all_index);
		goods_strandards_layout = (LinearLayout) findViewById(R.id.goods_strandards_layout);
		goods_standards_list = (NoScrollGridView) findViewById(R.id.goods_standards_list);
		goods_standards_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		goods_sales_layout = (LinearLayout) findViewById(R.id.goods_sales_layout);
		// A tap marks only the tapped standard as selected and the rest as 0, then reports its id
		// to the activity if non-empty. An out-of-range position changes nothing, but the adapter
		// is still notified so the grid redraws.
		goods_standards_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mGoodsStandardsList != null && mGoodsStandardsList.size() > position){
					for (int i = 0; i < mGoodsStandardsList.size(); i++) {
						GoodsStandardsBean bean = mGoodsStandardsList.get(i);
						if(i != position){
							bean.setIs_selected(0);
						}else{
							bean.setIs_selected(1);
						}
					}
					GoodsStandardsBean goodsStandardsBean = mGoodsStandardsList.get(position);
					if(goodsStandardsBean != null){
						String standardsId = goodsStandardsBean.getId();
						if(!StringUtils.isEmpty(standardsId)){
							((GoodsDetailActivity)mContext).onGoodsStandardsSelect2(standardsId);
						}
					}
				}
				if(standardsAdapter != null){
					standardsAdapter.notifyDataSetChanged();
				}
			}
		});
		mGallery = (GoodDeatilAdGallery) findViewById(R.id.adgallery);
		mGallery.setAutoPlay(false);
		mGallery.setSameSize(true);
		mGallery.setListener(this);
        // Started with no images here; displayAds restarts it with the real URLs once setData
        // supplies them.
        mGallery.start(mContext, null, 4000, pointLL, R.drawable.point_blue, R.drawable.point_white);
        pointLL = (LinearLayout) findViewById(R.id.pointLL);
		// Keeps the typed quantity within stock and free of leading zeros. Each setText below
		// fires this watcher again, and the loop stops once the text is stable.
		et_number.addTextChangedListener(new TextWatcher() {
			
			@Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
				String numStr = et_number.getText().toString().trim();
				if(!(StringUtils.isEmpty(numStr))){
					int num = Integer.parseInt(numStr);
					// With stock 20 and "25" typed, the text becomes "20" with a toast; the
					// re-entry sees 20, which is not over 20, and stops.
					if(num > mTotalStock){
						et_number.setText(mTotalStock+"");
						Utils.toast(mContext, "亲，库存不足了");
						int lent = et_number.getText().toString().trim().length();
						et_number.setSelection(lent); // 将光标移至字符串尾
					}
				}
	
			}
		    
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        
		    }
		    
		    @Override
		    public void afterTextChanged(Editable s) {
		    	// A lone "0" becomes "1" only while the activity's store count and total stock are
		    	// both non-zero.
		    	if(s.length() ==1){
		    		if(s.toString().equals("0") && GoodsDetailActivity.mStoreCount != 0 && GoodsDetailActivity.mTotalStock != 0){
		    			et_number.setText("1");
		    			int lent = et_number.getText().toString().trim().length();
		    			et_number.setSelection(lent); // 将光标移至字符串尾
		    		}
		    	}else if(s.length() > 1){
	    			String str = s.toString();
		    		// Text is cut after its first "0", which is at index 0 here. "05" becomes "5";
		    		// "007" becomes "07", and the re-entry turns that into "7".
		    		if(str.startsWith("0")){
	    				int index = str.indexOf("0")+1;
	    				str =  str.substring(index);
	    				et_number.setText(str);
	    			}
		    	}
		    }
	    });
	}
	/**
	 * @Description: 加载商品福利信息
	 * @param resultObj
	 */
	public void setData(JSONObject resultObj) {
		// The quantity row is shown when the activity reports at most one store.
		if(GoodsDetailActivity.mStoreCount <= 1){
			rl_number.setVisibility(View.VISIBLE);
		}
		mIsHasSales = false;
		JSONObject dataObj = resultObj.getJSONObject("data");
		if(!StringUtils.isEmpty(dataObj)){
			JSONObject goodInfoObj = dataObj.getJSONObject("goods_info");
			JSONArray imgArray = dataObj.getJSONArray("goods_images");
			JSONArray storesArray = dataObj.getJSONArray("goods_stores");
			if(!StringUtils.isEmpty(imgArray)){
				displayAds(imgArray);
			}
			String goods_name = "";
			if(!StringUtils.isEmpty(goodInfoObj)){
				//标题
				String brand_name = goodInfoObj.getString("brand_title");
				goods_name = goodInfoObj.getString("title") + "";
				if(!StringUtils.isEmpty(brand_name)){
					String brandStr = "品牌：" + brand_name;
					tv_brand.setText(brandStr);
				}else{
					tv_brand.setVisibility(View.GONE);
				}
			}
			// With no stores, or when logged out, the unit and spec come from goods_info alone.
			if(StringUtils.isEmpty(storesArray)  || !UserInfo.getInstance().isLogin()){
				utilTitle = goodInfoObj.getString("unit_title");
				if(!StringUtils.isEmpty(utilTitle)){
					tv_unit_title.setText("单位："+utilTitle);
				}else{
					tv_unit_title.setVisibility(View.GONE);
				}
				if(goodInfoObj.containsKey("unit_value")){
					String unitValue = goodInfoObj.getString("unit_value");
					if(!StringUtils.isEmpty(unitValue)){
						tv_sales_unit_volue.setVisibility(View.VISIBLE);
						if(goodInfoObj.containsKey("unit_title")){
							utilTitle = goodInfoObj.getString("unit_title");
						}
						String unit = "规格：" + unitValue;
						tv_sales_unit_volue.setText(unit);
					}
				}
			}
			// The raw string is read first so a missing or null goods_standards skips array
			// parsing.
			String goodsStandards = dataObj.getString("goods_standards");
			if(!StringUtils.isNull(goodsStandards)){
				JSONArray goodsStandardsArray = dataObj.getJSONArray("goods_standards");
				if(!StringUtils.isEmpty(goodsStandardsArray)){
					mGoodsStandardsList = new ArrayList<GoodsStandardsBean>();
					for (int i = 0; i < goodsStandardsArray.size(); i++) {
						JSONObject beanObj = goodsStandardsArray.getJSONObject(i);
						GoodsStandardsBean bean = new GoodsStandardsBean();
						bean.setId(beanObj.getString("id"));
						bean.setTitle(beanObj.getString("title"));
						bean.setIs_selected(beanObj.getIntValue("is_selected"));
						mGoodsStandardsList.add(bean);
					}
				}
			}
			// With several standards, the grid is shown and every entry flagged selected is
			// reported to the activity. With a single standard, the grid is hidden and that one is
			// reported.
			if(mGoodsStandardsList != null && mGoodsStandardsList.size() > 0){
				standardsAdapter = new GoodsStandardsListAdapter(mContext, mGoodsStandardsList);
				goods_standards_list.setAdapter(standardsAdapter);
				if(mGoodsStandardsList.size() != 1){
					for (int i = 0; i < mGoodsStandardsList.size(); i++) {
						GoodsStandardsBean tempBean = mGoodsStandardsList.get(i);
						if(tempBean != null){
							int is_selected = tempBean.getIs_selected();
							if(is_selected  == 1){
								String standardsId = tempBean.getId();
								if(!StringUtils.isEmpty(standardsId)){
									((GoodsDetailActivity)mContext).setGoodsStandards(standardsId);
								}
							}
						}
					}
					goods_strandards_layout.setVisibility(View.VISIBLE);
				}else{
					goods_strandards_layout.setVisibility(View.GONE);
					GoodsStandardsBean goodsStandardsBean = mGoodsStandardsList.get(0);
					if(goodsStandardsBean != null){
						String standardsId = goodsStandardsBean.getId();
						if(!StringUtils.isEmpty(standardsId)){
							((GoodsDetailActivity)mContext).setGoodsStandards(standardsId);
						}
					}
				}
			}
			// 1 switches the title to the promotional layout and turns on goods-promotion parsing
			// below.
			int isActivity = dataObj.getIntValue("isActivity");
			// Quantity rules are read only when there is exactly one store. Otherwise leastNumber
			// and orderMultiple keep the values they already had, starting at 1 and 0.
			if(!StringUtils.isEmpty(storesArray) && storesArray.size() == 1){
				JSONObject storeItemInfo = storesArray.getJSONObject(0);
				if(storeItemInfo.containsKey("least_order_number")){
					leastNumber = storeItemInfo.getIntValue("least_order_number");
				}
				/** 1：是；0：否 */
				if(storeItemInfo.containsKey("is_order_multiple")){
					orderMultiple = storeItemInfo.getIntValue("is_order_multiple");
				}else{
					orderMultiple = 0;
				}
				// leastNumber is forced to at least 1, and back to 1 when the activity reports no
				// stores and no stock.
				if(leastNumber <= 0){
					leastNumber = 1;
				}
				if(GoodsDetailActivity.mStoreCount == 0 && GoodsDetailActivity.mTotalStock == 0){
					leastNumber = 1;
				}
				// Typing is disabled when buying in multiples or when the minimum is above 1, so
				// the quantity can then only change by the plus and minus buttons.
				if(orderMultiple == 1){
					et_number.setFocusable(false);
					et_number.setEnabled(false);
				}else if(leastNumber > 1){
					et_number.setFocusable(false);
					et_number.setEnabled(false);
				}else{
					et_number.setEnabled(true);
				}
			}
		
			// For a logged-in user, store 0's unit_title and unit_value override the goods_info
			// values shown earlier. goods_info is used only when the store's value is empty.
			if(!StringUtils.isEmpty(storesArray) && storesArray.size() > 0 && UserInfo.getInstance().isLogin()){
				JSONObject storeObj0 = storesArray.getJSONObject(0);
				if(storeObj0.containsKey("unit_title")){
					utilTitle = storeObj0.getString("unit_title");
				}
				if(!StringUtils.isEmpty(utilTitle)){
					tv_unit_title.setText("单位："+utilTitle);
				}else if(!StringUtils.isEmpty(goodInfoObj.getString("unit_title"))){
					tv_unit_title.setText("单位："+goodInfoObj.getString("unit_title"));
				}else{
					tv_unit_title.setVisibility(View.GONE);
				}
				if(storeObj0.containsKey("unit_value")){
					String utilValue = storeObj0.getString("unit_value");
					if(!StringUtils.isEmpty(utilValue)){
						tv_sales_unit_volue.setVisibility(View.VISIBLE);
						String unit = "规格：" + utilValue;
						tv_sales_unit_volue.setText(unit);
					}else if(!StringUtils.isEmpty(goodInfoObj.getString("unit_value"))){
						String utilValue1 = goodInfoObj.getString("unit_value");
						tv_sales_unit_volue.setVisibility(View.VISIBLE);
						String unit = "规格：" + utilValue1;
						tv_sales_unit_volue.setText(unit);
					}
				}
			}
			if(StringUtils.isEmpty(utilTitle)){
				utilTitle = "个";
			}
			// In the promotional layout, a minimum above 1 is prefixed through the
			// goods_detail_name format string; for example, leastNumber 3 with unit "箱" passes
			// "3箱" as its argument.
			if(isActivity == 1){
				tv_goods_name.setVisibility(View.GONE);
				tv_goods_name_sales.setVisibility(View.VISIBLE);
				if(leastNumber > 1){
					tv_goods_name_sales.setText(Html.fromHtml(mContext.getString(R.string.goods_detail_name,leastNumber + utilTitle) + goods_name));
				}else{
					tv_goods_name_sales.setText(goods_name);
				}
				// Each store's goodsPromotions may be a single object or an array. An object
				// yields one GoodsSalesItem holding one promotion; an array is grouped by
				// getGoodsSales into one item per store.
				if(!(StringUtils.isEmpty(storesArray))){
					promotionsGoodList.clear();
					for (int i = 0; i < storesArray.size(); i++) {
						JSONObject storeItemObj = storesArray.getJSONObject(i);
						String goodsPromotionsString = storeItemObj.getString("goodsPromotions");
						// Appending "" turns null into "null", so a missing company_name
						// becomes that text rather than null.
						String companyName = storeItemObj.getString("company_name") + "";
						if(!(StringUtils.isJsonEmpty(goodsPromotionsString))){
							if(goodsPromotionsString.startsWith("{")){
								GoodsSalesItem goodsSalesItem = new GoodsSalesItem();
								goodsSalesItem.setStoreName(StringUtils.isEmptyInit(companyName));
								List<GoodsPromotionsBean> goodsPromotionsList = new ArrayList<GoodsPromotionsBean>();
								JSONObject goodsPromotionsObj = storeItemObj.getJSONObject("goodsPromotions");
								GoodsPromotionsBean saleBean = new GoodsPromotionsBean();
								// Missing fields become the text "null" through the appended "".
								String title = goodsPromotionsObj.getString("title") + "";
								String rule = goodsPromotionsObj.getString("rule") + "";
								String begindate = goodsPromotionsObj.getString("begindate") + "";
								String enddate = goodsPromotionsObj.getString("enddate") + "";
								if(goodsPromotionsObj.containsKey("promotionGifts")){
									String promotionGiftsString = goodsPromotionsObj.getString("promotionGifts");
									if(!(StringUtils.isJsonEmpty(promotionGiftsString))){
										List<OrderDetailPromotionGifts> giftList = JSON.parseArray(promotionGiftsString,OrderDetailPromotionGifts.class);
										if(!(StringUtils.isEmpty(giftList))){
											saleBean.setPromotionGifts(giftList);
										}
									}
								}
								saleBean.setBegindate(begindate);
								saleBean.setEnddate(enddate);
								saleBean.setRule(rule);
								saleBean.setTitle(title);
								goodsPromotionsList.add(saleBean);
								goodsSalesItem.setSaleList(goodsPromotionsList);
								promotionsGoodList.add(goodsSalesItem);
								mIsHasSales = true;
							}else if(goodsPromotionsString.startsWith("[")){
								JSONArray orderPromotionsArray = storeItemObj.getJSONArray("goodsPromotions");
								if(!(StringUtils.isEmpty(orderPromotionsArray))){
									List<GoodsSalesItem> goodsSales  = getGoodsSales(orderPromotionsArray, companyName);
									if(!(StringUtils.isEmpty(goodsSales))){
										promotionsGoodList.addAll(goodsSales);
										mIsHasSales = true;
									}
								}
							}
						}
					}
				}
				// The goods-promotion row is shown only when at least one store contributed an
				// item.
				if(StringUtils.isEmpty(promotionsGoodList)){
					rl_good_sales.setVisibility(View.GONE);
				}else{
					rl_good_sales.setVisibility(View.VISIBLE);
				}
			}else{
				tv_goods_name.setVisibility(View.VISIBLE);
				if(leastNumber > 1){
					tv_goods_name.setText(Html.fromHtml(mContext.getString(R.string.goods_detail_name,leastNumber + utilTitle) + goods_name));
				}else{
					tv_goods_name.setText(goods_name);
				}
				tv_goods_name_sales.setVisibility(View.GONE);
				goods_sales_layout.setVisibility(View.GONE);
			}
			if(!(StringUtils.isEmpty(storesArray))){
				int  storesArrayIndex = 0 ;
				float goodsPriceTemp = 0;
				// 取会员价最低的店铺（价格相同时取靠后的）
				for (int i = 0; i < storesArray.size(); i++) {
					JSONObject tempObj = storesArray.getJSONObject(i);
					float  buyPrice = tempObj.getFloatValue("buy_price");
					if(i == 0){
						goodsPriceTemp = buyPrice;
						storesArrayIndex = 0;
					}else{
			    		if(buyPrice <= goodsPriceTemp){
			    			goodsPriceTemp = buyPrice;
			    			storesArrayIndex  = i ;
			    		}
					}
					
				}
				// The chosen store supplies the stock, sales count and prices shown below.
				JSONObject storeItemInfo = storesArray.getJSONObject(storesArrayIndex);
				// mTotalStock caps both the plus button and typed input.
				mTotalStock = storeItemInfo.getIntValue("sku");
				// With zero stock, the field is limited to four characters.
				if(mTotalStock  == 0 ){
					et_number.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
				}
				String stockCountStr  = "库存：" + mTotalStock;
				tv_stock_count.setText(stockCountStr);
				String salesVolumn = storeItemInfo.getString("sales_volumn");
				tv_sales_count.setText("销量：" + salesVolumn);
				if(UserInfo.getInstance().isLogin()){
					// Appending "" means a missing buy_price shows as "null" in the price line
					// below.
					String buyPrcie = storeItemInfo.getString("buy_price") + "";
					String goodsPrice = storeItemInfo.getString("good_price");
					// The original price is struck through and shown only when good_price parses
					// above buy_price. Equal strings skip the check, and a parse failure leaves
					// that view as it was.
					if(!StringUtils.isEmpty(goodsPrice) && !StringUtils.isEmpty(buyPrcie)){
						if(!goodsPrice.equals(buyPrcie)){
							try {
								float goodsPriceTemps = Float.parseFloat(goodsPrice);
								float buyPrcieTemp = Float.parseFloat(buyPrcie);
								if(goodsPriceTemps > buyPrcieTemp){
									tv_orgin_price.setVisibility(View.VISIBLE);
									tv_orgin_price.setText("¥"+goodsPrice);
									tv_orgin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								}
							} catch (Exception e) {
								
							}
							
						}
					}
					tv_goods_price.setText("会员价: ¥" + buyPrcie);
				}else{
					tv_goods_price.setText("会员价：会员可见");
				}
				// Order promotions are gathered from every store, not only the cheapest, each
				// store giving at most one grouped item.
				promotionsList.clear();
				for (int i = 0; i < storesArray.size(); i++) {
					JSONObject storeItemObj = storesArray.getJSONObject(i);
					String orderPromotionsString = storeItemObj.getString("orderPromotions");
					if(!(StringUtils.isJsonEmpty(orderPromotionsString))){
						JSONArray orderPromotionsArray = storeItemObj.getJSONArray("orderPromotions");
						String companyName = storeItemObj.getString("company_name") + "";
						if(!(StringUtils.isEmpty(orderPromotionsArray))){
							List<GoodsSalesItem> goodsSales  = getGoodsSales(orderPromotionsArray, companyName);
							if(!(StringUtils.isEmpty(goodsSales))){
								promotionsList.addAll(goodsSales);
								mIsHasSales = true;
							}
						}
					}
				}
				if(StringUtils.isEmpty(promotionsList)){
					rl_order_sales.setVisibility(View.GONE);
				}else{
					rl_order_sales.setVisibility(View.VISIBLE);
				}
			}else{
				// With no stores, the price reads as not on sale and stock as 0, and the sales
				// count is hidden.
				tv_goods_price.setText("暂无销售");
				tv_stock_count.setText("库存："+0);
				tv_sales_count.setVisibility(View.GONE);
			}
			// Setting the minimum fires the TextWatcher, so when stores exist and leastNumber
			// exceeds stock, the field ends at the stock; for example, minimum 5 with stock 3
			// shows "3" and a toast.
			et_number.setText(leastNumber+"");
			if(mIsHasSales){
				goods_sales_layout.setVisibility(View.VISIBLE);
			}else{
				goods_sales_layout.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Groups every promotion in the array under one GoodsSalesItem named by companyName. The
	 * result holds that one item, or is empty when the array is empty. Missing text fields become
	 * "null", and gifts are attached only when promotionGifts parses to a non-empty list.
	 */
	private  List<GoodsSalesItem> getGoodsSales(JSONArray orderPromotionsArray,String companyName){
		List<GoodsSalesItem> tempList = new ArrayList<GoodsSalesItem>();
		GoodsSalesItem goodsSalesItem = new GoodsSalesItem();
		if(!(StringUtils.isEmpty(orderPromotionsArray))){
			goodsSalesItem.setStoreName(companyName);
			List<GoodsPromotionsBean> goodsPromotionsList = new ArrayList<GoodsPromotionsBean>();
			for (int j = 0; j < orderPromotionsArray.size(); j++) {
				JSONObject promotionsObj = orderPromotionsArray.getJSONObject(j);
				GoodsPromotionsBean saleBean = new GoodsPromotionsBean();
				String title = promotionsObj.getString("title") + "";
				String rule = promotionsObj.getString("rule") + "";
				String begindate = promotionsObj.getString("begindate") + "";
				String enddate = promotionsObj.getString("enddate") + "";
				if(promotionsObj.containsKey("promotionGifts")){
					String promotionGiftsString = promotionsObj.getString("promotionGifts");
					if(!(StringUtils.isJsonEmpty(promotionGiftsString))){
						List<OrderDetailPromotionGifts> giftList = JSON.parseArray(promotionGiftsString,OrderDetailPromotionGifts.class);
						if(!(StringUtils.isEmpty(giftList))){
							saleBean.setPromotionGifts(giftList);
						}
					}
				}	
				saleBean.setBegindate(begindate);
				saleBean.setEnddate(enddate);
				saleBean.setRule(rule);
				saleBean.setTitle(title);
				goodsPromotionsList.add(saleBean);
			}
			goodsSalesItem.setSaleList(goodsPromotionsList);
			tempList.add(goodsSalesItem);
			return tempList;
		}
		return tempList;
		
	}
	/**
	 * 展示广告内容
	 * 
	 * @param adsArray
	 */
	private void displayAds(JSONArray adsArray) {
		// Each image URL comes from file_name. The gallery is restarted and the total count
		// updated only when at least one entry exists.
		mAdsDatas = new ArrayList<ImageAdsBean>();
		for (int i = 0; i < adsArray.size(); i++) {
			JSONObject adsData = adsArray.getJSONObject(i);
			ImageAdsBean bean = new ImageAdsBean();
			bean.setUrl(adsData.getString("file_name"));
			mAdsDatas.add(bean);
		}
		if (mAdsDatas.size() > 0) {
			String[] resource = new String[mAdsDatas.size()];
			for (int i = 0; i < mAdsDatas.size(); i++) {
				resource[i] = mAdsDatas.get(i).getUrl();
			}
			mGallery.start(mContext, resource, 4000, pointLL, R.drawable.point_blue, R.drawable.point_white);
			tv_all_index.setText(mAdsDatas.size() + "");
		}
	}
	/*
	 * (non-Javadoc)	
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ScrollView's own touch handling is never called and false is always returned. On DOWN,
		// the grandparent view is told not to intercept; on UP, interception is allowed again.
		int act = ev.getAction();
		if(act == MotionEvent.ACTION_DOWN){
			oldY = ev.getY();
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
		}else if(act == MotionEvent.ACTION_MOVE){
			float Y = ev.getY();
			// A negative Ys means the finger moved up since DOWN.
			float Ys = Y - oldY;
			int childHeight = this.getChildAt(0).getMeasuredHeight(); 
			// This equals the visible height only at the bottom. For example, with child 2000,
			// mHeight 800 and scrollY 1200, the difference is 800, so an upward drag there hands
			// the gesture back to the grandparent.
			int padding = childHeight-mLastScrollY;
			if(Ys<0 && padding == mHeight){
				getParent().getParent().requestDisallowInterceptTouchEvent(false);
			}

		}else if(act == MotionEvent.ACTION_UP){
			getParent().getParent().requestDisallowInterceptTouchEvent(false);
		}
		return false;
	}
    //在onScrollChanged方法里获取scrollY（上下滑出的隐藏高度）  
	@Override  
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {  
		// Saved for the bottom test in onTouchEvent.
		mLastScrollY = t;
		super.onScrollChanged(l, t, oldl, oldt); 
	} 

	@Override
	public void onAdItemClick(int curIndex) {
		// curIndex is not used; the full image list is always passed.
		if (mAdsDatas != null && mAdsDatas.size() > 0) {
			Intent intent = new Intent(mContext, GoodsImageActivity.class);
			Bundle bd = new Bundle();
			bd.putSerializable("imgs", (Serializable) mAdsDatas);
			intent.putExtras(bd);
			((Activity) mContext).startActivity(intent);
		}

	}

	@Override
	public void onCurrentItemCheck(int curIndex) {
		// The gallery index is 0-based, and the label shows it 1-based.
		tv_current_index.setText((curIndex + 1) + "");
	}
	/**
	 * Must be the view's visible height, since onTouchEvent compares it for exact equality.
	 */
	public void setContentHeight(int height) {
		mHeight = height;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_goods_sales:
			if(!(StringUtils.isEmpty(promotionsGoodList))){
				OrderSalesPopupWindow orderSalesPopWindow = new OrderSalesPopupWindow(mContext,mContext.getString(R.string.is_goods_sales),promotionsGoodList);
				orderSalesPopWindow.showPopupWindow(GoodsDetailActivity.rootview);
			}
			break;
		case R.id.rl_order_sales:
			// 订单促销列表页
			if(!(StringUtils.isEmpty(promotionsList))){
				Intent salesIntent = new Intent(mContext, GoodsSalesActivity.class);
				salesIntent.putExtra("promotionsList", (Serializable) promotionsList);
				mContext.startActivity(salesIntent);
			}
			break;
		// The step is leastNumber when ordering in multiples, else 1. The new value is kept only
		// if it does not exceed stock: with step 5 and stock 20, 15 becomes 20, but 20 is refused
		// with a toast.
		case R.id.tv_plus:
			String numStr = et_number.getText().toString();
			int num = 0;
			if(!(StringUtils.isEmpty(numStr))){
				num = Integer.valueOf(numStr);
			}
			int maxNum = mTotalStock;
			if(orderMultiple == 1){
				num = num + leastNumber;
			}else{
				num = num + 1;
			}
			if(num <= maxNum){
				et_number.setText(num+"");
				et_number.setSelection(et_number.length());
			}else{
				ToastUtils.shortToast(mContext, "亲！没有更多库存了");
			}
			break;
		case R.id.tv_minus:
			// An empty field counts as 0. The result never goes below leastNumber; for example,
			// with multiples of 5, 10 becomes 5, and 5 becomes 0 and is raised back to 5.
			numStr = et_number.getText().toString();
			num = 0;
			if(!(StringUtils.isEmpty(numStr))){
				num = Integer.valueOf(numStr);
			}
			if(orderMultiple == 1){
				num = num - leastNumber;
			}else{
				num = num - 1;
			}
			if(num < leastNumber){
				num = leastNumber;
			}
			et_number.setText(num+"");
			et_number.setSelection(et_number.length());
			break;
		case R.id.rl_car_model:
			// The goods id comes from the activity's static field, and isRefresh is cleared before
			// the car screen opens.
			Intent intent = new Intent(mContext, CarApplyActivity.class);
			intent.putExtra("goodsId", GoodsDetailActivity.mGoodsId);
			GoodsDetailActivity.isRefresh = false;
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * @Description: 订单销售信息
	 */
	private class OrderSalesPopupWindow extends PopupWindow{
		private View contentView;
		private TextView tvGoodsSalesClose,tvGoodsSalesTitle;
		private ListView mGoodsSalesLv;
		private RelativeLayout mRlOrderSalesLayout;
		private GoodsSalesAdapter mAdapter;
		public OrderSalesPopupWindow(Context context,String title,List<GoodsSalesItem> mDatas) {
			contentView = View.inflate(context, R.layout.popview_goods_detail_order_sales, null);
		    setContentView(contentView);
		    tvGoodsSalesClose =(TextView) contentView.findViewById(R.id.tv_goods_order_sales_finish);
		    tvGoodsSalesTitle =(TextView) contentView.findViewById(R.id.tv_goods_order_sales);
		    tvGoodsSalesTitle.setText(title);
		    mGoodsSalesLv = (ListView) contentView.findViewById(R.id.lv_goods_sales);
		    mRlOrderSalesLayout =(RelativeLayout) contentView.findViewById(R.id.rl_order_sales);
		    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		    setFocusable(true);
		    setAnimationStyle(R.style.AnimBottom);
		    setBackgroundDrawable(new ColorDrawable(0x88000000));
		    setOutsideTouchable(true);
		    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlOrderSalesLayout.getLayoutParams();
            // The list area is 7/10 of the window height, divided first, so 1925 gives 192 * 7 =
            // 1344.
            params.height = BaseUtils.getWindowHeight((Activity) mContext) / 10 * 7;
            mRlOrderSalesLayout.setLayoutParams(params);
            
            tvGoodsSalesClose.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					OrderSalesPopupWindow.this.dismiss();
				}
			});
            // The adapter is set only for a non-empty list, so an empty one leaves the list view
            // blank.
            if(!(StringUtils.isEmpty(mDatas))){
        		mAdapter = new GoodsSalesAdapter(mContext, mDatas);
        		mGoodsSalesLv.setAdapter(mAdapter);
			}
		}
		
		 private void showPopupWindow(View parent)
		{
			// Shown at the bottom centre of the given view, and only if not already showing.
			if (!this.isShowing())
			{
				this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
	}
}
