/*
 * Shows the user's refund and after-sales orders as a paged list loaded ten at a time, with
 * pull-to-refresh and load-more. onCreate builds the list state, then the views, then asks for
 * page 1. Each request goes to a new CallBack, which turns the JSON reply into OrderRefundItemBean
 * rows, appends them and moves mCurrentPage forward. Refresh starts again at page 1; load-more
 * asks for mCurrentPage until it passes the server's totalPage. After that, message 999 on
 * mHandler ends paging. Tapping a row opens RefundDetailActivity with that row's refund fields.
 */
package com.bridetra.activity.order;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.adapter.list.OrderRefundListAdapter;
import com.bridetra.bean.OrderGoodsBean;
import com.bridetra.bean.OrderRefundItemBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;
import com.bridetra.view.mylistview.MyListView;
import com.bridetra.view.mylistview.MyListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class RefundOrderActivity extends BaseActivity implements OrderRefundListAdapter.IOnOrderListListener, MyListView.MyListViewListener {

	private Titlebar mTitlebar;

	private MyListView mListView;
	private List<OrderRefundItemBean> mDatas;
	private CallBack mCallBack;
	private OrderRefundListAdapter mAdapter;
	private RelativeLayout rl_order_null;

	/**
	 * Next page to request, starting at 1; onSuccess adds one after appending a page, so once page
	 * 1 has loaded it holds 2.
	 */
	private int mCurrentPage;
	/**
	 * totalPage from the latest successful reply; it stays 0 until the first one arrives.
	 */
	private int mPageCount;
	public final int MSG_UPDATE_ORDER = 1;
	private CustomDialog mLoadingDailog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_refund);
		mHttp = new MyHttpUtils(this);
		initData();
		initView();
		// initData must run before initView, which hands mAdapter its listener, and both must run
		// before the request, because CallBack.onStart uses the views.
		getOrderList(mCurrentPage);
	}

	private void initData() {
		mCurrentPage = 1;
		mLoadingDailog = null;
		mDatas = new ArrayList<OrderRefundItemBean>();
		mCallBack = new CallBack();
		mAdapter = new OrderRefundListAdapter(mContext, mDatas);
	}

	private void initView() {
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("退货\\售后");
		rl_order_null = (RelativeLayout) findViewById(R.id.rl_order_null);
		mListView = (MyListView) findViewById(R.id.order_list);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.default_bg)));
		mListView.setDividerHeight(BaseUtils.dp2px(mContext, 16));
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setMyListViewListenerAndDownloadID(this, 0);
		mAdapter.setListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		changeFooterViewState(MyListViewFooter.STATE_HIDE);
	}

	private void getOrderList(int page) {
		// For page 2 the query ends with "&page=2&pageSize=10".
		String url = URLConstants.ORDER_REFUND + "?userId=" + UserInfo.getInstance().getUserId() + "&page=" + page + "&pageSize=10";
		// Each request has its own callback: the reply to an earlier one is dropped.
		mCallBack = new CallBack();
		mHttp.doGet(url, mCallBack);
	}

	// 订单详情
	@Override
	public void onShowDetail(OrderRefundItemBean bean) {
		// A null row is ignored and nothing opens.
		if (bean != null) {
			Intent intent = new Intent(this, RefundDetailActivity.class);
			intent.putExtra("refundAmount", bean.getRefundAmount());
			intent.putExtra("refundReason", bean.getReason());
			intent.putExtra("refundCreateTime", bean.getCreatedAt());
			intent.putExtra("refundStatusMsg", bean.getRefundStatusMsg());
			intent.putExtra("refundType", bean.getRefundType());
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh(int id) {
		// Starting again at page 1 makes onSuccess clear mDatas, so the new rows replace the old
		// ones; pull-load is turned back on because message 999 may have turned it off.
		mCurrentPage = 1;
		mListView.setPullLoadEnable(true);
		getOrderList(mCurrentPage);
	}

	@Override
	public void onLoadMore(int id) {
		mListView.setPullLoadEnable(true);
		// With totalPage 3, loading page 3 leaves mCurrentPage at 4, so this test fails and 999
		// ends paging without a request; before any reply mPageCount is 0, so the test fails the
		// same way.
		if (mCurrentPage <= mPageCount) {
			getOrderList(mCurrentPage);
		} else {
			mHandler.sendEmptyMessage(999);
		}
	}

	class CallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			// Page 1 shows a loading dialog with the footer hidden, while later pages show only
			// the footer's loading state.
			if (mCurrentPage == 1) {
				mLoadingDailog = CustomDialog.createDialog(RefundOrderActivity.this, true, "正在加载...");
				mLoadingDailog.show();
				changeFooterViewState(MyListViewFooter.STATE_HIDE);
			} else {
				changeFooterViewState(MyListViewFooter.STATE_LOADING);
			}
			rl_order_null.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (this != mCallBack)
				return;
			if (mLoadingDailog != null)
				mLoadingDailog.dismiss();

			mListView.cHandler.sendEmptyMessage(0);
			mListView.cHandler.sendEmptyMessage(1);

			// Status 1 means the rows are in data; statuses 42170 to 42173 send the user to log in
			// again; any other status leaves the list as it is.
			JSONObject jsobj = JSON.parseObject(responseInfo.result);
			int status = jsobj.getIntValue("status");
			if (status == 1) {
				// Clearing only on page 1 makes later pages add to the rows already shown.
				if (mCurrentPage == 1)
					mDatas.clear();
				String data = jsobj.getString("data");
				// An empty data field shows the empty-order layout instead of the list, and
				// mCurrentPage does not move.
				if (!StringUtils.isEmpty(data)) {
					rl_order_null.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);

					JSONObject dataObj = JSON.parseObject(data);
					mPageCount = dataObj.getIntValue("totalPage");
					JSONArray orderArray = JSON.parseArray(dataObj.getString("orders"));
					for (int i = 0; i < orderArray.size(); i++) {
						JSONObject jobj = orderArray.getJSONObject(i);
						OrderRefundItemBean bean = JSON.parseObject(jobj.toJSONString(), OrderRefundItemBean.class);
						String goodsStr = jobj.getString("orderGoods");
						// orderGoods can be one object or an array, and both forms become a list
						// of OrderGoodsBean with the same eight fields; a string starting with
						// neither brace still sets an empty list on the row.
						if (!StringUtils.isEmpty(goodsStr)) {

							List<OrderGoodsBean> goodsLists = new ArrayList<OrderGoodsBean>();
							if (goodsStr.startsWith("{")) {
								JSONObject orderGoodsObj = jobj.getJSONObject("orderGoods");
								OrderGoodsBean goodsBean = new OrderGoodsBean();
								goodsBean.setDefaultImg(orderGoodsObj.getString("defaultImg"));
								goodsBean.setGoodsAmount(orderGoodsObj.getString("goodsAmount"));
								goodsBean.setGoodsCode(orderGoodsObj.getString("goodsCode"));
								goodsBean.setGoodsId(orderGoodsObj.getString("goodsId"));
								goodsBean.setGoodsQuantity(orderGoodsObj.getString("goodsQuantity"));
								goodsBean.setGoodsTitle(orderGoodsObj.getString("goodsTitle"));
								goodsBean.setGoodsUnitPrice(orderGoodsObj.getString("goodsUnitPrice"));
								goodsBean.setPayUnitPrice(orderGoodsObj.getString("payUnitPrice"));
								goodsLists.add(goodsBean);
							} else if (goodsStr.startsWith("[")) {
								JSONArray goodsArray = JSON.parseArray(jobj.getString("orderGoods"));
								for (int j = 0; j < goodsArray.size(); j++) {
									JSONObject obj = goodsArray.getJSONObject(j);
									OrderGoodsBean goodsBean = new OrderGoodsBean();
									goodsBean.setDefaultImg(obj.getString("defaultImg"));
									goodsBean.setGoodsAmount(obj.getString("goodsAmount"));
									goodsBean.setGoodsCode(obj.getString("goodsCode"));
									goodsBean.setGoodsId(obj.getString("goodsId"));
									goodsBean.setGoodsQuantity(obj.getString("goodsQuantity"));
									goodsBean.setGoodsTitle(obj.getString("goodsTitle"));
									goodsBean.setGoodsUnitPrice(obj.getString("goodsUnitPrice"));
									goodsBean.setPayUnitPrice(obj.getString("payUnitPrice"));
									goodsLists.add(goodsBean);
								}
							}
							bean.setGoods(goodsLists);
						}
						mDatas.add(bean);
					}
					mAdapter.notifyDataSetChanged();
					// The test runs before the increment, so it asks whether the page just loaded
					// is the last one; with totalPage 1, page 1 sends 999 and mCurrentPage then
					// becomes 2.
					if (mCurrentPage == mPageCount)
						mHandler.sendEmptyMessage(999);
					mCurrentPage++;
				} else {
					mListView.setVisibility(View.GONE);
					rl_order_null.setVisibility(View.VISIBLE);
				}
			} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				LoginUtils.loginAgain(RefundOrderActivity.this, true);
			}
		}

		/**
		 * mCurrentPage is not moved here, so the next load-more asks for the same page again.
		 */
		@Override
		public void onFailure(HttpException exception, String message) {
			if (mLoadingDailog != null)
				mLoadingDailog.dismiss();

			mListView.cHandler.sendEmptyMessage(0);
			mListView.cHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Message 999 ends paging: it stops the list's load indicators, disables pull-to-load and sets
	 * the footer to STATE_NO_MORE. MSG_UPDATE_ORDER reloads the current page.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_ORDER) {
				getOrderList(mCurrentPage);
			} else if (msg.what == 999) {
				mListView.cHandler.sendEmptyMessage(0);
				mListView.cHandler.sendEmptyMessage(1);
				mListView.setPullLoadEnable(false);
				changeFooterViewState(MyListViewFooter.STATE_NO_MORE);
			}
		}
	};

	/**
	 * If the list has no footer, nothing changes.
	 */
	private void changeFooterViewState(int state) {
		MyListViewFooter footerView = mListView.getMyListViewFooter();
		if (footerView != null) {
			footerView.setState(state);
		}
	}
	
}
