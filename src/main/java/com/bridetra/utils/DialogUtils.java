/*
 * Builds a styled confirmation dialog from a layout, fills in its message, wires its two buttons
 * and returns it for the caller to show.
 */
package com.bridetra.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jiapeimall.R;

/**
 * 对话框工具类
 */
public class DialogUtils {

	/**
	 * 确认对话框：取消关闭对话框，确定执行listener（由listener自己关闭对话框）
	 */
	public static Dialog getDeleteDialog(Context context, String message, View.OnClickListener listener) {
		// Declared final so the anonymous cancel listener can capture it.
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.dlg_delete);
		((TextView) dialog.findViewById(R.id.tv_dlg_message)).setText(message);
		dialog.findViewById(R.id.btn_dlg_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_dlg_ok).setOnClickListener(listener);
		// Returned without show(), so nothing appears until the caller shows it.
		return dialog;
	}
}
