/*
 * Shows the confirmation screen for a points-shop order and submits it. onCreate takes the order
 * JSON from the launching intent's "data" extra and passes it to displayOrderInfo. That method
 * fills the address block, calls showPayType to show the enabled payment rows and pick a default,
 * then calls parseCartGoods. parseCartGoods builds one CreditsOrderGoods per seller group, seeds
 * expressMap and adds each default express price to the total kept as text in tv_pay_sums. The
 * adapter reports delivery changes through commonExpressClick and jiajiExpressClick, which update
 * expressMap and that total. orderSumbit turns expressMap into the distribution parameter and
 * posts the order, and OrderCreateCallBack picks the next screen from mPayType.
 */
package com.bridetra.activity.jfshop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.address.AddressManagerActivity;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.order.OrderPayActivity;
import com.bridetra.activity.pay.PaySuccessActivity;
import com.bridetra.adapter.list.CreditsOrderSummitListAdapter;
import com.bridetra.bean.CreditsOrderCartInfo;
import com.bridetra.bean.CreditsOrderGoods;
import com.bridetra.bean.OrderExpress;
import com.bridetra.bean.PromotionsBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.Utility;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.BounceScrollView;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.NonScrollListView;
import com.bridetra.view.Titlebar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener for every clickable view bound in initView. It also implements the
 * adapter's express listener, so each seller's delivery choice comes back into expressMap and the
 * total.
 */
public class CreditOrderSubmitActivity extends BaseActivity implements
		View.OnClickListener, CreditsOrderSummitListAdapter.OrderExpressClickListener {

	private Titlebar mTitlebar;

	private RelativeLayout rlSumbitLayout;

	private BounceScrollView mBounceScrollView;

	private NonScrollListView mListView;
	private RelativeLayout rl_order_submit;

	private RelativeLayout rl_address_layout;

	private RelativeLayout rl_address_default;

	private RelativeLayout rl_arrow_right;

	private TextView tv_addr_person_name;

	private TextView tv_addr_person_phone;

	private TextView tv_address_area;

	private TextView tv_address_detail;

	private TextView tv_address_null;

	private RelativeLayout rl_credits_pay;
	private RelativeLayout rl_alipay_pay;
	private RelativeLayout rl_weixin_pay;
	private RelativeLayout rl_offline_pay;

	private ImageView iv_alipay_pay_select;
	private ImageView iv_weixin_pay_select;
	private ImageView iv_offline_pay_select;
	private ImageView iv_credits_pay_select;

	private EditText leave_message;

	private TextView tv_pay_sums; // 应付金额

	private Button btn_order_pay; // 去支付按钮

	private CustomDialog mLoadingDailog = null;

	/**
	 * Holds "wxpay", "alipay", "offlinepay" or "pointpay" once a row is chosen, and "" before
	 * that. orderSumbit and OrderCreateCallBack both branch on this value.
	 */
	private String mPayType = "";

	/**
	 * Gateway settings copied from the "gateways" JSON by showPayType and forwarded to
	 * OrderPayActivity. alipayIsNotShow and wxPayIsNotShow reset them to "" when a gateway is off.
	 */
	private String mAlipaySeller;
	private String mAlipayPartner;
	private String mAlipayNotifyUrl;
	private String mWxAppId;
	private String mWxMchId;
	private String mWxNotifyUrl;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the activity.
	 */
	private FinishActivityReceiver mFinishActivityReceiver;

	/**
	 * One entry per element of "cartGoods". expressChange uses the adapter position as an index
	 * into this list.
	 */
	private List<CreditsOrderGoods> mDatas;

	private CreditsOrderSummitListAdapter mAdapter;

	private boolean isBuyNow = false;

	private String mOrderData = "";

	/**
	 * Filled from integer intent extras. A missing extra becomes the string "0", and that string
	 * is sent as is in orderSumbit.
	 */
	private String mGoodsId = "";

	private String mSellerId = "";

	private String mQuantity = "";
	private String goodsStandards = "";

	/**
	 * An empty value means no address is chosen, and orderSumbit refuses to post while it stays
	 * empty. It is filled from "userAddresses" or from the address picker's result.
	 */
	private String addressId = "";
	private String pcdName;
	private String address;
	private String recipient;
	private String recipientMobile;

	/**
	 * JSON array text rebuilt from expressMap on every submit.
	 */
	private String disrtribution = "";

	/**
	 * Maps a seller key to the chosen expressId. Because it is a HashMap, each key holds one entry
	 * and a later put for the same key replaces the value.
	 */
	private Map<String, String> expressMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_credit_order_submit);
		// mHttp is not declared here, so it comes from BaseActivity. orderSumbit posts through it
		// and needs it set here first.
		mHttp = new MyHttpUtils(this);
		initView();
		mFinishActivityReceiver = new FinishActivityReceiver();
		IntentFilter filter = new IntentFilter();
		// Registering before any data loads means a broadcast with this action closes the screen
		// at any point until onDestroy.
		filter.addAction("com.bridetra.ordersubmitfinish");
		registerReceiver(mFinishActivityReceiver, filter);
		mOrderData = getIntent().getStringExtra("data");

		// The goods, seller and quantity extras are read and the content views made visible only
		// when "data" is present.
		if (!StringUtils.isEmpty(mOrderData)) {
			mGoodsId = getIntent().getIntExtra("goodsId", 0) + "";
			mSellerId = getIntent().getIntExtra("sellerId", 0) + "";
			mQuantity = getIntent().getStringExtra("quantity");
			displayOrderInfo(mOrderData);
			mBounceScrollView.setVisibility(View.VISIBLE);
			rlSumbitLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run before displayOrderInfo, because that method writes into the views bound here.
	 * Every clickable view is routed to onClick.
	 */
	private void initView() {
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("确认订单");
		mListView = (NonScrollListView) findViewById(R.id.lv_order);
		rl_order_submit = (RelativeLayout) findViewById(R.id.rl_order_submit);
		rl_address_layout = (RelativeLayout) findViewById(R.id.rl_address_layout);
		rl_address_default = (RelativeLayout) findViewById(R.id.rl_address_default);
		rl_arrow_right = (RelativeLayout) findViewById(R.id.rl_arrow_right);
		mBounceScrollView = (BounceScrollView) findViewById(R.id.bs_view);
		rlSumbitLayout = (RelativeLayout) findViewById(R.id.rl_sumbit);

		tv_addr_person_name = (TextView) findViewById(R.id.tv_addr_person_name);
		tv_addr_person_phone = (TextView) findViewById(R.id.tv_addr_person_phone);
		tv_address_area = (TextView) findViewById(R.id.tv_address_area);
		tv_address_detail = (TextView) findViewById(R.id.tv_address_detail);
		tv_address_null = (TextView) findViewById(R.id.tv_address_null);

		leave_message = (EditText) findViewById(R.id.leave_message);
		tv_pay_sums = (TextView) findViewById(R.id.tv_pay_sums);
		btn_order_pay = (Button) findViewById(R.id.btn_order_pay);

		// 支付方式
		rl_alipay_pay = (RelativeLayout) findViewById(R.id.rl_alipay_pay);
		rl_weixin_pay = (RelativeLayout) findViewById(R.id.rl_weixin_pay);
		rl_offline_pay = (RelativeLayout) findViewById(R.id.rl_offline_pay);
		rl_credits_pay = (RelativeLayout) findViewById(R.id.rl_credits_pay);

		iv_alipay_pay_select = (ImageView) findViewById(R.id.iv_alipay_pay_select);
		iv_weixin_pay_select = (ImageView) findViewById(R.id.iv_weixin_pay_select);
		iv_offline_pay_select = (ImageView) findViewById(R.id.iv_offline_pay_select);
		iv_credits_pay_select = (ImageView) findViewById(R.id.iv_credits_pay_select);

		rl_alipay_pay.setOnClickListener(this);
		rl_weixin_pay.setOnClickListener(this);
		rl_offline_pay.setOnClickListener(this);
		rl_credits_pay.setOnClickListener(this);
		leave_message.setOnClickListener(this);

		rl_address_layout.setOnClickListener(this);
		rl_arrow_right.setOnClickListener(this);
		btn_order_pay.setOnClickListener(this);
		tv_address_null.setOnClickListener(this);
	}

	/**
	 * Closes this screen when the order-submit-finish broadcast arrives. The isFinishing check
	 * avoids calling finish on a screen that is already closing.
	 */
	class FinishActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!CreditOrderSubmitActivity.this.isFinishing())
				CreditOrderSubmitActivity.this.finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFinishActivityReceiver);
	}

	/**
	 * Handles an order-info response. On status 1 it shows the content and passes the "data"
	 * string to displayOrderInfo, which then reads a second "data" key inside it.
	 */
	class OrderInfoHandlerCallBack extends MyHttpCallback {

		@Override
		public void onStart() {

			// Content stays hidden while loading and is only made visible again on status 1.
			mBounceScrollView.setVisibility(View.GONE);
			rlSumbitLayout.setVisibility(View.GONE);
			mLoadingDailog = CustomDialog.createDialog(
					CreditOrderSubmitActivity.this, true, "正在加载...");
			mLoadingDailog.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (mLoadingDailog != null)
				mLoadingDailog.dismiss();

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null)
				mLoadingDailog.dismiss();

			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			// getIntValue returns 0 when "status" is missing, so such a response falls through to
			// the toast branch.
			int status = resultObj.getIntValue("status");
			String msg = resultObj.getString("msg");
			if (status == 1) {
				mBounceScrollView.setVisibility(View.VISIBLE);
				rlSumbitLayout.setVisibility(View.VISIBLE);
				String data = resultObj.getString("data");
				if (!StringUtils.isEmpty(data)) {
					displayOrderInfo(data);
				} else {
					Utils.toast(CreditOrderSubmitActivity.this, "订单有误");
				}
			} else if (status == 42170
					|| status == 42171
					|| status == 42172
					|| status == 42173) {
				// 登录状态失效，重新登录
				LoginUtils.loginAgain(CreditOrderSubmitActivity.this, true);
			} else {
				Utils.toast(CreditOrderSubmitActivity.this, msg);
			}
		}

	}

	/**
	 * The string passed in holds the order under an inner "data" key. A parse error leaves the
	 * screen partly filled and shows "订单有误".
	 */
	private void displayOrderInfo(String data) {
		try {
			JSONObject dataObj = JSONObject.parseObject(data).getJSONObject(
					"data");
			JSONArray cartGoodsArray = dataObj.getJSONArray("cartGoods");
			// Payment rows are set up before the goods are parsed, so mPayType already has its
			// default when the totals are built.
			String payTypeData = dataObj.getString("gateways");
			if (!StringUtils.isEmpty(payTypeData))
				showPayType(dataObj.getString("gateways"));

			// The total is reset to "¥0.00" here. In this class the only amounts added to it
			// afterwards are express prices, in parseCartGoods and expressChange.
			if (!StringUtils.isEmpty(cartGoodsArray)) {
				tv_pay_sums.setText("¥0.00");
				String userAddressesStr = dataObj.getString("userAddresses");
				// If the "userAddresses" key is absent, the select-address prompt is shown instead
				// of the default address block.
				if (!StringUtils.isEmpty(userAddressesStr)) {
					JSONObject addressObj = dataObj
							.getJSONObject("userAddresses");
					if (!StringUtils.isEmpty(addressObj)) {
						tv_address_null.setVisibility(View.GONE);
						rl_address_default.setVisibility(View.VISIBLE);
						// Saving addressId here lets orderSumbit post without a trip to the
						// picker.
						addressId = addressObj.getString("addressId");
						pcdName = addressObj.getString("pcdName");
						address = addressObj.getString("address");
						recipient = addressObj.getString("recipient");
						recipientMobile = addressObj
								.getString("recipientMobile");

						tv_address_area.setText(pcdName);
						tv_address_detail.setText(address);
						tv_addr_person_name.setText(recipient);
						tv_addr_person_phone.setText(recipientMobile);
					}
				} else {
					tv_address_null.setVisibility(View.VISIBLE);
					rl_address_default.setVisibility(View.GONE);
				}
				parseCartGoods(cartGoodsArray);
			}

		} catch (Exception e) {
			Utils.toast(this, "订单有误");
		}
	}

	/**
	 * Rebuilds expressMap, disrtribution and mDatas from scratch, so a repeated call discards
	 * earlier delivery choices. Each group supplies seller details from "agentInfo", promotions
	 * when isActivity is 1, items from "carts" and delivery options from "extraData.express".
	 */
	public void parseCartGoods(JSONArray cartGoodsArray) {
		expressMap = new HashMap<String, String>();
		disrtribution = "";
		mDatas = new ArrayList<CreditsOrderGoods>();
		for (int i = 0; i < cartGoodsArray.size(); i++) {
			JSONObject cartGoodObj = cartGoodsArray.getJSONObject(i);
			JSONObject agentInfoObj = cartGoodObj.getJSONObject("agentInfo");

			CreditsOrderGoods orderGoods = new CreditsOrderGoods();
			orderGoods.setSellerCode(agentInfoObj.getString("sellerCode"));
			orderGoods.setCellphone(agentInfoObj.getString("cellphone"));
			orderGoods.setTruename(agentInfoObj.getString("truename"));
			orderGoods.setCompanyName(agentInfoObj.getString("companyName"));
			orderGoods.setEmail(agentInfoObj.getString("email"));
			String sellerId = agentInfoObj.getString("sellerId");
			orderGoods.setSellerId(sellerId);
			orderGoods.setTotal_pay_price(cartGoodObj
					.getString("total_pay_price") + "");
			orderGoods.setPrivilegeAmount(cartGoodObj
					.getString("privilegeAmount") + "");
			orderGoods.setIsActivity(cartGoodObj.getIntValue("isActivity"));
			int isActivity = cartGoodObj.getIntValue("isActivity");
			// Promotions are read only when isActivity is 1 and the "promotions" string passes
			// isJsonEmpty. Each entry keeps only its type and title.
			if (isActivity == 1) {
				// 存在优惠活动
				String promotions = cartGoodObj.getString("promotions");
				if (!StringUtils.isJsonEmpty(promotions)) {
					List<PromotionsBean> proList = new ArrayList<PromotionsBean>();

					JSONArray promotionsArray = cartGoodObj
							.getJSONArray("promotions");
					for (int k = 0; k < promotionsArray.size(); k++) {
						PromotionsBean bean = new PromotionsBean();
						JSONObject promotionsObj = promotionsArray
								.getJSONObject(k);
						bean.setPromotionType(promotionsObj
								.getString("promotionType"));
						bean.setPromotionTitle(promotionsObj
								.getString("promotionTitle"));
						proList.add(bean);
					}
					orderGoods.setPromotionsList(proList);
				}
			}

			// The seller is registered with an empty expressId, so it still appears in the
			// distribution parameter if no default express is found.
			if (!StringUtils.isEmpty(sellerId)) {
				expressMap.put(sellerId, "");
			}
			// 解析商品
			JSONArray cartsArray = cartGoodObj.getJSONArray("carts");
			if (!StringUtils.isEmpty(cartsArray)) {
				List<CreditsOrderCartInfo> cartList = new ArrayList<CreditsOrderCartInfo>();
				for (int j = 0; j < cartsArray.size(); j++) {
					CreditsOrderCartInfo itemBean = new CreditsOrderCartInfo();
					JSONObject itemObj = cartsArray.getJSONObject(j);
					itemBean.setCartId(itemObj.getString("cartId"));
					itemBean.setSellerId(itemObj.getString("sellerId"));
					itemBean.setGoodsId(itemObj.getString("goodsId"));
					itemBean.setGoodsCode(itemObj.getString("goodsCode"));
					itemBean.setGoodsName(itemObj.getString("goodsName"));
					itemBean.setPrice(itemObj.getString("price"));
					itemBean.setPoint(itemObj.getIntValue("point"));
					itemBean.setQuantity(itemObj.getIntValue("quantity"));
					itemBean.setGoodsIamge(itemObj.getString("goodsIamge"));
					itemBean.setGoodsStandardId(itemObj
							.getString("goodsStandardId"));
					itemBean.setGoodsStandardName(itemObj
							.getString("goodsStandardName"));
					itemBean.setIsCheck(itemObj.getIntValue("isCheck"));
					itemBean.setIsActivity(itemObj.getIntValue("isActivity"));

					itemBean.setPromotionType(itemObj
							.getString("promotionType"));
					itemBean.setPromotionPrice(itemObj
							.getString("promotionPrice"));

					cartList.add(itemBean);
				}
				orderGoods.setCartInfoList(cartList);
			}

			// 解析配送
			JSONObject extraDataObj = cartGoodObj.getJSONObject("extraData");
			if (!StringUtils.isEmpty(extraDataObj)) {
				JSONArray expressArray = extraDataObj.getJSONArray("express");

				if (!StringUtils.isEmpty(expressArray)) {
					List<OrderExpress> expressList = new ArrayList<OrderExpress>();
					for (int j = 0; j < expressArray.size(); j++) {
						OrderExpress expressBean = new OrderExpress();
						JSONObject expressObj = expressArray.getJSONObject(j);
						expressBean.setAgentId(expressObj.getString("agentId"));
						expressBean.setDistributionType(expressObj
								.getString("distributionType"));
						expressBean.setExpressId(expressObj
								.getString("expressId"));
						expressBean.setIsFree(expressObj.getString("isFree"));
						expressBean.setPrice(expressObj.getString("price"));

						// The option with distributionType "0" is the default: it is marked
						// checked, its price is added to the total and its expressId is recorded.
						// Its map key is the express's agentId, while the earlier put used
						// agentInfo's sellerId, so the two share an entry only when those values
						// match.
						if ("0".equals(expressObj.getString("distributionType"))) {
							// 普通配送
							expressBean.setChecked(true);

							String priceStr = expressObj.getString("price");
							if (!StringUtils.isEmpty(priceStr)) {
								// The running total lives only in the TextView text, so it is
								// parsed back out before each addition. Example: two sellers whose
								// defaults cost "8" and "12.5" take "¥0.00" to "¥8.00" and then to
								// "¥20.50".
								float price = Float.parseFloat(priceStr);
								String paySumsStr = tv_pay_sums.getText()
										.toString().trim();
								// If the text has lost its "¥" prefix, the price is skipped and
								// the total is left as it is.
								if (paySumsStr.startsWith("¥")) {
									float paySum = Float
											.parseFloat(paySumsStr
													.substring(1)) + price;
									// BigDecimal of the float sum is rounded HALF_UP to two
									// decimals before display.
									String paySumStr = new BigDecimal(paySum).setScale(2,
											BigDecimal.ROUND_HALF_UP)
											.toString();
									tv_pay_sums.setText("¥" + paySumStr);
								}
							}
							expressMap.put(expressObj.getString("agentId"),
									expressObj.getString("expressId"));
						}
						expressList.add(expressBean);
					}
					orderGoods.setOrderExpress(expressList);
				}
			}

			mDatas.add(orderGoods);
			// The adapter is rebuilt and reattached on each pass of the loop, so after the last
			// pass it shows all of mDatas. The rl_order_submit view is handed to it as well.
			mAdapter = new CreditsOrderSummitListAdapter(
					CreditOrderSubmitActivity.this, mDatas, rl_order_submit);
			mAdapter.setOrderExpressClickListener(this);
			mListView.setAdapter(mAdapter);

			// Recomputes the list height after each reattach, so the list inside the scroll view
			// shows every group.
			Utility.setListViewHeightBasedOnChildren2(mListView);
		}
	}

	public void selectAddress() {
		Intent intent = new Intent(this, AddressManagerActivity.class);
		intent.putExtra("isSelectAddress", true);
		// Request code 1 is the value onActivityResult checks before reading the picked address.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
		// All three address views open the picker. Each payment row switches mPayType and moves
		// the check mark.
		switch (v.getId()) {
		// 请选择收货地址
		case R.id.tv_address_null:
			selectAddress();
			break;
		// 选择地址
		case R.id.rl_arrow_right:
			selectAddress();
			break;
		// 展示默认地址
		case R.id.rl_address_layout:
			selectAddress();
			break;
		// 支付宝支付
		case R.id.rl_alipay_pay:
			alipayPay();
			break;
		// 微信支付
		case R.id.rl_weixin_pay:
			weixinPay();
			break;
		// 线下支付
		case R.id.rl_offline_pay:
			offlinePay();
			break;
		// 积分支付
		case R.id.rl_credits_pay:
			creditsPay();
			break;
		// 留言
		case R.id.leave_message:
			// The message field becomes focusable only when it is tapped.
			leave_message.setFocusable(true);
			leave_message.setFocusableInTouchMode(true);
			leave_message.requestFocus();
			leave_message.findFocus();
			break;
		// 去支付
		case R.id.btn_order_pay:
			orderSumbit();
			break;
		default:
			break;
		}
	}

	/**
	 * 微信支付
	 */
	private void weixinPay() {
		// Each pay-row handler sets mPayType first, then clears the visible indicators and checks
		// its own. Among the visible indicators only the chosen one ends up marked.
		mPayType = "wxpay";
		resetPayTypeSelect();
		iv_weixin_pay_select.setBackgroundResource(R.drawable.circle_checked_green);
	}

	/**
	 * 支付宝支付
	 */
	private void alipayPay() {
		mPayType = "alipay";
		resetPayTypeSelect();
		iv_alipay_pay_select.setBackgroundResource(R.drawable.circle_checked_green);
	}

	/**
	 * 线下支付
	 */
	private void offlinePay() {
		mPayType = "offlinepay";
		resetPayTypeSelect();
		iv_offline_pay_select.setBackgroundResource(R.drawable.circle_checked_green);
	}
	
	/**
	 * 积分支付
	 */
	private void creditsPay() {
		mPayType = "pointpay";
		resetPayTypeSelect();
		iv_credits_pay_select.setBackgroundResource(R.drawable.circle_checked_green);
	}
	
	/**
	 * 重置支付方式选择
	 */
	private void resetPayTypeSelect() {
		// Only indicators that are VISIBLE are reset. The check tests each ImageView's own
		// visibility, not the visibility of its row.
		if (iv_alipay_pay_select.getVisibility() == View.VISIBLE) {
			iv_alipay_pay_select.setBackgroundResource(R.drawable.ic_pay_normal);
		}
		if (iv_weixin_pay_select.getVisibility() == View.VISIBLE) {
			iv_weixin_pay_select.setBackgroundResource(R.drawable.ic_pay_normal);
		}
		if (iv_offline_pay_select.getVisibility() == View.VISIBLE) {
			iv_offline_pay_select.setBackgroundResource(R.drawable.ic_pay_normal);
		}
		if (iv_credits_pay_select.getVisibility() == View.VISIBLE) {
			iv_credits_pay_select.setBackgroundResource(R.drawable.ic_pay_normal);
		}
	}

	/**
	 * 提交订单
	 */
	private void orderSumbit() {
		// A non-empty addressId is the only precondition checked here. Without it a toast asks for
		// an address and no request is sent.
		if (!StringUtils.isEmpty(addressId)) {
			// 配送方式
			Iterator<Map.Entry<String, String>> it = expressMap.entrySet()
					.iterator();
			disrtribution = "[";
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String sellerId = entry.getKey();
				String expressId = entry.getValue();
				// Example: an expressMap holding {"12":"3","15":""} gives
				// [{"sellerId":"12","expressId":"3"},{"sellerId":"15","expressId":""}]. The
				// entries follow HashMap iteration order, not list order.
				disrtribution += "{" + "\"sellerId\":" + "\"" + sellerId
						+ "\"," + "\"expressId\":" + "\"" + expressId + "\"}"
						+ ",";
			}
			// Drops the comma left after the last object before the closing bracket is added.
			disrtribution = disrtribution.substring(0,
					disrtribution.length() - 1);
			disrtribution += "]";

			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
			params.addBodyParameter("addressId", addressId);
			params.addBodyParameter("distribution", disrtribution);
			params.addBodyParameter("remark", leave_message.getText()
					.toString().trim());
			// 积分支付时传离线付款参数
			if ("pointpay".equals(mPayType)) {
				params.addBodyParameter("offline", "1");
			}
			// These values come from the intent extras read in onCreate.
			params.addBodyParameter("goodsId", mGoodsId);
			params.addBodyParameter("sellerId", mSellerId);
			params.addBodyParameter("quantity", mQuantity);

			mHttp.doPost(URLConstants.CREDITS_GOODS_BUY_SUBMIT, params,
					new OrderCreateCallBack());

		} else {
			Utils.toast(this, "请选择收获地址");
		}
	}

	/**
	 * Shares the mLoadingDailog field with the order-info callback, so the dialog shown in onStart
	 * is the one dismissed when the request ends.
	 */
	class OrderCreateCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(
					CreditOrderSubmitActivity.this, true, "提交中...");
			mLoadingDailog.show();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (mLoadingDailog != null)
				mLoadingDailog.dismiss();

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null)
				mLoadingDailog.dismiss();
			// All parsing sits in a try block with an empty catch. A malformed response ends
			// quietly after the dialog has been dismissed.
			try {
				JSONObject resultObj = JSON.parseObject(responseInfo.result);
				int status = resultObj.getIntValue("status");
				if (status == 1) {
					JSONObject dataObj = resultObj.getJSONObject("data");
					if (!StringUtils.isEmpty(dataObj)) {
						String transactionId = dataObj
								.getString("transactionId");
						String payPrice = dataObj.getString("payPrice");
						// A missing transactionId or payPrice is replaced by "" before it goes
						// into the bundle or the intent.
						if (StringUtils.isEmpty(transactionId))
							transactionId = "";
						if (StringUtils.isEmpty(payPrice))
							payPrice = "";
						Bundle bundle = new Bundle();
						// "alipay" and "wxpay" go to OrderPayActivity with the gateway settings
						// saved by showPayType. "offlinepay" and "pointpay" go straight to
						// PaySuccessActivity. Every branch closes this screen so the user cannot
						// submit twice.
						if ("alipay".equals(mPayType)) {
							Intent intent = new Intent(
									CreditOrderSubmitActivity.this,
									OrderPayActivity.class);
							bundle.putString("payType", mPayType);
							bundle.putString("paySn", transactionId);
							bundle.putString("payAmount", payPrice);
							bundle.putString("alipayPartner", mAlipayPartner);
							bundle.putString("alipaySeller", mAlipaySeller);
							bundle.putString("alipayNotifyUrl",
									mAlipayNotifyUrl);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else if ("wxpay".equals(mPayType)) {
							Intent intent = new Intent(
									CreditOrderSubmitActivity.this,
									OrderPayActivity.class);
							bundle.putString("payType", mPayType);
							bundle.putString("paySn", transactionId);
							bundle.putString("payAmount", payPrice);
							bundle.putString("wxAppId", mWxAppId);
							bundle.putString("wxMchId", mWxMchId);
							bundle.putString("wxNotifyUrl", mWxNotifyUrl);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else if ("offlinepay".equals(mPayType)) {
							Intent intent = new Intent(
									CreditOrderSubmitActivity.this,
									PaySuccessActivity.class);
							intent.putExtra("order_sn", transactionId);
							intent.putExtra("fromMyOrder", false);
							intent.putExtra("payType", "offlinepay");
							startActivity(intent);
							finish();
						}  else if ("pointpay".equals(mPayType)) {
							Intent intent = new Intent(
									CreditOrderSubmitActivity.this,
									PaySuccessActivity.class);
							intent.putExtra("order_sn", transactionId);
							intent.putExtra("fromMyOrder", false);
							intent.putExtra("payType", "pointpay");
							startActivity(intent);
							finish();
						}
					}

				} else if (status == 42170
						|| status == 42171
						|| status == 42172
						|| status == 42173) {
					// 登录状态失效，重新登录
					LoginUtils.loginAgain(CreditOrderSubmitActivity.this, true);
				} else {
					Utils.toast(CreditOrderSubmitActivity.this, resultObj.getString("msg"));
				}
			} catch (Exception e) {
			}

		}

	};

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches selectAddress. RESULT_OK is the picker's "address chosen"
		// result, and data is read without a null check.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			tv_address_null.setVisibility(View.GONE);
			rl_address_default.setVisibility(View.VISIBLE);
			// Replaces the address loaded from the order data, so the next orderSumbit sends the
			// picked address.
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
	}

	/**
	 * For each of the four gateways, the row is hidden when its key is absent, equals "{}" or has
	 * is_enabled other than "1". alipay and pointpay select themselves whenever they are enabled,
	 * while wxpay and offlinepay select themselves only if mPayType is still empty. Example:
	 * alipay off, wxpay on and pointpay on gives "wxpay" first and then "pointpay", so pointpay
	 * wins.
	 */
	private void showPayType(String data) {
		JSONObject dataObj = JSONObject.parseObject(data);

		if (!StringUtils.isEmpty(dataObj)) {
			// 阿里支付是否显示
			String alipayStr = dataObj.getString("alipay");
			if (!StringUtils.isEmpty(alipayStr) && !"{}".equals(alipayStr)) {
				JSONObject alipayObj = dataObj.getJSONObject("alipay");
				String isShow = alipayObj.getString("is_enabled");
				if ("1".equals(isShow)) {
					alipayPay();
					rl_alipay_pay.setVisibility(View.VISIBLE);
					mAlipayPartner = alipayObj.getString("partner");
					mAlipaySeller = alipayObj.getString("seller_email");
					mAlipayNotifyUrl = alipayObj.getString("notify_url");
				} else {
					alipayIsNotShow();
				}
			} else {
				alipayIsNotShow();
			}
			// 微信支付是否显示
			String wxPayStr = dataObj.getString("wxpay");
			if (!StringUtils.isEmpty(wxPayStr) && !"{}".equals(wxPayStr)) {
				JSONObject wxPayObj = dataObj.getJSONObject("wxpay");
				String isShow = wxPayObj.getString("is_enabled");
				if ("1".equals(isShow)) {
					if(StringUtils.isEmpty(mPayType))
					weixinPay();
					rl_weixin_pay.setVisibility(View.VISIBLE);
					mWxAppId = wxPayObj.getString("appid");
					mWxMchId = wxPayObj.getString("mchid");
					mWxNotifyUrl = wxPayObj.getString("notify_url");
				} else {
					wxPayIsNotShow();
				}
			} else {
				wxPayIsNotShow();
			}
			// 线下支付是否显示
			String offlinePayStr = dataObj.getString("offlinepay");
			if (!StringUtils.isEmpty(offlinePayStr) && !"{}".equals(offlinePayStr)) {
				JSONObject offlinePayObj = dataObj.getJSONObject("offlinepay");
				String isShow = offlinePayObj.getString("is_enabled");
				if ("1".equals(isShow)) {
					if(StringUtils.isEmpty(mPayType))
					offlinePay();
					rl_offline_pay.setVisibility(View.VISIBLE);
				} else {
					rl_offline_pay.setVisibility(View.GONE);
				}
			} else {
				rl_offline_pay.setVisibility(View.GONE);
			}
			
			// 积分支付是否显示
			String creditsStr = dataObj.getString("pointpay");
			if (!StringUtils.isEmpty(creditsStr) && !"{}".equals(creditsStr)) {
				JSONObject creditsObj = dataObj.getJSONObject("pointpay");
				String isShow = creditsObj.getString("is_enabled");
				if ("1".equals(isShow)) {
					creditsPay();
					rl_credits_pay.setVisibility(View.VISIBLE);
				} else {
					rl_credits_pay.setVisibility(View.GONE);
				}
			} else {
				rl_credits_pay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears the alipay settings so a later submit forwards "" instead of values from an earlier
	 * response.
	 */
	private void alipayIsNotShow() {
		mAlipayPartner = "";
		mAlipaySeller = "";
		mAlipayNotifyUrl = "";
		rl_alipay_pay.setVisibility(View.GONE);
	}

	/**
	 * Same as alipayIsNotShow, but for the wxpay row and its three settings.
	 */
	private void wxPayIsNotShow() {
		rl_weixin_pay.setVisibility(View.GONE);
		mWxAppId = "";
		mWxMchId = "";
		mWxNotifyUrl = "";
	}

	/**
	 * 普通配送点击
	 */
	@Override
	public void commonExpressClick(int position, int expressPosition) {
		// isCommon=true makes expressChange price the switch as a move to the distributionType "0"
		// option.
		expressChange(position, expressPosition, true);
	}

	/**
	 * 切换配送方式并更新应付金额
	 * 
	 * @param position 商家在列表中的位置
	 * @param expressPosition 所选配送方式的位置
	 * @param isCommon 是否选择普通配送
	 */
	private void expressChange(int position, int expressPosition,
			boolean isCommon) {
		// Needs at least two options for the seller at this position. It records the chosen
		// expressId and sets the checked flags, and changes the total only when both a type "0"
		// and a type "1" option exist.
		List<OrderExpress> orderExpressList = mDatas.get(position)
				.getOrderExpress();
		OrderExpress commonExpress = null;
		OrderExpress jiajiExpress = null;
		if (!StringUtils.isEmpty(orderExpressList)
				&& orderExpressList.size() >= 2) {
			String distribution = orderExpressList.get(expressPosition)
					.getExpressId();
			// 记录该商家所选的配送方式
			expressMap.put(mDatas.get(position).getSellerId(), distribution);
			for (int i = 0; i < orderExpressList.size(); i++) {
				orderExpressList.get(i).setChecked(i == expressPosition);
			}
			for (int i = 0; i < orderExpressList.size(); i++) {
				if ("0".equals(orderExpressList.get(i).getDistributionType())) {
					commonExpress = orderExpressList.get(i);
				} else if ("1".equals(orderExpressList.get(i)
						.getDistributionType())) {
					jiajiExpress = orderExpressList.get(i);
				}
			}
			// With either type missing, the choice is still recorded in expressMap, but the total
			// is left unchanged.
			if (commonExpress == null || jiajiExpress == null)
				return;
			
			float commPrice = Float.parseFloat(commonExpress.getPrice());
			float jiajiPrice = Float.parseFloat(jiajiExpress.getPrice());
			// The total moves by the absolute price gap. Example: common "10", expedited "15" and
			// a total of ¥25.00 give ¥30.00 when expedited is chosen, and ¥25.00 again when common
			// is chosen.
			float priceDifferens = Math.abs(commPrice - jiajiPrice);
			String paySumsStr = tv_pay_sums.getText().toString().trim();
			// If the text lacks its "¥" prefix, the total is not adjusted.
			if (!paySumsStr.startsWith("¥"))
				return;
			float paySum = Float.parseFloat(paySumsStr.substring(1));
			if (isCommon) {
				// 计算普通价钱
				if (commPrice > jiajiPrice) {
					paySum += priceDifferens;
				} else {
					paySum -= priceDifferens;
				}

			} else {
				// 计算加急价钱
				if (jiajiPrice > commPrice) {
					paySum += priceDifferens;
				} else {
					paySum -= priceDifferens;
				}

			}
			// Uses the same HALF_UP two-decimal formatting as parseCartGoods, so both paths write
			// the total in the same form.
			String paySumStr = new BigDecimal(paySum).setScale(2,
					BigDecimal.ROUND_HALF_UP).toString();
			tv_pay_sums.setText("¥" + paySumStr);

		}
	}

	/**
	 * 加急配送点击
	 */
	@Override
	public void jiajiExpressClick(int position, int expressPosition) {
		// isCommon=false makes expressChange price the switch as a move to the distributionType
		// "1" option.
		expressChange(position, expressPosition, false);
	}

}
