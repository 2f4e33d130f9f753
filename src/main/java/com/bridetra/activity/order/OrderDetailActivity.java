/*
 * Loads one order using the "orderNo" extra and the current user id, then fills the detail layout
 * from the returned data object. showDetail sets each text view to a fixed label plus the raw
 * server string. It then appends one row per ordered item to the goods container, each built by
 * OrderListAdapter.goodsRow.
 */
package com.bridetra.activity.order;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.adapter.list.OrderListAdapter;
import com.bridetra.bean.OrderGoodsBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.Titlebar;

/**
 * 订单详情：商品、收货地址、金额和状态
 */
public class OrderDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_detail);
		mHttp = new MyHttpUtils(this);
		((Titlebar) findViewById(R.id.titlebar)).setTitle("订单详情");
		String url = URLConstants.ORDER_DETAIL + "?userId=" + UserInfo.getInstance().getUserId() + "&orderNo=" + getIntent().getStringExtra("orderNo");
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject resultObj = JSON.parseObject(responseInfo.result);
				int status = resultObj.getIntValue("status");
				if (status == 1) {
					showDetail(resultObj.getJSONObject("data"));
				} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
					LoginUtils.loginAgain(OrderDetailActivity.this, true);
				} else {
					ToastUtils.shortToast(OrderDetailActivity.this, resultObj.getString("msg"));
				}
			}
		});
	}

	private void showDetail(JSONObject data) {
		setText(R.id.tv_order_no, "订单编号：" + data.getString("orderNo"));
		setText(R.id.tv_order_status, data.getString("statusMsg"));
		setText(R.id.tv_order_time, "下单时间：" + data.getString("createdAt"));
		JSONObject address = data.getJSONObject("address");
		// 地址已被删除时服务器不返回address
		if (address != null) {
			setText(R.id.tv_addr_person, address.getString("recipient") + "  " + address.getString("recipientMobile"));
			setText(R.id.tv_addr_detail, address.getString("pcdName") + address.getString("address"));
		}
		// Amounts are shown as the server strings; for example, a couponAmount of "10" becomes
		// "优惠：-¥10".
		setText(R.id.tv_goods_amount, "商品金额：¥" + data.getString("goodsAmount"));
		setText(R.id.tv_shipping_fee, "运费：¥" + data.getString("expressPrice"));
		setText(R.id.tv_coupon_amount, "优惠：-¥" + data.getString("couponAmount"));
		setText(R.id.tv_pay_amount, "实付款：¥" + data.getString("payAmount"));
		LinearLayout llGoods = (LinearLayout) findViewById(R.id.ll_order_goods);
		// Rows are appended, not replaced, so one load leaves the container with one row per item.
		for (OrderGoodsBean goods : JSON.parseArray(data.getString("orderGoods"), OrderGoodsBean.class)) {
			llGoods.addView(OrderListAdapter.goodsRow(this, goods));
		}
	}

	/**
	 * Helper that expects the id to name a TextView in this layout.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
