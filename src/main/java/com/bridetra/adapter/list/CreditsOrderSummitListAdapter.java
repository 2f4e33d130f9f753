/*
 * Binds one list row per store in a credits order: the store name, a nested list of that store's
 * goods with a points subtotal, and two delivery options (common and urgent) built from the
 * store's express entries. Each row keeps its selection state in view tags. The option layouts
 * hold "1" for selected and "0" for not selected, and the option text views hold the index of the
 * matching express entry. Tapping an unselected option swaps the icons and tags within that row,
 * then reports the store position and express index through OrderExpressClickListener. The
 * promotion label opens an inner popup listing the store's promotions through
 * GoodsDetailSaleListAdapter, and the popup code casts the context to Activity, so the context
 * must be an Activity.
 */
package com.bridetra.adapter.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jiapeimall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.bean.CreditsOrderCartInfo;
import com.bridetra.bean.CreditsOrderGoods;
import com.bridetra.bean.GoodsPromotionsBean;
import com.bridetra.bean.OrderExpress;
import com.bridetra.bean.PromotionsBean;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CreditsOrderSummitListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<CreditsOrderGoods> mDatas;
	private LayoutInflater inflater; 
	
	/**
	 * Anchor view passed to the promotion popup's showAtLocation; the popup is centered on this
	 * view's window rather than on the row.
	 */
	private View rootView;
	
	private String commonExpressPosition;//普通快递类型，选中的快递项
	private String jiajiExpressPosition;// 加急快递类型，选中的快递项
	
	private OrderExpressClickListener mOrderExpressClickListener;
	 
	 
	 private ImageLoader imageLoader; 
	 private DisplayImageOptions options;
	 
	 /**
	  * storePosition is the row's index in mDatas, and childPosition is the index of the chosen
	  * entry in that store's getOrderExpress list. This listener must be set before any delivery
	  * option is tapped, because both click handlers call it directly.
	  */
	 public interface OrderExpressClickListener{
		 void commonExpressClick(int storePosition,int childPosition); 
		 void jiajiExpressClick(int storePosition,int childPosition);
	 }
	 
	 public void setOrderExpressClickListener(OrderExpressClickListener orderExpressClickListener){
		 this.mOrderExpressClickListener = orderExpressClickListener;
	 }
	
	public CreditsOrderSummitListAdapter(Context context,
			List<CreditsOrderGoods> datas,View view) {
		super();
		this.mContext = context;
		this.mDatas = datas;
		this.rootView = view;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// One shared loader and one set of options serve every goods image in every row: RGB_565
		// bitmaps with image_loading as the placeholder.
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
	    	
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never reached in that case.
		return mDatas==null?0:mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			// Inflating against parent without attaching gives the row the parent's layout params,
			// and the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.item_credits_order_root_list, parent, false);
			holder.tvStoreName = (TextView) convertView.findViewById(R.id.tv_order_item_store);
			
			holder.tvPeisongCommonType = (TextView) convertView.findViewById(R.id.tv_peisong_common_type);
			holder.tvPeisongJiajiType = (TextView) convertView.findViewById(R.id.tv_peisong_jiaji_type);
			holder.tv_car_goods_store_price = (TextView) convertView.findViewById(R.id.tv_car_goods_store_price);
			holder.tv_car_goods_store_sale = (TextView) convertView.findViewById(R.id.tv_car_goods_store_sale);
			holder.tv_sale_type = (TextView) convertView.findViewById(R.id.tv_sale_type);
			
			holder.ivPeisongJiaji = (ImageView) convertView.findViewById(R.id.iv_peisong_jiaji);
			holder.ivPeisongCommon = (ImageView) convertView.findViewById(R.id.iv_peisong_common);
			
			holder.llPeisongCommon = (LinearLayout) convertView.findViewById(R.id.ll_peisong_common);;
			holder.llPeisongJiaji = (LinearLayout) convertView.findViewById(R.id.ll_peisong_jiaji);;
			
			holder.itemListLayout = (LinearLayout) convertView.findViewById(R.id.order_goods_list_layout);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvStoreName.setText(mDatas.get(position).getCompanyName());
		// The row position is stored on the label so the click handler reads the store currently
		// bound to this recycled view.
		holder.tv_sale_type.setTag(position);
		
		// getIsActivity() == 1 marks a store promotion. The promotion label and the savings text
		// "(省¥X)" appear only in that case and are hidden otherwise, so a recycled row does not
		// keep them.
		if (mDatas.get(position).getIsActivity()==1) {
			holder.tv_sale_type.setVisibility(View.VISIBLE);
			holder.tv_car_goods_store_sale.setVisibility(View.VISIBLE);
			holder.tv_car_goods_store_sale.setText("(省¥"+mDatas.get(position).getPrivilegeAmount()+")");
		}else {
			holder.tv_sale_type.setVisibility(View.GONE);
			holder.tv_car_goods_store_sale.setVisibility(View.GONE);
		}
		
		holder.tv_sale_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int brandPosition = (Integer) v.getTag();
				List<PromotionsBean> datas = mDatas.get(brandPosition).getPromotionsList();
				// The popup opens only when the store has at least one promotion; a null or empty
				// list makes the tap do nothing.
				if (datas!=null&&datas.size()>0) {
					SelectPopWindow1 selectPopWindow = new SelectPopWindow1(mContext,datas);
					selectPopWindow.showPopupWindow(rootView);
				}
			}
		});
		
		// Subtotal of points over the store's goods, computed as point × quantity per item.
		// Example: items with point 100 × 2 and point 50 × 1 give 250, shown as "小计：250积分". The
		// promotion price shown for an activity item does not enter this sum.
		int sum = 0;
		
		// A recycled row still holds the previous store's goods views, so they are removed before
		// this store's goods are added.
		holder.itemListLayout.removeAllViews();
		// getCartInfoList() must not return null, because size() is called on it directly.
		final List<CreditsOrderCartInfo> itemList = mDatas.get(position).getCartInfoList();
		int itemListSize = itemList.size();
		for (int i = 0; i < itemListSize; i++) {
			int quantity = itemList.get(i).getQuantity();
			sum = sum + itemList.get(i).getPoint()*quantity;
			
			View view = inflater.inflate(R.layout.item_credits_order_list, holder.itemListLayout, false);
			TextView tvOrderItemGoodsName = (TextView) view.findViewById(R.id.tv_order_goods_name);
			TextView tvOrderItemGoodsPrice = (TextView) view.findViewById(R.id.tv_car_goods_price); 
			TextView tvCarItemGoodsNum = (TextView) view.findViewById(R.id.tv_order_item_num);
			TextView tv_sale_title = (TextView) view.findViewById(R.id.tv_sale_title);
			TextView tv_car_goods_sale_price = (TextView) view.findViewById(R.id.tv_car_goods_sale_price);
			TextView tv_order_goods_sku = (TextView) view.findViewById(R.id.tv_order_goods_sku);
			
			// An activity item shows its original price struck through and the promotion price
			// beside it, while any other item shows only its points. The strike-through is set on
			// a freshly inflated view, so it cannot leak to other rows.
			if (itemList.get(i).getIsActivity()==1) {
				tv_sale_title.setVisibility(View.VISIBLE);
				tv_sale_title.setText(itemList.get(i).getPromotionType());
				tvOrderItemGoodsPrice.setText("¥"+itemList.get(i).getPrice());
				tvOrderItemGoodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tv_car_goods_sale_price.setText("¥"+itemList.get(i).getPromotionPrice());
				tvOrderItemGoodsPrice.setVisibility(View.VISIBLE);
			}else {
				tvOrderItemGoodsPrice.setVisibility(View.GONE);
				tv_sale_title.setVisibility(View.GONE);
				tv_car_goods_sale_price.setText(itemList.get(i).getPoint()+"积分");
			}
			ImageView ivOrderItemGoodsImg = (ImageView) view.findViewById(R.id.iv_order_img);
			tvOrderItemGoodsName.setText(itemList.get(i).getGoodsName());
			tvCarItemGoodsNum.setText("X"+itemList.get(i).getQuantity());
			String sku= itemList.get(i).getGoodsStandardName();
			// INVISIBLE rather than GONE keeps the space of the spec line, so rows with and
			// without a spec stay the same height.
			if(StringUtils.isEmpty(sku)){
				tv_order_goods_sku.setVisibility(View.INVISIBLE);
			}else{
				tv_order_goods_sku.setVisibility(View.VISIBLE);
				tv_order_goods_sku.setText(sku);
			}
			
			imageLoader.displayImage(itemList.get(i).getGoodsIamge(), ivOrderItemGoodsImg, options);
			
			holder.itemListLayout.addView(view);
			// A divider goes after every item but the last, so 3 items get 2 dividers, placed
			// after index 0 and index 1.
			if (i<itemList.size()-1&&itemList.size()!=1) {
				View line_view = inflater.inflate(R.layout.item_line, null);
				holder.itemListLayout.addView(line_view);
			}
		}
		holder.tv_car_goods_store_price.setText("小计："+sum+"积分");
		
		List<OrderExpress> expressList = mDatas.get(position).getOrderExpress();
		// A recycled row still holds the express indexes of the store bound before, so they are
		// cleared before this store's entries set them.
		holder.tvPeisongCommonType.setTag(null);
		holder.tvPeisongJiajiType.setTag(null);
		if (!StringUtils.isEmpty(expressList)) {
			for (int i = 0; i < expressList.size(); i++) {
				String distributionType = expressList.get(i).getDistributionType();
				// distributionType "0" fills the common option and "1" fills the urgent option,
				// and any other value is skipped. If two entries share a type, the later one
				// overwrites the text, tag and icon.
				if ("0".equals(distributionType)) {
					//是普通快递
					String isFree = expressList.get(i).getIsFree();
					if ("1".equals(isFree)) {
						//免费
						holder.tvPeisongCommonType.setText(mContext.getString(R.string.is_peisong_common_type)+"（包邮）");
					}else if ("0".equals(isFree)) {
						//不免费
						String expressPrice = expressList.get(i).getPrice();
						holder.tvPeisongCommonType.setText(mContext.getString(R.string.is_peisong_common_type)+"（¥"+expressPrice+"）");
					}
					// The index is stored as text, for example "2" when the common entry is third
					// in the list. The click handler parses it back with Integer.parseInt.
					holder.tvPeisongCommonType.setTag(i+"");
					// On the option layouts, tag "1" means selected and "0" means not selected. Tags
					// and icons follow the store's checked entry, so a recycled row shows this
					// store's choice (common until urgent is chosen).
					holder.llPeisongCommon.setTag(expressList.get(i).isChecked() ? "1" : "0");
					holder.ivPeisongCommon.setBackgroundResource(expressList.get(i).isChecked() ? R.drawable.circle_checked_green : R.drawable.ic_pay_normal);
				}else if ("1".equals(distributionType)) {
					//是加急快递
					String isFree = expressList.get(i).getIsFree();
					if ("1".equals(isFree)) {
						//免费
						holder.tvPeisongJiajiType.setText(mContext.getString(R.string.is_peisong_jiaji_type)+"（包邮）");
					}else if ("0".equals(isFree)) {
						//不免费
						String expressPrice = expressList.get(i).getPrice();
						holder.tvPeisongJiajiType.setText(mContext.getString(R.string.is_peisong_jiaji_type)+"（¥"+expressPrice+"）");
					}
					holder.tvPeisongJiajiType.setTag(i+"");
					holder.llPeisongJiaji.setTag(expressList.get(i).isChecked() ? "1" : "0");
					holder.ivPeisongJiaji.setBackgroundResource(expressList.get(i).isChecked() ? R.drawable.circle_checked_green : R.drawable.ic_pay_normal);
				}
			}
		}
		
		// Copy of the holder for the click handlers below to capture, since they need this row's
		// views.
		final ViewHolder tempHolder = holder; 
		
		// commonExpressPosition is one field shared by all rows, so it is set for every row as it
		// is bound, and the click handler reads the index from its own row's tag.
		if (!StringUtils.isEmpty(holder.tvPeisongCommonType.getTag())) {
			commonExpressPosition = holder.tvPeisongCommonType.getTag().toString();
		} else {
			commonExpressPosition = "";
		}
		
		// A click listener is attached only when this store has a common entry, because the
		// handler needs the index tag set above.
		if (!StringUtils.isEmpty(commonExpressPosition)) {
			holder.llPeisongCommon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a tap on an unselected option ("0") acts, so tapping the option that is
					// already selected neither changes anything nor calls back.
					String clickTag = v.getTag().toString().trim();
					if ("0".equals(clickTag)) {
						tempHolder.ivPeisongCommon.setBackgroundResource(R.drawable.circle_checked_green);
						tempHolder.ivPeisongJiaji.setBackgroundResource(R.drawable.ic_pay_normal);
						 // The tags swap together with the icons. The other option becomes "0" and
						 // so can be tapped next, which keeps exactly one option marked selected
						 // within this row.
						 v.setTag("1");
						 tempHolder.llPeisongJiaji.setTag("0");
						 
						 // position is this bind's final parameter, so the callback reports the
						 // store this view showed when the listener was attached.
						 mOrderExpressClickListener.commonExpressClick(position,Integer.parseInt(tempHolder.tvPeisongCommonType.getTag().toString()));
					}
				}
			});
		} else {
			// A store without common delivery: a recycled row drops the listener of the store before.
			holder.llPeisongCommon.setOnClickListener(null);
		}
		
		if (!StringUtils.isEmpty(holder.tvPeisongJiajiType.getTag())) {
			jiajiExpressPosition = holder.tvPeisongJiajiType.getTag().toString();
		} else {
			jiajiExpressPosition = "";
		}
		// Same flow as the common option, with the icon and tag roles reversed.
		if (!StringUtils.isEmpty(jiajiExpressPosition)) {
			holder.llPeisongJiaji.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String clickTag = v.getTag().toString().trim();
					if ("0".equals(clickTag)) {
						tempHolder.ivPeisongCommon.setBackgroundResource(R.drawable.ic_pay_normal);
						tempHolder.ivPeisongJiaji.setBackgroundResource(R.drawable.circle_checked_green);
						 v.setTag("1");
						 tempHolder.llPeisongCommon.setTag("0");
						 
						 mOrderExpressClickListener.jiajiExpressClick(position,Integer.parseInt(tempHolder.tvPeisongJiajiType.getTag().toString()));
					}
				}
			});
		} else {
			holder.llPeisongJiaji.setOnClickListener(null);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's views; the goods inside itemListLayout are rebuilt on every bind, so they
	 * are not cached here.
	 */
	static class ViewHolder{
		private TextView tvStoreName,tvPeisongJiajiType,tvPeisongCommonType,tv_car_goods_store_price,tv_car_goods_store_sale,tv_sale_type;
		private ImageView ivPeisongJiaji,ivPeisongCommon;
		private LinearLayout itemListLayout,llPeisongCommon,llPeisongJiaji;
	}
	
	 /**
	  * Popup listing one store's promotions. Each PromotionsBean is copied into a
	  * GoodsPromotionsBean with the promotion title as rule and the promotion type as title.
	  * Because GoodsDetailSaleListAdapter writes the rule into its title view, the promotion title
	  * appears in the popup's title line.
	  */
	 private class SelectPopWindow1 extends PopupWindow{

		private ListView goods_sales_list;
		private TextView tv_close_pop;

		private View contentView;
		
		 public SelectPopWindow1(Context context,List<PromotionsBean> datas) {  
			 contentView = View.inflate(context, R.layout.popup_promotion_type, null);
		        setContentView(contentView);
		        
		        goods_sales_list = (ListView) contentView.findViewById(R.id.goods_sales_list);
		        tv_close_pop = (TextView) contentView.findViewById(R.id.tv_close_pop);
		        
		        
		        if (datas!=null&&datas.size()>0) {
		        	List<GoodsPromotionsBean> list = new ArrayList<>();
		        	for (int i = 0; i < datas.size(); i++) {
		        		GoodsPromotionsBean bean = new GoodsPromotionsBean();
		        		bean.setRule(datas.get(i).getPromotionTitle());
		        		bean.setTitle(datas.get(i).getPromotionType());
		        		list.add(bean);
					}
		        	if (!StringUtils.isEmpty(list)) {
		        		GoodsDetailSaleListAdapter adapter = new GoodsDetailSaleListAdapter(mContext, list);
						goods_sales_list.setAdapter(adapter);
					}
				}
		        
		        tv_close_pop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SelectPopWindow1.this.dismiss();
					}
				});
		        
		        setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						 Utils.backgroundAlpha((Activity) mContext, 1f);
					}
				});
		        
		        // The host Activity is dimmed here, when the popup is built, and the dismiss
		        // listener above sets its alpha back to 1.
		        initPopopWindow(SelectPopWindow1.this,true);
		 }
		  private void showPopupWindow(View parent) {
			  // Shows the popup only if it is not already showing, centered with no offset.
			  if (!this.isShowing()) {
				int [] location = new int[2];
				parent.getLocationInWindow(location);
				this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		    } 
		  }
	 }
	 
	 /**
	  * Sets a fixed height of 260 dp with a width that wraps the content. The background is
	  * translucent black (alpha 0x88), and the popup is focusable and touchable outside, so a tap
	  * outside it dismisses it. The Activity is dimmed to alpha 0.5.
	  */
	 private void initPopopWindow(PopupWindow pWindow,boolean isAddAnim) {
	        BaseUtils.getWindowWidth((Activity) mContext); 
	        BaseUtils.getWindowHeight((Activity) mContext);
	        
	        pWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	        pWindow.setHeight(BaseUtils.dp2px(mContext, 260));
	        ColorDrawable dw = new ColorDrawable(0x88000000);
	        Utils.backgroundAlpha((Activity) mContext, 0.5f);
	        pWindow.setBackgroundDrawable(dw);
	        pWindow.setFocusable(true);	// 获取焦点
	        pWindow.setOutsideTouchable(true);
	        pWindow.update();
	    }
}
