/*
 * A loading dialog with its own style and layout. createDialog builds one with a chosen back-key
 * setting and an optional message.
 */
package com.bridetra.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jiapeimall.R;

/**
 * 加载中对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.dlg_custom_loading);
	}

	/**
	 * @param cancelable 是否可以按返回键取消
	 * @param message 提示文字
	 */
	public static CustomDialog createDialog(Context context, boolean cancelable, String message) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setCancelable(cancelable);
		// A tap outside never dismisses it, even when the back key is allowed to.
		dialog.setCanceledOnTouchOutside(false);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_loading_msg);
		// A null message keeps the text the layout already has.
		if (message != null) {
			tvMsg.setText(message);
		}
		return dialog;
	}
}
