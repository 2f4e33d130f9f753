/*
 * Shows one refund's status, amount, type, reason and application time. Each value is read as a
 * string extra from the launching Intent and placed after a fixed Chinese label; nothing is
 * fetched from the network.
 */
package com.bridetra.activity.order;

import android.os.Bundle;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.view.Titlebar;

/**
 * 退款详情：显示列表传来的退款信息
 */
public class RefundDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before any findViewById call below. If an extra is missing,
		// getStringExtra returns null and the text shows "null" after its label.
		setContentView(R.layout.act_refund_detail);
		((Titlebar) findViewById(R.id.titlebar)).setTitle("退款详情");
		((TextView) findViewById(R.id.tv_refund_status)).setText(getIntent().getStringExtra("refundStatusMsg"));
		((TextView) findViewById(R.id.tv_refund_amount)).setText("退款金额：¥" + getIntent().getStringExtra("refundAmount"));
		((TextView) findViewById(R.id.tv_refund_type)).setText("退款类型：" + getIntent().getStringExtra("refundType"));
		((TextView) findViewById(R.id.tv_refund_reason)).setText("退款原因：" + getIntent().getStringExtra("refundReason"));
		((TextView) findViewById(R.id.tv_refund_time)).setText("申请时间：" + getIntent().getStringExtra("refundCreateTime"));
	}
}
