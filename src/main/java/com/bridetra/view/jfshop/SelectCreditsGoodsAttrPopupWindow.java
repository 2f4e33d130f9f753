/*
 * Popup with a quantity field and an exchange button for a points item. The button passes the
 * typed quantity to the listener's single-argument onBuyGoods and sets isAdding, so later taps are
 * ignored until the flag is cleared from outside; dismissal is forwarded to the listener.
 */
package com.bridetra.view.jfshop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.bridetra.utils.StringUtils;

/**
 * 积分商品规格、数量选择
 */
public class SelectCreditsGoodsAttrPopupWindow extends PopupWindow {
	public boolean isAdding = false; // 兑换请求进行中
	private IOnPopupWindowListener mListener;
	private EditText et_number;

	public interface IOnPopupWindowListener {
		void onDismiss();

		void showMessage(String msg);

		void onBuyGoods(int quantity, String spec_id);

		void onBuyGoods(int quantity);

		void onGoToLogin();
	}

	/**
	 * setListener must be called before any tap or dismissal, because both callbacks call the
	 * listener without a check.
	 */
	public SelectCreditsGoodsAttrPopupWindow(Context context, JSONObject resultObj) {
		View contentView = View.inflate(context, R.layout.popup_credits_goods_attr, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		et_number = (EditText) contentView.findViewById(R.id.et_credit_number);
		contentView.findViewById(R.id.tv_change_goods).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = et_number.getText().toString().trim();
				if (!isAdding) {
					isAdding = true;
					// Blank input is sent as 0, and the listener decides whether to accept it.
					mListener.onBuyGoods(StringUtils.isEmpty(number) ? 0 : Integer.parseInt(number));
				}
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mListener.onDismiss();
			}
		});
	}

	public void setListener(IOnPopupWindowListener listener) {
		mListener = listener;
	}
}
