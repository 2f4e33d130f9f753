/*
 * Runs the order confirmation screen: it loads the order preview (from the launching intent's
 * "data" extra or from the ORDER_SHOW request), fills in the address, goods, payment options and
 * delivery choices, and keeps the total shown up to date as the user picks delivery, coupons and
 * credit. Per-seller state lives in parallel structures indexed by the seller's list position
 * (mDatas, mCreditAmountList, mFeePriceMap, mCouponPriceMap) or keyed by seller id (expressMap,
 * couponsMap). orderSumbit turns that state into JSON-array strings and posts ORDER_CREATE.
 * OrderCreateCallBack then opens the success screen or the pay screen.
 */
package com.bridetra.activity.order;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.CouponActivity;
import com.bridetra.activity.address.AddressManagerActivity;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.pay.PaySuccessActivity;
import com.bridetra.adapter.list.OrderSummitListAdapter;
import com.bridetra.bean.CouponsListBean;
import com.bridetra.bean.GoodsPromotionsBean;
import com.bridetra.bean.GoodsSalesItem;
import com.bridetra.bean.OrderCartInfo;
import com.bridetra.bean.OrderDetailPromotionGifts;
import com.bridetra.bean.OrderExpress;
import com.bridetra.bean.OrderGoods;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.Utility;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.BounceScrollView;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.NonScrollListView;
import com.bridetra.view.Titlebar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives delivery, coupon and credit events from OrderSummitListAdapter through
 * OrderExpressClickListener, and clicks on its own views through View.OnClickListener.
 */
public class OrderSubmitActivity extends BaseActivity implements
		View.OnClickListener, OrderSummitListAdapter.OrderExpressClickListener {
	private Titlebar mTitlebar;
	private NonScrollListView mListView;
	private OrderSummitListAdapter mAdapter;
	private List<OrderGoods> mDatas;
	private RelativeLayout rl_order_submit;
	private RelativeLayout rl_address_layout;
	private RelativeLayout rl_address_default;
	private RelativeLayout rl_arrow_right;
	private TextView mTvOrderDiscount;
	private TextView tv_addr_person_name;
	private TextView tv_addr_person_phone;
	private TextView tv_address_area;
	private TextView tv_address_detail;
	private TextView tv_address_null;
	private TextView tv_pay_sums;
	private Button btn_order_pay;
	private LinearLayout mLlPayType;
	private EditText leave_message;
	private String addressId = "";
	private String pcdName;
	private String address;
	private String recipient;
	private String recipientMobile;
	private RelativeLayout rl_alipay_pay;
	private RelativeLayout rl_weixin_pay;
	private RelativeLayout rl_offline_pay;
	private ImageView iv_alipay_pay_select;
	private ImageView iv_weixin_pay_select;
	private ImageView iv_offline_pay_select;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private FinishActivityReceiver mFinishActivityReceiver;
	
	private BounceScrollView mBounceScrollView;
	private RelativeLayout rlSumbitLayout;
	
	/**
	 * Closes this screen when the "com.bridetra.ordersubmitfinish" broadcast arrives, so other
	 * screens can close it after an order is placed.
	 */
	class FinishActivityReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The isFinishing check avoids calling finish a second time on a screen that is
			// already closing.
			if(!isFinishing()){
				finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_submit);
		mHttp = new MyHttpUtils(this);
		initView();
		// Read before the order data so that the buy-now branch below knows which extras to copy.
		isBuyNow = getIntent().getBooleanExtra("buyNow", false);
		mFinishActivityReceiver = new FinishActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bridetra.ordersubmitfinish");
		registerReceiver(mFinishActivityReceiver, filter);
		// When the launcher passes the preview JSON in "data", no network request is made and the
		// JSON is parsed straight away.
		mOrderData = getIntent().getStringExtra("data");
		mSellerId = getIntent().getStringExtra("sellerId");
		mBounceScrollView.setVisibility(View.VISIBLE);
		rlSumbitLayout.setVisibility(View.VISIBLE);
		// Index 0 holds the base amount that calculatePaySum starts from. It must be a parseable
		// number before any recalculation runs.
		priceArray[0] = "0.00";
		priceArray[1] = "0.00";
		priceArray[2] = "0.00";
		// In both branches displayOrderInfo parses the same JSON. The buy-now branch also keeps
		// goodsId, quantity and goodsStandards, which orderSumbit sends only when isBuyNow is
		// true.
		if(!StringUtils.isEmpty(mOrderData)){
			if (isBuyNow) {
				mGoodsId = getIntent().getStringExtra("goodsId");
				mSellerId = getIntent().getStringExtra("sellerId");
				mQuantity = getIntent().getStringExtra("quantity");
				goodsStandards = getIntent().getStringExtra("goodsStandards");
				displayOrderInfo(mOrderData);
			} else {
				displayOrderInfo(mOrderData);
			}
		}else{
			getOrderInfo();
		}
	}
	
	private void initView(){
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("确认订单");
		mListView = (NonScrollListView) findViewById(R.id.lv_order);
		rl_order_submit = (RelativeLayout) findViewById(R.id.rl_order_submit);
		rl_address_layout = (RelativeLayout) findViewById(R.id.rl_address_layout);
		rl_address_default = (RelativeLayout) findViewById(R.id.rl_address_default);
		rl_arrow_right = (RelativeLayout) findViewById(R.id.rl_arrow_right);
		mBounceScrollView = (BounceScrollView) findViewById(R.id.bs_view);
		rlSumbitLayout = (RelativeLayout) findViewById(R.id.rl_sumbit);
		mTvOrderDiscount = (TextView) findViewById(R.id.tv_order_discount);
		tv_addr_person_name = (TextView) findViewById(R.id.tv_addr_person_name);
		tv_addr_person_phone = (TextView) findViewById(R.id.tv_addr_person_phone);
		tv_address_area = (TextView) findViewById(R.id.tv_address_area);
		tv_address_detail = (TextView) findViewById(R.id.tv_address_detail);
		tv_address_null = (TextView) findViewById(R.id.tv_address_null);
		leave_message = (EditText) findViewById(R.id.leave_message);
		tv_pay_sums = (TextView) findViewById(R.id.tv_pay_sums);
		btn_order_pay = (Button) findViewById(R.id.btn_order_pay);
		mLlPayType = (LinearLayout) findViewById(R.id.ll_pay_type);
		// The message box is wired to onClick so that a tap can make it focusable again.
		leave_message.setOnClickListener(this);
		rl_address_layout.setOnClickListener(this);
		rl_arrow_right.setOnClickListener(this);
		btn_order_pay.setOnClickListener(this);
		tv_address_null.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mFinishActivityReceiver);
	}

	/**
	 * mDatas is reset before the request so it is never null while the response is awaited.
	 */
	private void getOrderInfo() {
		mDatas = new ArrayList<OrderGoods>();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
		mHttp.doPost(URLConstants.ORDER_SHOW, params, new OrderInfoHandlerCallBack());
	}
	
	/**
	 * Hides the content while ORDER_SHOW loads and shows it again only on a status of 1 with
	 * usable data.
	 */
	class OrderInfoHandlerCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			mBounceScrollView.setVisibility(View.GONE);
			rlSumbitLayout.setVisibility(View.GONE);
			mLoadingDailog = CustomDialog.createDialog(OrderSubmitActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The loading dialog is dismissed first so that it closes on every branch, including
			// errors.
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
			String result = responseInfo.result;
			JSONObject resultObj = JSON.parseObject(result);
			int status = resultObj.getIntValue("status");
			String msg = resultObj.getString("msg");
			// A status of 1 with an empty "data" still shows the content but puts up an error
			// toast instead of parsing.
			if (status == 1) {
				mBounceScrollView.setVisibility(View.VISIBLE);
				rlSumbitLayout.setVisibility(View.VISIBLE);
				String data = resultObj.getString("data");
				if(!StringUtils.isEmpty(data)){
					displayOrderInfo(data);
				}else{
					Utils.toast(OrderSubmitActivity.this, "订单有误");
				}
			}  else if(status == 42170 || status == 42171 || status == 42172 || status == 42173){
				LoginUtils.loginAgain(OrderSubmitActivity.this, true);
			}else{
				Utils.toast(OrderSubmitActivity.this, msg);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
		}
	}

	/**
	 * These four are filled only for a buy-now order and are sent with ORDER_CREATE as goodsId,
	 * quantity and goodsStandardId.
	 */
	private String mGoodsId = "";
	private String mSellerId = "";
	private String mQuantity = "";
	private String goodsStandards = "";
	private boolean isBuyNow = false;
	private String mOrderData = "";
	/**
	 * Set from the coupon result: the seller id and coupon id as ints, and the amount as the raw
	 * string, which falls back to "0.00" when empty.
	 */
	private int mCouponAgentId;
	private int mCouponId;
	private String mCouponAmount;
	
	/**
	 * Parses the preview JSON. It builds the pay-type rows from "gateways", shows the rounded
	 * "total.pay_price" and stores it as the base amount, and shows the default address. It then
	 * hands "cartGoods" to parseCartGoods. Nothing past the gateways is shown when "cartGoods" is
	 * empty.
	 */
	private void displayOrderInfo(String data) {
		// A new credit list is created on each parse, and parseCartGoods appends one entry per
		// seller to it in list order.
		mCreditAmountList = new ArrayList<String>();
		JSONObject dataObj = JSONObject.parseObject(data);
		JSONArray cartGoodsArray = dataObj.getJSONArray("cartGoods");
		String payTypeData = dataObj.getString("gateways");
		if(!StringUtils.isEmpty(payTypeData)){
			showPayType(dataObj.getString("gateways"));
		}
		if(!StringUtils.isEmpty(cartGoodsArray)){
			String totalPrice = dataObj.getJSONObject("total").getString("pay_price");
			if (!StringUtils.isEmpty(totalPrice)) {
				// The value is rounded half-up to two decimals for display. For example, "128.5"
				// becomes "128.50", and the same string becomes priceArray[0].
				float paySum = Float.parseFloat(totalPrice);
				BigDecimal bg = new BigDecimal(paySum);
				String paySumStr = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
				tv_pay_sums.setText("¥" + paySumStr);
				priceArray[0] = paySumStr;
			} else {
				tv_pay_sums.setText("¥0.00");
				priceArray[0] = "0.00";
			}
			// An empty "userAddresses" shows the no-address prompt, and addressId stays as it was
			// ("" on first load), which blocks submitting until an address is chosen.
			String userAddressesStr = dataObj.getString("userAddresses");
			if(StringUtils.isEmpty(userAddressesStr)){
				tv_address_null.setVisibility(View.VISIBLE);
				rl_address_default.setVisibility(View.GONE);
			}else{
				// addressId is the only address field sent to the server. The other fields are for
				// display only.
				JSONObject addressObj = dataObj.getJSONObject("userAddresses");
				if(!StringUtils.isEmpty(addressObj)){
					tv_address_null.setVisibility(View.GONE);
					rl_address_default.setVisibility(View.VISIBLE);
					addressId = addressObj.getString("addressId");
					pcdName = addressObj.getString("pcdName");
					address = addressObj.getString("address");
					recipient = addressObj.getString("recipient");
					recipientMobile = addressObj.getString("recipientMobile");
					tv_address_area.setText(pcdName);
					tv_address_detail.setText(address);
					tv_addr_person_name.setText(recipient);
					tv_addr_person_phone.setText(recipientMobile);
				}
			}
			// Called last so that the fee and coupon maps it fills are added on top of the base
			// amount already stored in priceArray[0].
			parseCartGoods(cartGoodsArray);
		}
	}
	
	/**
	 * Each seller id starts mapped to "" and gets the expressId of its default or chosen delivery
	 * method. orderSumbit sends one entry per key.
	 */
	private Map<String, String> expressMap;//key是商家,value是配送方式
	/**
	 * Rebuilt by orderSumbit from expressMap each time an order is submitted.
	 */
	private String disrtribution = "";

	/**
	 * Turns each "cartGoods" entry into one OrderGoods in mDatas at index i. The same i is used as
	 * the key in mFeePriceMap and mCouponPriceMap and as the index in mCreditAmountList, so every
	 * one of these structures must stay in the same order as mDatas.
	 */
	public void parseCartGoods(JSONArray cartGoodsArray) {
		// expressMap and mDatas are rebuilt on every parse. mFeePriceMap and mCouponPriceMap are
		// not recreated; only keys 0 to n-1 are overwritten below.
		expressMap = new HashMap<String, String>();
		disrtribution = "";
		mDatas = new ArrayList<OrderGoods>();
		for(int i = 0; i < cartGoodsArray.size(); i++){
			JSONObject cartGoodObj = cartGoodsArray.getJSONObject(i);
			JSONObject agentInfoObj = cartGoodObj.getJSONObject("agentInfo");
			OrderGoods orderGoods = new OrderGoods();
			orderGoods.setSellerCode(agentInfoObj.getString("sellerCode"));
			orderGoods.setCellphone(agentInfoObj.getString("cellphone"));
			orderGoods.setTruename(agentInfoObj.getString("truename"));
			orderGoods.setCompanyName(agentInfoObj.getString("companyName"));
			orderGoods.setEmail(agentInfoObj.getString("email"));
			String sellerId = agentInfoObj.getString("sellerId");
			// Only the first seller's "discount" sets the shared discount label, and the label is
			// left as it was when that key is absent.
			if(i == 0){
				if(agentInfoObj.containsKey("discount")){
					String discountStr = agentInfoObj.getString("discount");
					if(StringUtils.isEmpty(discountStr)){
						mTvOrderDiscount.setVisibility(View.GONE);
					}else{
						mTvOrderDiscount.setVisibility(View.VISIBLE);
						mTvOrderDiscount.setText(discountStr);
					}
				}
			}
			orderGoods.setSellerId(sellerId);
			// Every seller starts with no credit in use. onCreditTbChange and
			// onCreditEditTextClick later replace the entry at the same index.
			mCreditAmountList.add(i, "0.0");
			orderGoods.setTotal_pay_price(cartGoodObj.getString("total_pay_price") + "");
			orderGoods.setTotalPayPriceTemp(cartGoodObj.getString("total_pay_price") + "");
			orderGoods.setPrivilegeAmount(cartGoodObj.getString("privilegeAmount") + "");
			orderGoods.setIsActivity(cartGoodObj.getIntValue("isActivity"));
			// Promotions are read only when isActivity is 1, so sellers without one keep whatever
			// promotions list OrderGoods has by default.
			if(cartGoodObj.getIntValue("isActivity") == 1){
				//promotions
				String promotions = cartGoodObj.getString("promotions");
				List<GoodsPromotionsBean> goodsPromotionsList = new ArrayList<GoodsPromotionsBean>();
				if(!StringUtils.isJsonEmpty(promotions)){
					JSONArray promotionsArray = cartGoodObj.getJSONArray("promotions");
					for(int k = 0; k < promotionsArray.size(); k++){
						 GoodsSalesItem goodsSalesItem= new GoodsSalesItem();
						goodsSalesItem.setStoreName("");
						JSONObject promotionsObj = promotionsArray.getJSONObject(k);
						GoodsPromotionsBean saleBean = new GoodsPromotionsBean();
						String title = promotionsObj.getString("promotionTitle") + "";
						String rule = promotionsObj.getString("promotionType") + "";
						String begindate = promotionsObj.getString("beginDate") + "";
						String enddate = promotionsObj.getString("endDate") + "";
						//promotionGifts
						if(promotionsObj.containsKey("promotionGifts")){
							String promotionGiftsString = promotionsObj.getString("promotionGifts");
							if(!StringUtils.isJsonEmpty(promotionGiftsString)){
								List<OrderDetailPromotionGifts> giftList = JSON.parseArray(promotionGiftsString, OrderDetailPromotionGifts.class);
								if(!StringUtils.isEmpty(giftList)){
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
				}
				orderGoods.setPromotionsList(goodsPromotionsList);
			}
			
			// The placeholder "" means a seller with no default delivery method is still sent,
			// with an empty expressId.
			if (!StringUtils.isEmpty(sellerId)) {
				expressMap.put(sellerId, "");
			}
			//商家优惠券
			String couponsAgentStr = cartGoodObj.getString("couponsAgent");
			// Each position starts with a zero coupon amount so that calculatePaySum can add up
			// all positions without missing keys.
			mCouponPriceMap.put(i + "", "0.00");
			if(!StringUtils.isJsonEmpty(couponsAgentStr)){
				JSONArray couponsAgent = cartGoodObj.getJSONArray("couponsAgent");
				if(!StringUtils.isEmpty(couponsAgent)){
					List<CouponsListBean> tempCouponsList = JSON.parseArray(couponsAgentStr, CouponsListBean.class);
					if(!StringUtils.isEmpty(tempCouponsList)){
						orderGoods.setCouponsList(tempCouponsList);
					}
				}
			}
			// Each cart line becomes an OrderCartInfo. The credit toggle for the seller starts
			// off, matching the "0.0" entry added to mCreditAmountList above.
			JSONArray cartsArray = cartGoodObj.getJSONArray("carts");
			if(!StringUtils.isEmpty(cartsArray)){
				List<OrderCartInfo> cartList = new ArrayList<OrderCartInfo>();
				for(int j = 0; j < cartsArray.size(); j++){
					OrderCartInfo itemBean = new OrderCartInfo();
					JSONObject itemObj = cartsArray.getJSONObject(j);
					itemBean.setCartId(itemObj.getString("cartId"));
					itemBean.setSellerId(itemObj.getString("sellerId"));
					itemBean.setGoodsId(itemObj.getString("goodsId"));
					itemBean.setGoodsCode(itemObj.getString("goodsCode"));
					itemBean.setGoodsName(itemObj.getString("goodsName"));
					itemBean.setPrice(itemObj.getString("price"));
					itemBean.setQuantity(itemObj.getIntValue("quantity"));
					itemBean.setGoodsIamge(itemObj.getString("goodsIamge"));
					itemBean.setGoodsStandardId(itemObj.getString("goodsStandardId"));
					itemBean.setGoodsStandardName(itemObj.getString("goodsStandardName"));
					itemBean.setIsCheck(itemObj.getIntValue("isCheck"));
					itemBean.setIsActivity(itemObj.getIntValue("isActivity"));
					itemBean.setPromotionType(itemObj.getString("promotionType"));
					itemBean.setPromotionPrice(itemObj.getString("promotionPrice"));
					//promotionGifts
					String promotionGiftsString = itemObj.getString("promotionGifts");
					if(!StringUtils.isJsonEmpty(promotionGiftsString)){
						List<OrderDetailPromotionGifts> promotionGiftsList = JSON.parseArray(promotionGiftsString, OrderDetailPromotionGifts.class);
						if(!StringUtils.isEmpty(promotionGiftsList)){
							itemBean.setPromotionGifts(promotionGiftsList);
						}
					}
					
					cartList.add(itemBean);
				}
				orderGoods.setCartInfoList(cartList);
				orderGoods.setCheck(false);
			}
			JSONObject extraDataObj = cartGoodObj.getJSONObject("extraData");
			// The fee defaults to "0.00" and is replaced only when a delivery method with
			// distributionType "0" exists in extraData.
			mFeePriceMap.put(i + "", "0.00");
			if(!StringUtils.isEmpty(extraDataObj)){
				// balanceCredit is the ceiling that expressChange, onCreditTbChange and the credit
				// dialog all clamp the credit amount to.
				double balanceCredit = extraDataObj.getDoubleValue("balanceCredit");
				orderGoods.setBalanceCredit(balanceCredit);
				JSONArray expressArray = extraDataObj.getJSONArray("express");
				if(!StringUtils.isEmpty(expressArray)){
					List<OrderExpress> expressList = new ArrayList<OrderExpress>();
					for(int j = 0; j < expressArray.size(); j++){
						OrderExpress expressBean = new OrderExpress();
						JSONObject expressObj = expressArray.getJSONObject(j);
						expressBean.setAgentId(expressObj.getString("agentId"));
						expressBean.setDistributionType(expressObj.getString("distributionType"));
						expressBean.setExpressId(expressObj.getString("expressId"));
						expressBean.setIsFree(expressObj.getString("isFree"));
						expressBean.setPrice(expressObj.getString("price"));
						expressBean.setChecked(false);
						//默认选中 distributionType 为 0 的配送方式
						if("0".equals(expressObj.getString("distributionType"))){
							expressBean.setChecked(true);
							String priceStr = expressObj.getString("price");
							if(!StringUtils.isEmpty(priceStr)){
								// The default method's price is stored under this seller's
								// position, and the total is recalculated at once so the display
								// includes it.
								mFeePriceMap.put(i + "", priceStr);
							}else{
								mFeePriceMap.put(i + "", "0.00");
							}
							calculatePaySum();
							// Keyed by the express entry's agentId rather than the seller id read
							// above. When the two are equal, this replaces the "" placeholder.
							expressMap.put(expressObj.getString("agentId"), expressObj.getString("expressId"));
						}
						expressList.add(expressBean);
					}
					orderGoods.setOrderExpress(expressList);
				}
			}
			mDatas.add(orderGoods);
			
			// The adapter is rebuilt and the list re-measured, because NonScrollListView inside
			// the scroll view depends on the height that Utility computes from its children.
			mAdapter = new OrderSummitListAdapter(this, mDatas, rl_order_submit);
			mAdapter.setOrderExpressClickListener(this);
			mListView.setAdapter(mAdapter);
			Utility.setListViewHeightBasedOnChildren2(mListView);
		}
	}
	
	/**
	 * Request codes that onActivityResult uses to tell address results from coupon results.
	 */
	private final int SELECT_COUPON_BACK = 2;
	private final int SELECT_ADDRESS_BACK = 1;
	private CustomDialog mLoadingDailog = null;
	/**
	 * "" until a gateway row is shown or tapped. It then holds "alipay", "wxpay" or "offlinepay",
	 * and orderSumbit and OrderCreateCallBack branch on these values.
	 */
	private String mPayType = "";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_address_layout:
		case R.id.tv_address_null:
		case R.id.rl_arrow_right:
			selectAddress();
			break;
		case R.id.rl_alipay_pay:
			alipayPay();
			break;
		case R.id.rl_weixin_pay:
			weixinPay();
			break;
		case R.id.rl_offline_pay:
			offlinePay();
			break;
		// Makes the message box focusable again and requests focus so the keyboard can open on a
		// tap.
		case R.id.leave_message:
			leave_message.setFocusable(true);
			leave_message.setFocusableInTouchMode(true);
			leave_message.requestFocus();
			leave_message.findFocus();
			break;
		case R.id.btn_order_pay:
			orderSumbit();
			break;
		default:
			break;
		}
	}

	/**
	 * Each pay-type method sets mPayType, clears every selection mark and then marks its own row,
	 * so only one row shows as selected.
	 */
	private void weixinPay() {
		mPayType = "wxpay";
		resetPayTypeSelect();
		iv_weixin_pay_select.setBackgroundResource(R.drawable.circle_checked_green);
	}

	private void alipayPay() {
		mPayType = "alipay";
		resetPayTypeSelect();
		iv_alipay_pay_select.setBackgroundResource(R.drawable.circle_checked_green);
	}
	
	private void offlinePay() {
		mPayType = "offlinepay";
		resetPayTypeSelect();
		iv_offline_pay_select.setBackgroundResource(R.drawable.circle_checked_green);
	}

	/**
	 * The null checks are needed because an icon field stays null when showPayType never inflated
	 * that gateway's row.
	 */
	private void resetPayTypeSelect() {
		if (iv_alipay_pay_select != null && iv_alipay_pay_select.getVisibility() == View.VISIBLE) {
			iv_alipay_pay_select.setBackgroundResource(R.drawable.ic_pay_normal);
		}
		if (iv_weixin_pay_select != null && iv_weixin_pay_select.getVisibility() == View.VISIBLE) {
			iv_weixin_pay_select.setBackgroundResource(R.drawable.ic_pay_normal);
		}
		if (iv_offline_pay_select != null && iv_offline_pay_select.getVisibility() == View.VISIBLE) {
			iv_offline_pay_select.setBackgroundResource(R.drawable.ic_pay_normal);
		}
	}

	/**
	 * Builds three hand-made JSON-array strings and posts ORDER_CREATE: delivery per seller,
	 * credit per seller by position, and coupons per seller when one was picked. Nothing is sent
	 * while addressId is empty.
	 */
	private void orderSumbit() {
		if(!StringUtils.isEmpty(addressId)){
			// Each entry is appended with a trailing comma, and the last comma is cut off below.
			// For example, one seller "7" with express "3" gives
			// [{"sellerId":"7","expressId":"3"}].
			Iterator<Map.Entry<String, String>> iterator = expressMap.entrySet().iterator();
			disrtribution = "[";
			while(iterator.hasNext()){
				Map.Entry<String, String> entry = iterator.next();
				String sellerId = entry.getKey();
				String expressId = entry.getValue();
				disrtribution += "{\"sellerId\":\"" + sellerId + "\"" + ",\"expressId\":" + "\"" + expressId + "\"" + "},";
			}
			disrtribution = disrtribution.substring(0, disrtribution.length() - 1);
			disrtribution += "]";
			// The entry at index i is paired with the seller id of mDatas at index i, which relies
			// on both lists being built in the same order by parseCartGoods.
			if(!StringUtils.isEmpty(mCreditAmountList)){
				userCredit = "[";
				for(int i = 0; i < mCreditAmountList.size(); i++){
					String sellerId = mDatas.get(i).getSellerId();
					String creditAmount = mCreditAmountList.get(i);
					userCredit += "{\"sellerId\":\"" + sellerId + "\"" + ",\"creditAmount\":" + "\"" + creditAmount + "\"" + "},";
				}
				userCredit = userCredit.substring(0, userCredit.length() - 1);
				userCredit += "]";
			}
			// mIsSelectCoupon becomes true only after a coupon result arrives, so "coupons" is
			// left out until the user has picked at least one.
			if(mIsSelectCoupon){
				Iterator<Map.Entry<String, String>> couponIterator = couponsMap.entrySet().iterator();
				couponsDisrtribution = "[";
				while(couponIterator.hasNext()){
					Map.Entry<String, String> entry = couponIterator.next();
					String sellerId = entry.getKey();
					String couponId = entry.getValue();
					couponsDisrtribution += "{\"sellerId\":\"" + sellerId + "\"" + ",\"couponId\":" + "\"" + couponId + "\"" + "},";
				}
				couponsDisrtribution = couponsDisrtribution.substring(0, couponsDisrtribution.length() - 1);
				couponsDisrtribution += "]";
			}
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
			// mSellerId comes from the launching intent and is sent only when present.
			if(!StringUtils.isEmpty(mSellerId)){
				params.addBodyParameter("sellerId", mSellerId);
			}
			params.addBodyParameter("addressId", addressId);
			params.addBodyParameter("distribution", disrtribution);
			if(!StringUtils.isEmpty(userCredit)){
				params.addBodyParameter("useCredit", userCredit);
			}
			if(mIsSelectCoupon){
				params.addBodyParameter("coupons", couponsDisrtribution);
			}
			params.addBodyParameter("remark", leave_message.getText().toString().trim());
			// Offline payment is flagged with offline=1 instead of a payType. Alipay maps to
			// payType 1 and wxpay to payType 5.
			if("offlinepay".equals(mPayType)){
				params.addBodyParameter("offline", "1");
			}
			if ("alipay".equals(mPayType)) {
				params.addBodyParameter("payType", "1");
			} else if ("wxpay".equals(mPayType)) {
				params.addBodyParameter("payType", "5");
			}
			// In buy-now mode the goods are identified directly, not through the cart lines.
			if (isBuyNow) {
				params.addBodyParameter("goodsId", mGoodsId);
				params.addBodyParameter("quantity", mQuantity);
				if(!StringUtils.isEmpty(goodsStandards)){
					params.addBodyParameter("goodsStandardId", goodsStandards);
				}
			} 
			mHttp.doPost(URLConstants.ORDER_CREATE, params, new OrderCreateCallBack());
		}else{
			Utils.toast(this, "请选择收获地址");
		}
	}
	
	/**
	 * Handles the ORDER_CREATE response and picks the next screen from mPayType and the returned
	 * payPrice.
	 */
	class OrderCreateCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(OrderSubmitActivity.this, true, "提交中...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try{
				if(mLoadingDailog != null){
					mLoadingDailog.dismiss();
				}
				JSONObject resultObj = JSON.parseObject(responseInfo.result);
				int status = resultObj.getIntValue("status");
				// A missing transactionId or payPrice becomes "", and an empty payPrice is treated
				// as 0.
				if (status == 1) {
					JSONObject dataObj = resultObj.getJSONObject("data");
					if(!StringUtils.isEmpty(dataObj)){
						String transactionId = dataObj.getString("transactionId");
						String payPrice = dataObj.getString("payPrice");
						String price = dataObj.getString("price");
						if(StringUtils.isEmpty(transactionId)){
							transactionId = "";
						}
						if(StringUtils.isEmpty(payPrice)){
							payPrice = "";
						}
						float payPriceTemp = 0;
						if(!StringUtils.isEmpty(payPrice)){
							payPriceTemp= Float.parseFloat(payPrice);
						}
						Bundle bundle = new Bundle();
						// The order of checks matters. Offline payment always goes to the success
						// screen, and so does any other type whose amount is 0 or less, for
						// example when coupons and credit cover the whole price. Only a positive
						// amount reaches the alipay or wxpay pay screen.
						if ("offlinepay".equals(mPayType)) {
							Intent intent = new Intent(OrderSubmitActivity.this, PaySuccessActivity.class);
							intent.putExtra("order_sn", transactionId);
							intent.putExtra("fromMyOrder", false);
							intent.putExtra("payType", "offlinepay");
							startActivity(intent);
						} else if(payPriceTemp <= 0){
							Intent intent = new Intent(OrderSubmitActivity.this, PaySuccessActivity.class);
							intent.putExtra("order_sn", transactionId);
							intent.putExtra("fromMyOrder", false);
							intent.putExtra("payType", mPayType);
							startActivity(intent);
						}else if ("alipay".equals(mPayType)) {
							Intent intent = new Intent(OrderSubmitActivity.this, OrderPayActivity.class);
							bundle.putString("payType",mPayType);
							bundle.putString("paySn", transactionId);
							bundle.putString("payAmount", payPrice);
							bundle.putString("price", price);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if ("wxpay".equals(mPayType)) {
							Intent intent = new Intent(OrderSubmitActivity.this, OrderPayActivity.class);
							bundle.putString("payType",mPayType);
							bundle.putString("paySn", transactionId);
							bundle.putString("payAmount", payPrice);
							bundle.putString("price", price);
							// Only the wxpay route passes the app id, merchant id and notify URL
							// that showPayType read from the "wxpay" gateway.
							bundle.putString("wxAppId", mWxAppId);
							bundle.putString("wxMchId", mWxMchId);
							bundle.putString("wxNotifyUrl", mWxNotifyUrl);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}  else if(status == 42170 || status == 42171 || status == 42172 || status == 42173){
					LoginUtils.loginAgain(OrderSubmitActivity.this, true);
				}else{
					ToastUtils.shortToast(OrderSubmitActivity.this, resultObj.getString("msg") + "");
				}
			}catch (Exception e) {
				
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if(mLoadingDailog != null){
				mLoadingDailog.dismiss();
			}
		}
	}

	/**
	 * 选择地址
	 */
	public void selectAddress() {
		// Opens the address list in selection mode. The chosen address comes back through
		// onActivityResult under SELECT_ADDRESS_BACK.
		Intent intent = new Intent(OrderSubmitActivity.this, AddressManagerActivity.class);
		intent.putExtra("isSelectAddress", true);
		startActivityForResult(intent, SELECT_ADDRESS_BACK);

	}

	/**
	 * One credit amount string per seller position, filled by parseCartGoods and summed by
	 * calculatePaySum.
	 */
	private List<String> mCreditAmountList;
	/**
	 * Seller id to coupon id, created on the first coupon result and kept across later results.
	 */
	private Map<String, String> couponsMap;
	private boolean mIsSelectCoupon;
	private TextView mTvCoupons;
	/**
	 * The seller position set by onCouponsSelect before the coupon screen opens. The coupon result
	 * is stored under this position.
	 */
	private int mTempCouponsPosition;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the earlier address and coupon state stays as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_ADDRESS_BACK: // 地址
				if (data != null) {
					tv_address_null.setVisibility(View.GONE);
					rl_address_default.setVisibility(View.VISIBLE);
					// The address views are filled from the returned extras, and addressId is
					// replaced, so the next submit uses the new address.
					addressId = data.getStringExtra("addressId");
					String addressName = data.getStringExtra("addressName");
					String addressPhone = data.getStringExtra("addressPhone");
					String addressArea = data.getStringExtra("addressArea");
					String addressDetail = data.getStringExtra("addressDetail");
					tv_addr_person_name.setText(addressName);
					tv_addr_person_phone.setText(addressPhone);
					tv_address_area.setText(addressArea);
					tv_address_detail.setText(addressDetail);
				}
				break;
			// 红包返回
			case SELECT_COUPON_BACK:
				if(data != null){
					mIsSelectCoupon = true;
					couponsDisrtribution = "";
					// 每个商家一张优惠券：保留其他商家已选的
					if(couponsMap == null){
						couponsMap = new HashMap<String, String>();
					}
					// The amount is read from the "couponAount" extra exactly as spelled. A second
					// coupon for the same agentId replaces the first one in couponsMap.
					mCouponAgentId = data.getIntExtra("agentId", 0);
					mCouponId = data.getIntExtra("couponId", 0);
					mCouponAmount = data.getStringExtra("couponAount");
					couponsMap.put(mCouponAgentId + "", mCouponId + "");
					if(StringUtils.isEmpty(mCouponAmount)){
						mCouponAmount = "0.00";
					}
					// This needs onCouponsSelect to have run first so that mTempCouponsPosition
					// and mTvCoupons point at the seller that opened the coupon screen.
					mCouponPriceMap.put(mTempCouponsPosition + "", mCouponAmount);
					if(mTvCoupons != null){
						mTvCoupons.setText("- ¥" + mCouponAmount);
					}
					calculatePaySum();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shown total = base amount + all fees − all coupon amounts − all credit amounts. For example,
	 * base "100.00", fees 10.00 and 5.00, coupon 20.00 and credit 30.0 give 65, shown as "¥65.00".
	 * Any result of 0 or less shows "¥0.00".
	 */
	private void calculatePaySum() {
		String paySumsStr = priceArray[0];
		float payShipping = 0;
		float payCoupon = 0;
		float payCredit = 0;
		// Empty values count as 0. A non-numeric value throws, and the outer catch below then
		// leaves the display unchanged.
		Iterator<Map.Entry<String, String>> feeIterator = mFeePriceMap.entrySet().iterator();
		while (feeIterator.hasNext()) {
			Map.Entry<String, String> entry = feeIterator.next();
			String value = entry.getValue();
			if (StringUtils.isEmpty(value)) {
				value = "0.00";
			}
			float feePrice = Float.parseFloat(value);
			payShipping += feePrice;
		}

		Iterator<Map.Entry<String, String>> couponsIterator = mCouponPriceMap.entrySet().iterator();
		while (couponsIterator.hasNext()) {
			Map.Entry<String, String> entry = couponsIterator.next();
			String value = entry.getValue();
			if (StringUtils.isEmpty(value)) {
				value = "0.00";
			}
			float couponsPrice = Float.parseFloat(value);
			payCoupon += couponsPrice;
		}
		// Credit entries that StringUtils reports as empty or a zero price are skipped, and an
		// entry that fails to parse is ignored on its own.
		if(!StringUtils.isEmpty(mCreditAmountList)){
			for(String creditStr : mCreditAmountList){
				if(!StringUtils.isEmpty(creditStr) && !StringUtils.isZeroPrice(creditStr)){
					try{
						float creditFloat = Float.parseFloat(creditStr);
						payCredit += creditFloat;
					}catch (Exception e) {
					}
				}
			}
		}
		try {
			float paySums = Float.parseFloat(paySumsStr);
			float payAmountFloat = paySums + payShipping - payCoupon - payCredit;
			// Rounded half-up to two decimals, in the same way as the initial total in
			// displayOrderInfo.
			if (payAmountFloat > 0) {
				BigDecimal bg1 = new BigDecimal(payAmountFloat);
				String payAmount = bg1.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
				tv_pay_sums.setText("¥" + payAmount);
			} else {
				tv_pay_sums.setText("¥0.00");
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The credit JSON array built by orderSumbit. It is sent as "useCredit" only when non-empty.
	 */
	private String userCredit;
	/**
	 * Cleared on each coupon result and rebuilt from couponsMap at submit time.
	 */
	private String couponsDisrtribution= "";
	
	/**
	 * Only index 0, the base order amount, is read when the total is recalculated.
	 */
	private String[] priceArray = new String[3];
	/**
	 * Kept as a field so the OK and Cancel handlers inside onCreditEditTextClick can dismiss the
	 * dialog they belong to.
	 */
	private AlertDialog mEditNumDailog;
	//显示支付方式
	private void showPayType(String data){
		LayoutInflater inflater = LayoutInflater.from(this);
		JSONObject dataObj = JSONObject.parseObject(data);
		if(!StringUtils.isEmpty(dataObj)){
			// Old rows are removed first so that a repeated parse does not add duplicate gateway
			// rows.
			mLlPayType.removeAllViews();
			String offlinePayStr = dataObj.getString("offlinepay");
			// A gateway whose value is "" or "{}" is skipped, and a present gateway is shown only
			// when its "is_abled" is "1".
			if(!StringUtils.isEmpty(offlinePayStr) && !"{}".equals(offlinePayStr)){
				String isShow = dataObj.getJSONObject("offlinepay").getString("is_abled");
				if("1".equals(isShow)){
					View view = inflater.inflate(R.layout.view_pay_type_offline, null);
					rl_offline_pay = (RelativeLayout) view.findViewById(R.id.rl_offline_pay);
					iv_offline_pay_select = (ImageView) view.findViewById(R.id.iv_offline_pay_select);
					rl_offline_pay.setOnClickListener(OrderSubmitActivity.this);
					rl_offline_pay.setVisibility(View.VISIBLE);
					// A gateway becomes the default only while mPayType is still empty. Because
					// gateways are checked in the order offline, alipay, wxpay, the first enabled
					// one in that order wins.
					if(StringUtils.isEmpty(mPayType)){
						offlinePay();
					}
					mLlPayType.addView(view);
				}
			}
			String alipayStr = dataObj.getString("alipay");
			if(!StringUtils.isEmpty(alipayStr) && !"{}".equals(alipayStr)){
				JSONObject alipayObj = dataObj.getJSONObject("alipay");
				String isShow = alipayObj.getString("is_abled");
				if("1".equals(isShow)){
					View view = inflater.inflate(R.layout.view_pay_type_alipay, null);
					rl_alipay_pay = (RelativeLayout) view.findViewById(R.id.rl_alipay_pay);
					iv_alipay_pay_select = (ImageView) view.findViewById(R.id.iv_alipay_pay_select);
					rl_alipay_pay.setOnClickListener(OrderSubmitActivity.this);
					// The alipay credentials are kept in fields for this gateway row but are not
					// sent to OrderPayActivity by the code here.
					mAlipayPartner = alipayObj.getString("partner");
					mAlipaySeller = alipayObj.getString("seller_email");
					mAlipayNotifyUrl = alipayObj.getString("notify_url");
					if(StringUtils.isEmpty(mPayType)){
						alipayPay();
					}
					mLlPayType.addView(view);
				}
			}
			String wxPayStr = dataObj.getString("wxpay");
			if(!StringUtils.isEmpty(wxPayStr) && !"{}".equals(wxPayStr)){
				JSONObject wxPayObj = dataObj.getJSONObject("wxpay");
				String isShow = wxPayObj.getString("is_abled");
				if("1".equals(isShow)){
					View view = inflater.inflate(R.layout.view_pay_type_weixin, null);
					rl_weixin_pay = (RelativeLayout) view.findViewById(R.id.rl_weixin_pay);
					iv_weixin_pay_select = (ImageView) view.findViewById(R.id.iv_weixin_pay_select);
					rl_weixin_pay.setOnClickListener(OrderSubmitActivity.this);
					if(StringUtils.isEmpty(mPayType)){
						weixinPay();
					}
					// These values are passed to OrderPayActivity when a wxpay order needs
					// payment.
					mWxAppId = wxPayObj.getString("appid");
					mWxMchId = wxPayObj.getString("mchid");
					mWxNotifyUrl = wxPayObj.getString("notify_url");
					mLlPayType.addView(view);
				}
			}
		}
		
	}
	
	//支付宝支付参数
	private String mAlipayPartner; // 商户ID
	private String mAlipaySeller; // 商户（卖家）支付宝账号
	private String mAlipayNotifyUrl; // 支付结果异步回调服务器地址
	/**
	 * Hides the alipay row and clears its credentials. It needs rl_alipay_pay to have been
	 * inflated by showPayType first.
	 */
	private void alipayIsNotShow(){
		mAlipayPartner = "";
		mAlipaySeller = "";
		mAlipayNotifyUrl = "";
		rl_alipay_pay.setVisibility(View.GONE);
	}
	//微信支付参数
	private String mWxAppId;
	private String mWxMchId;//商户号
	private String mWxNotifyUrl;//回调地址
	/**
	 * Hides the wxpay row and clears its credentials. Like alipayIsNotShow, it needs its row to
	 * exist.
	 */
	private void wxPayIsNotShow(){
		rl_weixin_pay.setVisibility(View.GONE);
		mWxAppId = "";
		mWxMchId = "";
		mWxNotifyUrl = "";
	}
	/**
	 * 普通配送
	 */
	@Override
	public void commonExpressClick(int position, int expressPosition) {
		expressChange(position, expressPosition, true);
	}
	
	/**
	 * Marks the express whose distributionType equals expressPosition as text as the chosen
	 * method. For example, 1 selects the method with type "1", and it then updates the seller's
	 * delivery, fee and credit ceiling. No change is made when expressPosition is not below the
	 * list size.
	 */
	private void expressChange(int position, int expressPosition, boolean isCommon){
		OrderGoods orderGoods = mDatas.get(position);
		List<OrderExpress> orderExpressList = orderGoods.getOrderExpress();
		String tempTotalPay = orderGoods.getTotal_pay_price();
		if (!StringUtils.isEmpty(orderExpressList) && expressPosition < orderExpressList.size()) {
			for (OrderExpress orderExpress : orderExpressList) {
				orderExpress.setChecked(false);
				// Every method is unchecked first, so at most the matching ones remain checked
				// after the loop.
				String type = String.valueOf(expressPosition);
				if(type.equals(orderExpress.getDistributionType())){
					if (orderExpress != null) {
						orderExpress.setChecked(true);
					}
					String distribution = orderExpress.getExpressId();
					// The seller id keys expressMap here, while parseCartGoods used the express
					// agentId for the default method.
					expressMap.put(orderGoods.getSellerId(), distribution);
					String shippingPrice = orderExpress.getPrice();
					if(StringUtils.isEmpty(shippingPrice)){
						shippingPrice = "0.00";
					}
					// The fee is stored under the seller's position, the same key that
					// parseCartGoods used, so the new fee replaces the old one in the total.
					mFeePriceMap.put("" + position, shippingPrice);
					try{
						float feePrice = Float.parseFloat(shippingPrice);
						float creditUsePrice;
						if(!StringUtils.isEmpty(tempTotalPay)){
							creditUsePrice = Float.parseFloat(tempTotalPay) + feePrice;
						}else{
							creditUsePrice = feePrice;
						}
						// 授信不超过可用额度
						creditUsePrice = Math.min(creditUsePrice, (float) orderGoods.getBalanceCredit());
						// Credit usable for this seller is goods total plus fee, capped at
						// balanceCredit. For example, total "80" with fee "12" gives 92, and a
						// balance of 50 brings it down to 50.0.
						orderGoods.setTotalPayPriceTemp(creditUsePrice + "");
						// The credit in use changes only when the seller's credit toggle is on.
						// Otherwise only the ceiling shown by the adapter changes.
						if(orderGoods.isCheck()){
							mCreditAmountList.set(position, creditUsePrice + "");
						}
						mAdapter.notifyDataSetChanged();
					}catch (Exception e) {
					}
					calculatePaySum();
				}
			}
		}
	}
	
	/**
	 * 加急配送
	 */
	@Override
	public void jiajiExpressClick(int position, int expressPosition) {
		expressChange(position, expressPosition, false);
	}

	@Override
	public void onCouponsSelect(TextView tvCoupons, int position, List<CouponsListBean> couponsList) {
		// A null TextView keeps the previously stored one, so the coupon result may be written to
		// the last non-null view passed in.
		if(tvCoupons != null){
			mTvCoupons = tvCoupons;
		}
		mTempCouponsPosition = position;
		// The coupon screen opens only when this seller has coupons. Its result comes back under
		// SELECT_COUPON_BACK.
		if(!StringUtils.isEmpty(couponsList)){
			Intent intent = new Intent(OrderSubmitActivity.this, CouponActivity.class);
			intent.putExtra("couponsList", (Serializable)couponsList);
			intent.putExtra("fromOrder", true);
			startActivityForResult(intent, SELECT_COUPON_BACK);
		}
	}
	//商家优惠价格
	private Map<String, String> mCouponPriceMap = new HashMap<String, String>();
	//商家邮费价格
	private Map<String, String> mFeePriceMap = new HashMap<String, String>();
	@Override
	public void onCreditTbChange(View v) {
		if(v != null){
			// The view's tag holds the seller position as an Integer, and positions outside mDatas
			// are ignored.
			int position = (Integer) v.getTag();
			int size = 0;
			if(mDatas != null){
				size = mDatas.size();
			}
			if(position < size && position >= 0){
				OrderGoods orderGoods = mDatas.get(position);
				// Turning credit off sets this seller's credit to "0.00". Turning it on uses the
				// current ceiling from TotalPayPriceTemp, lowered to balanceCredit when it is
				// higher.
				if(orderGoods.isCheck()){
					orderGoods.setCheck(false);
					mCreditAmountList.set(position, "0.00");
				}else{
					orderGoods.setCheck(true);
					String amount = orderGoods.getTotalPayPriceTemp();
					// 授信不超过可用额度
					if(Double.parseDouble(amount) > orderGoods.getBalanceCredit()){
						amount = orderGoods.getBalanceCredit() + "";
						orderGoods.setTotalPayPriceTemp(amount);
					}
					mCreditAmountList.set(position, amount);
				}
				// The total is recalculated before the list is redrawn, so both show the new
				// credit state.
				calculatePaySum();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onCreditEditTextClick(final int position, String creditNum) {
		// Opens a dialog for typing this seller's credit amount. Input is kept within the goods
		// total plus the checked delivery fee and within balanceCredit, and the value is saved
		// only when OK is tapped.
		int size = mDatas.size();
		if(position >= 0 && position < size){
			final OrderGoods orderGoods = mDatas.get(position);
			final double balanceCredit = orderGoods.getBalanceCredit();
			String totalPayPrice = orderGoods.getTotal_pay_price();
			if(StringUtils.isEmpty(totalPayPrice) || StringUtils.isZeroPrice(totalPayPrice)){
				totalPayPrice = "0.00";
			}
			// If several methods are checked, the last one in the list supplies the fee. A missing
			// or zero price counts as 0.
			double selectFee = 0;
			List<OrderExpress> orderExpress = orderGoods.getOrderExpress();
			if(!StringUtils.isEmpty(orderExpress)){
				for(OrderExpress orderExpress2 : orderExpress){
					if(orderExpress2.isChecked()){
						String price = orderExpress2.getPrice();
						if(StringUtils.isEmpty(price) || StringUtils.isZeroPrice(price)){
							selectFee = 0.0;
						}else{
							selectFee = Double.parseDouble(price);
						}
					}
				}
			}
			// This is the upper limit for typed credit. For example, total "80.00" with a checked
			// fee of "10" gives 90.0.
			final double canUseCreditAmount = selectFee + Double.parseDouble(totalPayPrice);
			final String totalPayPriceTempString = canUseCreditAmount + "";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			View view = View.inflate(this, R.layout.dlg_credit_num_edit, null);
			final EditText etCreditNum = (EditText) view.findViewById(R.id.et_credit_num);
			etCreditNum.setText(StringUtils.isEmptyInit(creditNum));
			etCreditNum.setSelection(etCreditNum.length());
			// Each setText inside onTextChanged fires this watcher again with the corrected text,
			// which then passes through the checks unchanged.
			etCreditNum.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Keeps at most two decimal places. For example, "12.345" is cut back to
					// "12.34".
					if (s.toString().contains(".")) {
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
							etCreditNum.setText(s);
							etCreditNum.setSelection(s.length());
						}
					}
					// A lone "." becomes "0." with the cursor placed after it.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						etCreditNum.setText(s);
						etCreditNum.setSelection(2);
					}
					// A leading zero not followed by "." is reduced to "0". For example, "05"
					// becomes "0", so amounts like 05 cannot be typed.
					if (s.toString().startsWith("0") && s.toString().trim().length() > 1
							&& !s.toString().substring(1, 2).equals(".")) {
						etCreditNum.setText(s.subSequence(0, 1));
						etCreditNum.setSelection(1);
					} else {
						String creditTempString = s.toString().trim();
						if(!StringUtils.isEmpty(creditTempString)){
							double creditTemp = Double.parseDouble(creditTempString);
							double creditPayPriceTemp = Double.parseDouble(totalPayPriceTempString);
							// Input above the limit is first lowered to the limit and then to
							// balanceCredit if it is still higher. For example, with a limit of
							// 90.0 and a balance of 50, typing 100 becomes "50.0".
							if(creditTemp > creditPayPriceTemp){
								creditTemp = creditPayPriceTemp;
								creditTempString = creditTemp + "";
								if(creditTemp > balanceCredit){
									creditTempString = balanceCredit + "";
								}
								etCreditNum.setText(creditTempString);
								etCreditNum.setSelection(etCreditNum.length());
							}else if(creditTemp < creditPayPriceTemp){
								if(creditTemp > balanceCredit){
									creditTempString = balanceCredit + "";
									etCreditNum.setText(creditTempString);
									etCreditNum.setSelection(etCreditNum.length());
								}
							}
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			
			Button btnOk = (Button) view.findViewById(R.id.btn_ok);
			Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The trimmed text is stored as this seller's credit without further checks,
					// and the total and list are refreshed before the dialog closes.
					String creditAmountTemp = etCreditNum.getText().toString().trim();
					orderGoods.setTotalPayPriceTemp(StringUtils.isEmptyInitPrice(creditAmountTemp));
					mCreditAmountList.set(position, creditAmountTemp);
					mAdapter.notifyDataSetChanged();
					calculatePaySum();
					mEditNumDailog.dismiss();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mEditNumDailog.dismiss();
				}
			});
			// The dialog is kept in mEditNumDailog so the OK and Cancel handlers created above can
			// dismiss it.
			mEditNumDailog = builder.create();
			mEditNumDailog.setView(view, 0, 0, 0, 0);
			mEditNumDailog.show();
		}
	}
}
