/*
 * Login form that checks the phone and password fields and posts them to the login endpoint. On a
 * status of 1 it stores the session both in the "userinfo" preferences and in the UserInfo
 * singleton. It then broadcasts a home refresh and returns RESULT_OK to the screen that started
 * it. A loading dialog covers the request, and any other status shows the server message.
 */
package com.bridetra.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Titlebar mTitleBar;
	private EditText et_phone;
	private EditText et_password;
	private Button btn_login;
	private TextView tv_register;
	private CustomDialog mLoadingDailog = null;
	/**
	 * Captured by login() when the request is sent, so the callback saves the values that were
	 * submitted even if the fields change in the meantime.
	 */
	private String phone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		mHttp = new MyHttpUtils(this);
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("登录");
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			startActivity(new Intent(mContext, RegisterActivity.class));
			break;
		}
	}

	private void login() {
		// Only the phone is trimmed; the password is sent exactly as typed.
		phone = et_phone.getText().toString().trim();
		password = et_password.getText().toString();
		// The phone is checked before the password, so when both are empty only the phone prompt
		// shows.
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.shortToast(mContext, "请输入手机号码");
			return;
		}
		if (StringUtils.isEmpty(password)) {
			ToastUtils.shortToast(mContext, "请输入密码");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", phone);
		params.addBodyParameter("password", password);
		mHttp.doPost(URLConstants.LOGIN_URL, params, new LoginCallBack());
	}

	class LoginCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(LoginActivity.this, true, "正在登录...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			// No status here triggers the re-login flow; every status other than 1 just shows the
			// server message.
			if (resultObj.getIntValue("status") == 1) {
				JSONObject dataObj = resultObj.getJSONObject("data");
				String userId = dataObj.getString("userId");
				// 保存登录信息，WelcomeActivity、MyHttpUtils、PersonalEditActivity从这里读取
				SharedPreferences.Editor edit = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
				edit.putBoolean("isLogin", true);
				edit.putString("userName", phone);
				edit.putString("password", password);
				edit.putString("user_id", userId);
				edit.putString("appToken", dataObj.getString("appToken"));
				edit.putString("cellphone", dataObj.getString("cellphone"));
				// commit writes synchronously, so the preferences are stored before the result is
				// delivered and this screen closes.
				edit.commit();
				// The screens shown read the user id from this singleton, so it is filled
				// alongside the preferences.
				UserInfo.getInstance().setLogin(true);
				UserInfo.getInstance().setUserName(phone);
				UserInfo.getInstance().setPassword(password);
				UserInfo.getInstance().setUserId(userId);
				UserInfo.getInstance().setAppToken(dataObj.getString("appToken"));
				UserInfo.getInstance().setReal_name(dataObj.getString("real_name"));
				UserInfo.getInstance().setEmail(dataObj.getString("email"));
				// Tells screens listening for this action that the login state has changed.
				sendBroadcast(new Intent("com.bridetra.home.refresh"));
				// 回到要求登录的页面
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtils.shortToast(mContext, resultObj.getString("msg"));
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}
}
