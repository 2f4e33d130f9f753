/*
 * Title bar with back, home, cart and message buttons; it inflates its own layout and handles its
 * own clicks. Back finishes the hosting activity, and home broadcasts a tab switch to the main
 * screen. The cart button defers to the registered listener, and the message button opens either
 * the message screen or the login screen, depending on the shared login state. The host can show
 * or hide each button and the cart badge.
 */
package com.bridetra.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.activity.login.LoginActivity;
import com.bridetra.bean.UserInfo;

/**
 * 自定义标题栏：返回、标题、首页、购物车（带数量）、更多消息
 */
public class Titlebar extends RelativeLayout implements View.OnClickListener {

	private View mFlBack;
	private TextView mTvTitle;
	private View mFlHome;
	private View mFlCart;
	private TextView mTvCartNum;
	private View mFlMore;
	private ITitleBarListener mListener;

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_titlebar, this);
		setBackgroundColor(getResources().getColor(R.color.title_bg));
		mFlBack = findViewById(R.id.titlebar_fl_back);
		mTvTitle = (TextView) findViewById(R.id.titlebar_tv_title);
		mFlHome = findViewById(R.id.titlebar_fl_home);
		mFlCart = findViewById(R.id.titlebar_fl_cart);
		mTvCartNum = (TextView) findViewById(R.id.titlebar_tv_cart_num);
		mFlMore = findViewById(R.id.titlebar_fl_more);
		mFlBack.setOnClickListener(this);
		mFlHome.setOnClickListener(this);
		mFlCart.setOnClickListener(this);
		mFlMore.setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 标题栏固定高度, 布局里写 wrap_content 也不会占满屏幕
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				getResources().getDimensionPixelSize(R.dimen.titlebar_height), MeasureSpec.EXACTLY));
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public void showBackIcon(boolean show) {
		mFlBack.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showHomeIcon(boolean show) {
		mFlHome.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showCartIcon(boolean show) {
		mFlCart.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showMoreMsgIcon(boolean show) {
		mFlMore.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 购物车数量，0时不显示
	 */
	public void setCartQuantity(int quantity) {
		mTvCartNum.setText(String.valueOf(quantity));
		// The count text is set even when the badge is hidden: 0 hides the badge, and 3 shows "3".
		mTvCartNum.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
	}

	public void setListener(ITitleBarListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
		switch (v.getId()) {
		case R.id.titlebar_fl_back:
			// Only an activity context can be finished; in any other context, back does nothing.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			break;
		case R.id.titlebar_fl_home:
			// 回到首页
			Intent changeView = new Intent("com.bridetra.activity.MainActivity.action.changeview");
			// The extra carries the tab's view id, and the main screen checks that radio button,
			// as MainTest exercises.
			changeView.putExtra("vid", R.id.tab_home);
			context.sendBroadcast(changeView);
			break;
		case R.id.titlebar_fl_cart:
			// With no listener set, a cart click is ignored.
			if (mListener != null) {
				mListener.onCartIconClick();
			}
			break;
		case R.id.titlebar_fl_more:
			// 消息
			Intent intent;
			if (UserInfo.getInstance().isLogin()) {
				intent = new Intent();
				// The target is named by class string, so this view needs no compile-time
				// reference to the message activity.
				intent.setClassName(context, "com.bridetra.activity.MessageActivity");
			} else {
				intent = new Intent(context, LoginActivity.class);
				intent.putExtra("isFromDetail", false);
			}
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

	public interface ITitleBarListener {
		void onCartIconClick();
	}
}
