/*
 * Shows the order number of a paid order and sends broadcasts so other screens learn of the
 * result. initData reads order_sn, payType and fromMyOrder from the launching intent. Each
 * onResume announces that the order was submitted, unless the screen came from My Orders, and that
 * it was paid, unless payType is offlinepay. Back, the title-bar back button and the finish button
 * all go through finishOrder. It asks for an order-list refresh when the screen came from My
 * Orders, asks for the home tab after a points payment, and then closes.
 */
package com.bridetra.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.view.Titlebar;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

	private Titlebar mTitlebar;
	private FrameLayout mflBack;

	private TextView tv_pay_order_sn;
	private Button btn_pay_finished;

	private String mPayType;
	private String orderSn;
	private boolean mIsFromMyOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_success);
		mIsFromMyOrder = false;
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		// This runs on every resume, so returning to the screen sends these broadcasts again.
		if (!mIsFromMyOrder) {
			sendBroadcast(new Intent("com.bridetra.ordersubmitfinish"));
		}
		if (!"offlinepay".equals(mPayType)) {
			sendBroadcast(new Intent("com.bridetra.activity.orderpaymentfinish"));
		}
		super.onResume();
	}
	
	private void initData() {
		orderSn = getIntent().getStringExtra("order_sn");
		// Adding "" turns a missing extra into the string "null", so the equals checks against
		// offlinepay and pointpay get a non-null value.
		mPayType = getIntent().getStringExtra("payType") + "";
		mIsFromMyOrder = getIntent().getBooleanExtra("fromMyOrder", false);
	}

	private void initView() {
		mTitlebar = (Titlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("支付成功");
		mflBack = (FrameLayout) findViewById(R.id.titlebar_fl_back);
		tv_pay_order_sn = (TextView) findViewById(R.id.tv_pay_order_sn);
		btn_pay_finished = (Button) findViewById(R.id.btn_pay_finished);
		tv_pay_order_sn.setText("订单编号：" + orderSn);
		mflBack.setOnClickListener(this);
		btn_pay_finished.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The system back key is routed through finishOrder so its broadcasts are sent, as with
		// the on-screen buttons.
		finishOrder();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_fl_back:
			finishOrder();
			break;
		case R.id.btn_pay_finished:
			finishOrder();
			break;
		default:
			break;
		}
	}

	private void finishOrder() {
		if (mIsFromMyOrder)
			sendBroadcast(new Intent("com.bridetra.order.refesh"));
		if("pointpay".equals(mPayType)){
			Intent intent =  new Intent("com.bridetra.activity.MainActivity.action.changeview");
			// The extra carries the view id of the home tab.
			intent.putExtra("vid", R.id.tab_home);
			sendBroadcast(intent);
		}
		finish();
	}
}
