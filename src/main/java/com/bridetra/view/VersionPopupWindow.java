/*
 * Full-screen update prompt showing the new version and its notes; the update button opens the
 * link in a viewer. With isForceUpdate 1, the cancel button is hidden, the window is not made
 * focusable, and the update button leaves the window open, so the user cannot dismiss it here.
 */
package com.bridetra.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.utils.StringUtils;

/**
 * 版本更新提示框：显示新版本号和更新内容，“立即更新”打开下载地址；强制更新时不能关闭
 */
public class VersionPopupWindow extends PopupWindow {

	public VersionPopupWindow(final Context context, String version,
			String content, final String link, final int isForceUpdate) {
		View view = View.inflate(context, R.layout.pop_version, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0x88000000));
		((TextView) view.findViewById(R.id.tv_version_no)).setText("发现新版本：v" + version);
		((TextView) view.findViewById(R.id.tv_version_content)).setText(StringUtils.isEmptyInit(content));
		View btnCancel = view.findViewById(R.id.btn_version_cancel);
		if (isForceUpdate == 1) {
			btnCancel.setVisibility(View.GONE);
		} else {
			// A focusable popup also takes key events such as back; only the optional prompt is
			// given this.
			setFocusable(true);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		view.findViewById(R.id.btn_version_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty link opens nothing, but it still dismisses an optional prompt.
				if (!StringUtils.isEmpty(link)) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
				if (isForceUpdate != 1) {
					dismiss();
				}
			}
		});
	}
}
