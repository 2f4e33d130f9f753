/*
 * Shows the orders of the user whose id UserInfo holds, in a paged pull-to-refresh list filtered
 * by a status tab, and lets the user pay for, confirm receipt of, cancel or open an order.
 * getOrderList builds a GET URL from mType and the page number, and the inner CallBack parses the
 * reply into mDatas, the list behind mAdapter. mCurrentPage and mPageCount are shared by the tab
 * clicks, refresh, load-more, the broadcast receiver and mHandler, and together they decide which
 * page comes next and when paging stops. Status changes go through updateOrderStatus, which posts
 * the order number with an operation code and drops the order from the list on success. Cancelling
 * first collects a reason in CancelOrderPopWindow, which dims the activity while it is shown.
 */
package com.bridetra.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.goods.GoodsDetailActivity;
import com.bridetra.adapter.list.OrderListAdapter;
import com.bridetra.bean.OrderGoodsBean;
import com.bridetra.bean.OrderItemBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.DialogUtils;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.Utils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;
import com.bridetra.view.mylistview.MyListView;
import com.bridetra.view.mylistview.MyListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity implements OnClickListener,OrderListAdapter.IOnOrderListListener, com.bridetra.view.mylistview.MyListView.MyListViewListener {

	/**
	 * These values are sent unchanged as the status query parameter of the list request, so they
	 * must match the server's status codes; only 0 to 4 have a tab in this screen.
	 */
	public final static int TYPE_ALL_ORDER = 0;//全部订单
	public final static int TYPE_NO_PAY_ORDER = 1;//待付款
	public final static int TYPE_NO_SEND_ORDER = 2;//待发货
	public final static int TYPE_NO_RECE_ORDER = 3;//待收货
	public final static int TYPE_RECE_ORDER = 4;//待评价
	public final static int TYPE_CANCEL_ORDER = 6;//已取消
	public final static int TYPE_FINISH_ORDER = 7;//已完成
	
	/**
	 * Message code for mHandler: on this value it reloads the page in mCurrentPage.
	 */
	public final int MSG_UPDATE_ORDER = 1;
	
	private Titlebar mTitlebar;
	private TextView tv_all_order,tv_nopayment_order,tv_nosend_order,tv_receiver_order;
	private TextView tv_finish_order;
	/**五根可选择的线**/
	private ImageView iv_all_order,iv_nopayment_order,iv_nosend_order,iv_receiver_order,iv_finish_order;
	/** 部分状态点击不同的弹窗**/
	private LinearLayout ll_root;

	/**默认显示的类型，用于用户点击的时候**/
	private int mType = TYPE_ALL_ORDER;

	/**
	 * Built over mDatas, so every change made to mDatas in this class is followed by
	 * notifyDataSetChanged to keep the rows in step.
	 */
	private OrderListAdapter mAdapter;

	private RelativeLayout rl_order_null;
	
	private MyListView mListView;
	private List<OrderItemBean> mDatas;
	/**
	 * Next page to request, starting at 1. It is only advanced after a successful non-empty reply,
	 * so after page 2 of 3 arrives it holds 3.
	 */
	private int mCurrentPage = 1;
	/**
	 * Total page count taken from the last reply's totalPage field; 0 until the first reply
	 * arrives.
	 */
	private int mPageCount = 0;
	/**
	 * Shared by list loads and status updates; each onStart replaces the reference, so only the
	 * newest dialog can be dismissed through it.
	 */
	private CustomDialog mLoadingDailog = null;
	private Dialog mCommitDialog;
	private Dialog mConfirmDialog;
	private OrderItemBean mCurrentBean;
	private ProgressDialog mProgressDialog;
	/**
	 * The callback of the newest list request; replies to any other CallBack instance compare
	 * unequal to it and are ignored.
	 */
	private CallBack mCallBack;
	private OrderReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView because initView hands mAdapter to the list, and both
		// must run before the first load because the callback updates mListView and the footer.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order);
		// mHttp is not declared in this class; it is assigned here before any request is made.
		mHttp = new MyHttpUtils(this);
		initData();
		initView();
		// The first page loads before the receiver is registered, so a broadcast can only trigger
		// a reload after this request has been sent.
		getOrderList(mCurrentPage);
		
		//订单变化时的广播
		mReceiver = new OrderReceiver();
		IntentFilter filter = new IntentFilter("com.bridetra.order.refesh");
		registerReceiver(mReceiver, filter);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
		// activity.
		unregisterReceiver(mReceiver);
	}


	private void initData(){
		mDatas = new ArrayList<OrderItemBean>();
		//默认显示全部订单
		mType = getIntent().getIntExtra("type",TYPE_ALL_ORDER);
		mCallBack = new CallBack();
		mAdapter = new OrderListAdapter(mContext,mDatas);
		mAdapter.setListener(this);
	}
	
	private void initView(){
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("全部订单");
		tv_all_order = (TextView) findViewById(R.id.tv_all_order);
		tv_nopayment_order = (TextView) findViewById(R.id.tv_nopayment_order);
		tv_nosend_order = (TextView) findViewById(R.id.tv_nosend_order);
		tv_receiver_order = (TextView) findViewById(R.id.tv_receiver_order);
		tv_finish_order = (TextView) findViewById(R.id.tv_finish_order);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		
		tv_all_order.setOnClickListener(this);
		tv_nopayment_order.setOnClickListener(this);
		tv_nosend_order.setOnClickListener(this);
		tv_receiver_order.setOnClickListener(this);
		tv_finish_order.setOnClickListener(this);
		
		iv_all_order = (ImageView) findViewById(R.id.iv_all_order);
		iv_nopayment_order = (ImageView) findViewById(R.id.iv_nopayment_order);
		iv_nosend_order = (ImageView) findViewById(R.id.iv_nosend_order);
		iv_receiver_order = (ImageView) findViewById(R.id.iv_receiver_order);
		iv_finish_order= (ImageView) findViewById(R.id.iv_finish_order);
		
		rl_order_null = (RelativeLayout) findViewById(R.id.rl_order_null);
		mListView = (MyListView) findViewById(R.id.order_list);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.default_bg)));
		mListView.setDividerHeight(BaseUtils.dp2px(mContext, 16));
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setMyListViewListenerAndDownloadID(this, 0);
		mAdapter.setListener(this);
		mListView.setAdapter(mAdapter);
		// The footer starts in the loading state; CallBack.onStart hides it for page-1 loads.
		changeFooterViewState(MyListViewFooter.STATE_LOADING);
	}
	
	/**
	 * 重置顶部标签
	 * */
	private void resetTabView(){
		// Each tab is set independently from mType: the matching one gets red text and a visible
		// underline, the rest get the common colour and an invisible one. The fifth tab
		// (tv_finish_order) matches TYPE_RECE_ORDER (4); for mType 6 or 7 no tab is highlighted.
		if(mType == TYPE_ALL_ORDER){
			tv_all_order.setTextColor(getResources().getColor(R.color.red));
			iv_all_order.setVisibility(View.VISIBLE);
		}else{
			tv_all_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_all_order.setVisibility(View.INVISIBLE);
		}
		if(mType == TYPE_NO_PAY_ORDER){
			tv_nopayment_order.setTextColor(getResources().getColor(R.color.red));
			iv_nopayment_order.setVisibility(View.VISIBLE);
		}else{
			tv_nopayment_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_nopayment_order.setVisibility(View.INVISIBLE);
		}
		if(mType == TYPE_NO_SEND_ORDER){
			tv_nosend_order.setTextColor(getResources().getColor(R.color.red));
			iv_nosend_order.setVisibility(View.VISIBLE);
		}else{
			tv_nosend_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_nosend_order.setVisibility(View.INVISIBLE);
		}
		if(mType == TYPE_NO_RECE_ORDER){
			tv_receiver_order.setTextColor(getResources().getColor(R.color.red));
			iv_receiver_order.setVisibility(View.VISIBLE);
		}else{
			tv_receiver_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_receiver_order.setVisibility(View.INVISIBLE);
		}
		if(mType == TYPE_RECE_ORDER){
			tv_finish_order.setTextColor(getResources().getColor(R.color.red));
			iv_finish_order.setVisibility(View.VISIBLE);
		}else{
			tv_finish_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_finish_order.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Load-more is re-enabled on every tab click because the end-of-pages message (999)
		// switches it off.
		mListView.setPullLoadEnable(true);
		if(vId == R.id.tv_all_order){
			// Clicking the tab already shown does nothing; otherwise the filter changes and the
			// list restarts at page 1.
			if(mType != TYPE_ALL_ORDER){
				mType = TYPE_ALL_ORDER;
				mCurrentPage = 1;
				getOrderList(mCurrentPage);
			}
		}else if(vId == R.id.tv_nopayment_order){
			if(mType != TYPE_NO_PAY_ORDER){
				mType = TYPE_NO_PAY_ORDER;
				mCurrentPage = 1;
				getOrderList(mCurrentPage);
			}
		}else if(vId == R.id.tv_nosend_order){
			if(mType != TYPE_NO_SEND_ORDER){
				mType = TYPE_NO_SEND_ORDER;
				mCurrentPage = 1;
				getOrderList(mCurrentPage);
			}
		}else if(vId == R.id.tv_receiver_order){
			if(mType != TYPE_NO_RECE_ORDER){
				mType = TYPE_NO_RECE_ORDER;
				mCurrentPage = 1;
				getOrderList(mCurrentPage);
			}
		}else if(vId == R.id.tv_finish_order){
			if(mType != TYPE_RECE_ORDER){
				mType = TYPE_RECE_ORDER;
				mCurrentPage = 1;
				getOrderList(mCurrentPage);
			}
		}
	}
	
	private void getOrderList(int page){
		// Page 1 replaces the list, so the old rows are cleared and the adapter told at once;
		// later pages append to what is there.
		if(page == 1){
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		resetTabView();
		//userId,status,page,pageSize
		String url = URLConstants.ORDER_LIST + "?userId=" + UserInfo.getInstance().getUserId() + "&status=" + mType + "&page=" + page + "&pageSize=10";
		// Each request has its own callback: the reply to an earlier one is dropped.
		mCallBack = new CallBack();
		mHttp.doGet(url, mCallBack);
	}
	
	private void updateOrderStatus(final OrderItemBean bean,final String type, String remark,final String showMessage,final String finishMessage){
		// mCurrentBean is the order sent last. The success callback removes this call's own order
		// object from mDatas, not the one at any position.
		mCurrentBean = bean;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
		params.addBodyParameter("orderNo", bean.getOrderNo());
		params.addBodyParameter("opType", type);
		// Only operation "6" (cancel) carries the remark; "4" (confirm receipt) sends just userId,
		// orderNo and opType.
		if("6".equals(type)){
			params.addBodyParameter("remark", remark);
		}
		mHttp.doPost(URLConstants.ORDER_UPDATE, params, new MyHttpCallback(){
			
			@Override
			public void onStart() {
				// showMessage is the text shown while the post is in flight; finishMessage is
				// toasted only when the server answers with status 1.
				mLoadingDailog = CustomDialog.createDialog(OrderActivity.this, true, showMessage);
				mLoadingDailog.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(mLoadingDailog!=null){
					mLoadingDailog.dismiss();
				}
				String str = responseInfo.result;
				JSONObject object = JSON.parseObject(str);
				int status = object.getIntValue("status");
				String msgStr = object.getString("msg");
				// Status 1 means the change was accepted. The order then leaves this list,
				// whatever tab is shown, without reloading from the server.
				if(status == 1){
					ToastUtils.shortToast(mContext, finishMessage);
					// List.remove(Object) matches by equals; if the list was reloaded while the
					// post was pending and no element matches, nothing is removed and the adapter
					// is still notified.
					mDatas.remove(bean);//得到刚刚的订单实体类
					//当数量为0
					if(mDatas.size() == 0){
						rl_order_null.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
				}else if(status == 42170 || status == 42171 || status == 42172 || status ==42173){
					LoginUtils.loginAgain(OrderActivity.this, true);
				}else{
					ToastUtils.shortToast(mContext, msgStr);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure only closes the dialog; no message is shown and the list is
				// left as it was.
				if(mLoadingDailog!=null){
					mLoadingDailog.dismiss();
				}
			}
		});
	}

	@Override
	public void onCancelOrder(int pos) {
		// pos indexes mDatas; the order is fixed when the popup opens and is the one the popup
		// later cancels.
		OrderItemBean bean = mDatas.get(pos);
		CancelOrderPopWindow popWindow = new CancelOrderPopWindow(mContext,bean);
		popWindow.showPopupWindow(ll_root);
	}

	@Override
	public void onPayOrder(int pos) {
		OrderItemBean bean = mDatas.get(pos);
		Intent intent = new Intent(mContext, OrderPayActivity.class);
		Bundle bundle = new Bundle();
		//需要使用订单号
		bundle.putBoolean("fromMyOrder", true);
		// Defaults to "alipay"; a payType of 1 keeps it, 5 gives "wxpay", and any other value also
		// keeps "alipay".
		String payType = "alipay";
		if(bean.getPayType() == 1){
			payType = "alipay";
		}else if(bean.getPayType() == 5){
			payType = "wxpay";
		}
		bundle.putString("payType", payType);
		// The order number is passed as paySn, and useOrderSnParams asks OrderPayActivity to pay
		// by that order number.
		bundle.putString("paySn", bean.getOrderNo());
		bundle.putString("payAmount", StringUtils.isEmptyInitPrice(bean.getPayAmount()));
		bundle.putBoolean("useOrderSnParams", true);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	@Override
	public void onCommitOrder(final int position) {
		mCommitDialog = DialogUtils.getDeleteDialog(mContext, "您要确认收货吗", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is looked up when the user confirms, using the position given when the
				// dialog was opened, then sent with operation "4".
				OrderItemBean bean = mDatas.get(position);
				updateOrderStatus(bean, "4", "", "确认收货中...", "确认收货成功");
				mCommitDialog.dismiss();
			}
		});
		mCommitDialog.show();
	}
	
	private void initPopopWindow(PopupWindow pWindow,boolean isAddAnim) {
		// Sizes the popup to its content. A focusable popup with a background drawable and outside
		// touches enabled closes when the user taps outside it.
		pWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        pWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0x88000000);
        // Dims the activity to half opacity while the popup is up; the popup's dismiss listener
        // calls the same helper with 1.
        Utils.backgroundAlpha((Activity) mContext, (float) 0.5);
        pWindow.setBackgroundDrawable(dw);
        pWindow.setFocusable(true);
        pWindow.setOutsideTouchable(true);
        pWindow.update();
	}

	@Override
	public void onGoodsDetail(String goodsId) {
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra("goods_id", goodsId);
		startActivity(intent);
	}

	@Override
	public void onShowOrderDetail(String orderNo) {
		// An empty order number opens nothing.
		if(StringUtils.isEmpty(orderNo)){
			return;
		}
		showOrderDetail(orderNo);
	}
	
	private void showOrderDetail(String orderNo){
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("orderNo", orderNo);
		startActivity(intent);
	}
	
	/**
	 * The callback of one order-list request; only the latest request's (mCallBack) reply is used,
	 * so mCurrentPage still holds the page that was requested.
	 */
	class CallBack extends MyHttpCallback{
		
		@Override
		public void onStart() {
			// A first-page load shows a blocking dialog and hides the footer; any later page shows
			// the footer's loading state instead.
			if(mCurrentPage == 1){
				// The dialog of a page-1 load still pending gives way to this one.
				if(mLoadingDailog!=null){
					mLoadingDailog.dismiss();
				}
				mLoadingDailog = CustomDialog.createDialog(OrderActivity.this, true, "正在加载...");
				mLoadingDailog.show();
				changeFooterViewState(MyListViewFooter.STATE_HIDE);
			}else{
				changeFooterViewState(MyListViewFooter.STATE_LOADING);
			}
			// The empty-state view is hidden for every load; onSuccess shows it again if the reply
			// carries no data.
			rl_order_null.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if(this != mCallBack){
				return;
			}
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
			// The same pair of list messages is sent on success, on failure and at the end of
			// paging.
			mListView.cHandler.sendEmptyMessage(0);
			mListView.cHandler.sendEmptyMessage(1);
			String str = responseInfo.result;
			JSONObject parseObject = JSON.parseObject(str);
			int status = parseObject.getIntValue("status");
			// Other status values that are not one of the four re-login codes are ignored
			// silently, leaving the list as it was.
			if(status == 1){
				String data = parseObject.getString("data");
				// With empty data the empty-state view replaces the list and mCurrentPage is not
				// advanced, so a later load-more asks for the same page.
				if(StringUtils.isEmpty(data)){
					rl_order_null.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					rl_order_null.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					JSONObject dataObj = JSON.parseObject(data); 
					// A missing totalPage reads as 0; with mCurrentPage at 1 the end check below
					// then fails, and the next load-more sees 2 > 0 and stops paging.
					mPageCount = dataObj.getIntValue("totalPage");
					JSONArray orderArray = JSON.parseArray(dataObj.getString("orders"));
					// The orders array may be absent or empty; the page still counts as loaded and
					// mCurrentPage still advances.
					if(!StringUtils.isEmpty(orderArray)){
						for(int i=0;i<orderArray.size();i++){
							JSONObject jobj = orderArray.getJSONObject(i);
							OrderItemBean bean = JSON.parseObject(jobj.toJSONString(), OrderItemBean.class);
							String goodsStr = jobj.getString("orderGoods");
							// Goods are optional per order; without an orderGoods array the bean
							// keeps whatever goods the first parse gave it.
							if(!StringUtils.isEmpty(goodsStr)){
								JSONArray goodsArray = JSON.parseArray(jobj.getString("orderGoods"));
								List<OrderGoodsBean> goods_lists = new ArrayList<OrderGoodsBean>();
								for(int j=0;j<goodsArray.size();j++){
									JSONObject obj = goodsArray.getJSONObject(j);
									OrderGoodsBean goodsBean = JSON.parseObject(obj.toJSONString(), OrderGoodsBean.class);
									goods_lists.add(goodsBean);
								}
								bean.setGoods(goods_lists);
							}
							mDatas.add(bean);
						}
					}
					/**
					 * 更新适配器
					 * */
					mAdapter.notifyDataSetChanged();
					// Checked before the increment: with totalPage 3, receiving page 3 sends 999
					// to stop paging, then mCurrentPage becomes 4 so onLoadMore also refuses
					// further pages.
					if(mCurrentPage == mPageCount){
						mHandler.sendEmptyMessage(999);
					}
					/**
					 * 当前页增加
					 * */
					mCurrentPage++;
				}
			}else if(status == 42170 || status == 42171 || status == 42172 || status ==42173){
				LoginUtils.loginAgain(OrderActivity.this, true);
			}
		}
		
		@Override
		public void onFailure(HttpException error, String msg) {
			if(this != mCallBack){
				return;
			}
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
			mListView.cHandler.sendEmptyMessage(0);
			mListView.cHandler.sendEmptyMessage(1);
		}

	};
	
	private void changeFooterViewState(int state){
		// The footer may not exist yet, in which case the state change is skipped.
		MyListViewFooter footerView = mListView.getMyListViewFooter();
		if(footerView != null){
			footerView.setState(state);
		}
	}
	
	/**
	 * 自定义取消弹窗
	 * */
	private class CancelOrderPopWindow extends PopupWindow{

		/**
		 * Popup that collects a cancel reason for one order. cancelReason holds the last preset
		 * reason tapped; when the free-text area is open the typed text is used instead.
		 */
		private View contentView;
		private Button btn_ok,btn_cancel;
		
		private RelativeLayout rl_no_buy,rl_high_price,rl_price_stand,rl_product_empty,rl_order_replace,rl_add_delete_product,rl_address_error,rl_send_long,rl_order_error,rl_other_reason;
		private TextView tv_no_buy,tv_high_price,tv_price_stand,tv_product_empty,tv_order_replace,tv_add_delete_product,tv_address_error,tv_send_long,tv_order_error,tv_other_reason;
		private ImageView iv_icon_1,iv_icon_2,iv_icon_3,iv_icon_4,iv_icon_5,iv_icon_6,iv_icon_7,iv_icon_8,iv_icon_9,iv_icon_10;
		private LinearLayout ll_other_reason_layout;
		private View view_other_reason;
		private EditText et_other_reason;
		private String cancelReason;
		
		/**
		 * bean is captured by the OK handler, so the popup always cancels the order it was opened
		 * for, even if the list changes meanwhile.
		 */
		public CancelOrderPopWindow(final Context context,final OrderItemBean bean) {
			super();
			contentView = View.inflate(context, R.layout.popup_cancel_order, null);
			setContentView(contentView);
			btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
			btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
			
			rl_no_buy = (RelativeLayout) contentView.findViewById(R.id.rl_no_buy);
			rl_high_price = (RelativeLayout) contentView.findViewById(R.id.rl_high_price);
			rl_price_stand = (RelativeLayout) contentView.findViewById(R.id.rl_price_stand);
			rl_product_empty = (RelativeLayout) contentView.findViewById(R.id.rl_product_empty);
			rl_order_replace = (RelativeLayout) contentView.findViewById(R.id.rl_order_replace);
			rl_add_delete_product = (RelativeLayout) contentView.findViewById(R.id.rl_add_delete_product);
			rl_address_error = (RelativeLayout) contentView.findViewById(R.id.rl_address_error);
			rl_send_long = (RelativeLayout) contentView.findViewById(R.id.rl_send_long);
			rl_order_error = (RelativeLayout) contentView.findViewById(R.id.rl_order_error);
			rl_other_reason = (RelativeLayout) contentView.findViewById(R.id.rl_other_reason);
			
			tv_no_buy = (TextView) contentView.findViewById(R.id.tv_no_buy);
			tv_high_price = (TextView) contentView.findViewById(R.id.tv_high_price);
			tv_price_stand = (TextView) contentView.findViewById(R.id.tv_price_stand);
			tv_product_empty = (TextView) contentView.findViewById(R.id.tv_product_empty);
			tv_order_replace = (TextView) contentView.findViewById(R.id.tv_order_replace);
			tv_add_delete_product = (TextView) contentView.findViewById(R.id.tv_add_delete_product);
			tv_address_error = (TextView) contentView.findViewById(R.id.tv_address_error);
			tv_send_long = (TextView) contentView.findViewById(R.id.tv_send_long);
			tv_order_error = (TextView) contentView.findViewById(R.id.tv_order_error);
			tv_other_reason = (TextView) contentView.findViewById(R.id.tv_other_reason);
			
			iv_icon_1 = (ImageView) contentView.findViewById(R.id.iv_icon_1);
			iv_icon_2 = (ImageView) contentView.findViewById(R.id.iv_icon_2);
			iv_icon_3 = (ImageView) contentView.findViewById(R.id.iv_icon_3);
			iv_icon_4 = (ImageView) contentView.findViewById(R.id.iv_icon_4);
			iv_icon_5 = (ImageView) contentView.findViewById(R.id.iv_icon_5);
			iv_icon_6 = (ImageView) contentView.findViewById(R.id.iv_icon_6);
			iv_icon_7 = (ImageView) contentView.findViewById(R.id.iv_icon_7);
			iv_icon_8 = (ImageView) contentView.findViewById(R.id.iv_icon_8);
			iv_icon_9 = (ImageView) contentView.findViewById(R.id.iv_icon_9);
			iv_icon_10 = (ImageView) contentView.findViewById(R.id.iv_icon_10);
			ll_other_reason_layout = (LinearLayout) contentView.findViewById(R.id.ll_other_reason_layout);
			view_other_reason = contentView.findViewById(R.id.view_other_reason);
			et_other_reason = (EditText) contentView.findViewById(R.id.et_other_reason);
			
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With the free-text area open the typed reason is required and any preset
					// reason picked earlier is ignored; an empty entry keeps the popup open with a
					// prompt.
					if(ll_other_reason_layout.getVisibility() == View.VISIBLE){
						//显示
						cancelReason = et_other_reason.getText().toString().trim();
						if(StringUtils.isEmpty(cancelReason)){
							ToastUtils.shortToast(OrderActivity.this, "请输入取消原因");
							return;
						}else{
							updateOrderStatus(bean, "6", cancelReason, "取消订单中...", "取消成功");
							dismiss();
						}
					}else{
						// Without the free-text area a preset reason must have been tapped; until
						// then cancelReason is null and the popup stays open.
						if(!StringUtils.isEmpty(cancelReason)){
							updateOrderStatus(bean, "6", cancelReason, "取消订单中...", "取消成功");
							dismiss();
						}else{
							ToastUtils.shortToast(OrderActivity.this, "请选择取消原因");
						}
					}
				}
			});
			// Each preset row follows the same three steps: close the free-text area, mark its own
			// circle, and store its label text as the reason.
			rl_no_buy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOtherReasonLayout(false);
					iconSelect(1);
					cancelReason = tv_no_buy.getText().toString().trim();
				}
			});
			rl_high_price.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOtherReasonLayout(false);
					iconSelect(2);
					cancelReason = tv_high_price.getText().toString().trim();
				}
			});
			rl_price_stand.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOtherReasonLayout(false);
					iconSelect(3);
					cancelReason = tv_price_stand.getText().toString().trim();
				}
			});
			rl_product_empty.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOtherReasonLayout(false);
					iconSelect(4);
					cancelReason = tv_product_empty.getText().toString().trim();
				}
			});
			rl_order_replace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOtherReasonLayout(false);
					iconSelect(5);
					cancelReason = tv_order_replace.getText().toString().trim();
				}
			});
			rl_add_delete_product.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOtherReasonLayout(false);
					iconSelect(6);
					cancelReason = tv_add_delete_product.getText().toString().trim();
				}
			});
			rl_address_error.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOtherReasonLayout(false);
					iconSelect(7);
					cancelReason = tv_address_error.getText().toString().trim();
				}
			});
			rl_send_long.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOtherReasonLayout(false);
					iconSelect(8);
					cancelReason = tv_send_long.getText().toString().trim();
				}
			});
			rl_order_error.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOtherReasonLayout(false);
					iconSelect(9);
					cancelReason = tv_order_error.getText().toString().trim();
				}
			});
			// The "other" row opens the free-text area; the label stored here is replaced by the
			// typed text when OK is pressed.
			rl_other_reason.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//显示
					showOtherReasonLayout(true);
					iconSelect(10);
					cancelReason = tv_other_reason.getText().toString().trim();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			// Restores full opacity on every dismissal, whether by OK, the cancel button or a tap
			// outside.
			this.setOnDismissListener(new PopupWindow.OnDismissListener() {
	            @Override
	            public void onDismiss() {
	             Utils.backgroundAlpha((Activity)mContext, 1);
	            }
	        });
			// Runs last, after the content view and handlers are set, so the sizing and background
			// apply to the finished popup.
			initPopopWindow(this, true);
		}
		
		/**
		 * The input row and its divider view are shown or hidden together.
		 */
		private void showOtherReasonLayout(boolean isShow){
			if(isShow){
				ll_other_reason_layout.setVisibility(View.VISIBLE);
				view_other_reason.setVisibility(View.VISIBLE);
			}else{
				ll_other_reason_layout.setVisibility(View.GONE);
				view_other_reason.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 渲染点击
		 * */
		private void iconSelect(int position){
			// All ten circles are reset first so exactly one is marked; a position outside 1 to 10
			// leaves none marked.
			iv_icon_1.setBackgroundResource(R.drawable.circle_select_normal);
			iv_icon_2.setBackgroundResource(R.drawable.circle_select_normal);
			iv_icon_3.setBackgroundResource(R.drawable.circle_select_normal);
			iv_icon_4.setBackgroundResource(R.drawable.circle_select_normal);
			iv_icon_5.setBackgroundResource(R.drawable.circle_select_normal);
			iv_icon_6.setBackgroundResource(R.drawable.circle_select_normal);
			iv_icon_7.setBackgroundResource(R.drawable.circle_select_normal);
			iv_icon_8.setBackgroundResource(R.drawable.circle_select_normal);
			iv_icon_9.setBackgroundResource(R.drawable.circle_select_normal);
			iv_icon_10.setBackgroundResource(R.drawable.circle_select_normal);
			switch (position) {
			case 1:
				iv_icon_1.setBackgroundResource(R.drawable.circle_select_pressed);
				break;
			case 2:
				iv_icon_2.setBackgroundResource(R.drawable.circle_select_pressed);
				break;
			case 3:
				iv_icon_3.setBackgroundResource(R.drawable.circle_select_pressed);
				break;
			case 4:
				iv_icon_4.setBackgroundResource(R.drawable.circle_select_pressed);
				break;
			case 5:
				iv_icon_5.setBackgroundResource(R.drawable.circle_select_pressed);
				break;
			case 6:
				iv_icon_6.setBackgroundResource(R.drawable.circle_select_pressed);
				break;
			case 7:
				iv_icon_7.setBackgroundResource(R.drawable.circle_select_pressed);
				break;
			case 8:
				iv_icon_8.setBackgroundResource(R.drawable.circle_select_pressed);
				break;
			case 9:
				iv_icon_9.setBackgroundResource(R.drawable.circle_select_pressed);
				break;
			case 10:
				iv_icon_10.setBackgroundResource(R.drawable.circle_select_pressed);
				break;
			default:
				break;
			}
			
		}
		
		private void showPopupWindow(View parent) {  
	        // Showing is skipped while the popup is already up; it is centred in the window of the
	        // given parent.
	        if (!this.isShowing()) {  
	        	int[] location = new int[2];  
	        	parent.getLocationInWindow(location); 
	        	this.showAtLocation(parent, Gravity.CENTER, 0, 0);
	        }  
	    }  
	}
	
	class OrderReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any order-refresh broadcast reloads the current tab from page 1, replacing the list.
			mCurrentPage = 1;
			getOrderList(mCurrentPage);
		}
	}


	@Override
	public void onRefresh(int id) {
		// Pull-to-refresh restarts at page 1 and re-enables load-more in case the end of paging
		// had switched it off.
		mCurrentPage = 1;
		mListView.setPullLoadEnable(true);
		getOrderList(mCurrentPage);
	}


	@Override
	public void onLoadMore(int id) {
		mListView.setPullLoadEnable(true);
		// mCurrentPage is the next unloaded page, so it is fetched while it does not exceed
		// mPageCount; past that, the end-of-paging state is shown instead of a request.
		if(mCurrentPage <= mPageCount){
			getOrderList(mCurrentPage);
		}else if(mCurrentPage > mPageCount){
			mHandler.sendEmptyMessage(999);
		}
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// MSG_UPDATE_ORDER reloads the page in mCurrentPage. Message 999 finishes the list's
			// pending state, turns load-more off and shows the no-more footer; refresh or a tab
			// click turns load-more back on.
			if(msg.what == MSG_UPDATE_ORDER){
				getOrderList(mCurrentPage);
			}else if(msg.what == 999){
				mListView.cHandler.sendEmptyMessage(0);
				mListView.cHandler.sendEmptyMessage(1);
				mListView.setPullLoadEnable(false);
				changeFooterViewState(MyListViewFooter.STATE_NO_MORE);
			}
		};
	};
}
