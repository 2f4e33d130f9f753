/*
 * Base popup window that spans the full screen height and the screen width less 80 dp, over a
 * half-transparent black background with the AnimationSelect animation. It is not focusable,
 * ignores touches outside it and sets no content view of its own.
 */
package com.bridetra.activity.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jiapeimall.R;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.Utils;

public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Activity context) {
        int width = BaseUtils.getWindowWidth(context);
        this.setWidth(width - Utils.dp2px(context, 80));
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 半透明黑色背景
        ColorDrawable dw = new ColorDrawable(0x88000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimationSelect);
        this.setFocusable(false);
        this.setOutsideTouchable(false);
        this.setTouchable(true);
        this.update();
    }
}
