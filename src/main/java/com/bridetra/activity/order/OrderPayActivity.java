/*
 * Lets the user choose a payment method for an order and pay it. The method list is fetched for
 * the paySn, and the entry whose payment_code equals the "payType" extra starts checked; tapping a
 * row moves the check and updates mPayType. On pay, alipay and wxpay go through PayGateway and its
 * returned result, while every other method is posted to the server. Success in either path opens
 * PaySuccessActivity. The screen finishes itself right after that only for offline payment;
 * otherwise it closes when the payment-finished broadcast arrives.
 */
package com.bridetra.activity.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.pay.PaySuccessActivity;
import com.bridetra.adapter.list.PayListAdapter;
import com.bridetra.bean.PayListBean;
import com.bridetra.bean.UserInfo;
import com.bridetra.pay.PayGateway;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单支付：支付宝、微信走支付网关；余额、线下支付走服务器
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tv_pay_state;
	private List<PayListBean> mPayList = new ArrayList<PayListBean>();
	private PayListAdapter mAdapter;
	/**
	 * The payment code in use. It starts from the intent extra and then follows the row the user
	 * taps.
	 */
	private String mPayType;
	private String mPaySn;
	private String mPayAmount;
	/**
	 * Passed to PaySuccessActivity unchanged.
	 */
	private boolean mIsFromMyOrder;
	private PayFinishReceiver mReceiver;

	/**
	 * Any broadcast of the registered action closes this screen; the intent's contents are not
	 * read.
	 */
	class PayFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_pay);
		mHttp = new MyHttpUtils(this);
		mPayType = getIntent().getStringExtra("payType");
		mPaySn = getIntent().getStringExtra("paySn");
		mPayAmount = getIntent().getStringExtra("payAmount");
		mIsFromMyOrder = getIntent().getBooleanExtra("fromMyOrder", false);
		((Titlebar) findViewById(R.id.titlebar)).setTitle("订单支付");
		((TextView) findViewById(R.id.tv_pay_sn)).setText("订单编号：" + mPaySn);
		((TextView) findViewById(R.id.tv_pay_amount)).setText("¥" + mPayAmount);
		tv_pay_state = (TextView) findViewById(R.id.tv_pay_state);
		ListView lvPay = (ListView) findViewById(R.id.lv_pay_list);
		mAdapter = new PayListAdapter(this, mPayList);
		lvPay.setAdapter(mAdapter);
		lvPay.setOnItemClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		// 支付完成（PaySuccessActivity）时关闭
		mReceiver = new PayFinishReceiver();
		registerReceiver(mReceiver, new IntentFilter("com.bridetra.activity.orderpaymentfinish"));
		getPayList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private void getPayList() {
		String url = URLConstants.PAY_LIST + "?userId=" + UserInfo.getInstance().getUserId() + "&paySn=" + mPaySn;
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject resultObj = JSON.parseObject(responseInfo.result);
				int status = resultObj.getIntValue("status");
				if (status == 1) {
					// The list is cleared first so a repeated load does not duplicate rows; the
					// adapter holds this same list object.
					mPayList.clear();
					mPayList.addAll(JSON.parseArray(resultObj.getJSONObject("data").getString("list"), PayListBean.class));
					for (PayListBean bean : mPayList) {
						// Because equals is called on the server code, a null payType extra just
						// leaves every row unchecked.
						bean.setChecked(bean.getPayment_code().equals(mPayType));
					}
					mAdapter.notifyDataSetChanged();
				} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
					LoginUtils.loginAgain(OrderPayActivity.this, true);
				} else {
					ToastUtils.shortToast(OrderPayActivity.this, resultObj.getString("msg"));
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mPayType = mPayList.get(position).getPayment_code();
		for (PayListBean bean : mPayList) {
			// Each bean is compared by reference to the tapped one, so exactly one row ends up
			// checked.
			bean.setChecked(bean == mPayList.get(position));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if ("alipay".equals(mPayType) || "wxpay".equals(mPayType)) {
			// The gateway result is read straight from the call; anything other than RESULT_PAID
			// is treated as unpaid.
			if (PayGateway.RESULT_PAID.equals(PayGateway.pay(this, mPayType, mPaySn, mPayAmount))) {
				paySuccess(mPayType);
			} else {
				tv_pay_state.setText("支付未完成，订单未支付");
				ToastUtils.shortToast(this, "支付未完成");
			}
			// This return keeps gateway methods from reaching the server request below.
			return;
		}
		// 余额（yue）、线下支付（cod）
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getInstance().getUserId());
		params.addBodyParameter("paySn", mPaySn);
		params.addBodyParameter("payType", mPayType);
		mHttp.doPost(URLConstants.ORDER_PAY, params, new MyHttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject resultObj = JSON.parseObject(responseInfo.result);
				int status = resultObj.getIntValue("status");
				if (status == 1) {
					// cod is reported to the success screen as offlinepay; other methods, such as
					// yue, pass through unchanged.
					paySuccess("cod".equals(mPayType) ? "offlinepay" : mPayType);
				} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
					LoginUtils.loginAgain(OrderPayActivity.this, true);
				} else {
					// The server message is both shown in the status line and shown as a toast.
					tv_pay_state.setText(resultObj.getString("msg"));
					ToastUtils.shortToast(OrderPayActivity.this, resultObj.getString("msg"));
				}
			}
		});
	}

	private void paySuccess(String payType) {
		Intent intent = new Intent(this, PaySuccessActivity.class);
		intent.putExtra("order_sn", mPaySn);
		intent.putExtra("payType", payType);
		intent.putExtra("fromMyOrder", mIsFromMyOrder);
		startActivity(intent);
		// 线下支付不发送 orderpaymentfinish 广播
		if ("offlinepay".equals(payType)) {
			finish();
		}
	}
}
