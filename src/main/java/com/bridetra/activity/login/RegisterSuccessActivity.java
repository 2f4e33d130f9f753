/*
 * Shows the registration-complete screen. onCreate binds the views, then builds a message from two
 * string resources placed around the phone number passed as the "phone" extra, and styles part of
 * it. The commit button, the title bar back area and the system back key all lead to toHome.
 * toHome broadcasts a request to switch the main screen to the home tab, then closes this screen.
 */
package com.bridetra.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jiapeimall.R;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.view.Titlebar;

/**
 * 注册成功的页面
 * 
 */
public class RegisterSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private Titlebar mTitleBar;
	private Button btn_commit_success;
	private TextView tv_register_success_content;
	private FrameLayout flBack;
	private String phoneStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_register_success);
		// Must run before the text is set below, because it assigns tv_register_success_content.
		initView();
		// Without a "phone" extra this is null, and the concatenation below inserts the text
		// "null".
		phoneStr=this.getIntent().getStringExtra("phone");
		String showStr=this.getString(R.string.is_register_success_tip2)+phoneStr
				+this.getString(R.string.is_register_success_tip3);
		SpannableString spannableString = new SpannableString(showStr);
		// Styles characters 32 up to, but not including, 43 of the combined text; the text must be
		// at least 43 characters long or setSpan throws IndexOutOfBoundsException.
		spannableString.setSpan(new TextAppearanceSpan(this, R.style.tv_goods_attr_right)
				, 32, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_register_success_content.setText(spannableString);
	}

	/**
	 * 初始化所有View
	 */
	private void initView() {
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("注册完成");

		tv_register_success_content = (TextView) findViewById(R.id.tv_register_success_content);
		btn_commit_success = (Button) findViewById(R.id.btn_commit_success);
		btn_commit_success.setBackgroundResource(R.drawable.btn_login_bg);
		btn_commit_success.setEnabled(true);
		btn_commit_success.setOnClickListener(this);

		flBack = (FrameLayout) mTitleBar.findViewById(R.id.titlebar_fl_back);
		flBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit_success:
			toHome();
			break;
		case R.id.titlebar_fl_back:
			toHome();
			break;
		default:
			break;
		}
	}

	private void toHome() {
		// The tab to show travels as the "vid" extra of this broadcast; finish then removes this
		// screen from the stack.
		Intent intent=new Intent("com.bridetra.activity.MainActivity.action.changeview");
		intent.putExtra("vid", R.id.tab_home);
		sendBroadcast(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		toHome();
	}
}
