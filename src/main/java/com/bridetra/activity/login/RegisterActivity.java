/*
 * Registration form that validates the phone number, the password and the agreement checkbox, in
 * that order. It posts the phone and password to the register endpoint. On a status of 1 it opens
 * RegisterSuccessActivity with the phone and closes, without logging the user in. Any other status
 * shows the server message.
 */
package com.bridetra.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.activity.more.AgreementActivity;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private Titlebar mTitleBar;
	private EditText et_phone;
	private EditText et_password;
	private CheckBox cb_agree;
	private TextView tv_agreement;
	private Button btn_register;
	private CustomDialog mLoadingDailog = null;
	/**
	 * Kept from register(), so the success callback passes the submitted number even if the field
	 * has been edited since.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		mHttp = new MyHttpUtils(this);
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("注册");
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		btn_register = (Button) findViewById(R.id.btn_register);
		tv_agreement.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agreement:
			startActivity(new Intent(mContext, AgreementActivity.class));
			break;
		case R.id.btn_register:
			register();
			break;
		}
	}

	private void register() {
		// The phone is trimmed before it is checked; the password is used exactly as typed.
		phone = et_phone.getText().toString().trim();
		String password = et_password.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			ToastUtils.shortToast(mContext, "请输入手机号码");
			return;
		}
		// The format check runs only on a non-empty number, after the emptiness check has given
		// its own prompt.
		if (!StringUtils.isPhone(phone)) {
			ToastUtils.shortToast(mContext, "请输入正确的手机号码");
			return;
		}
		if (StringUtils.isEmpty(password)) {
			ToastUtils.shortToast(mContext, "请输入密码");
			return;
		}
		// The agreement must be ticked. Tapping the agreement link only opens the text and does
		// not tick the box.
		if (!cb_agree.isChecked()) {
			ToastUtils.shortToast(mContext, "请阅读并同意用户注册协议");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		mHttp.doPost(URLConstants.REGISTER_URL, params, new RegisterCallBack());
	}

	class RegisterCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(RegisterActivity.this, true, "正在注册...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			// Only a status of 1 counts as success, and this screen has no re-login branch.
			if (resultObj.getIntValue("status") == 1) {
				Intent intent = new Intent(mContext, RegisterSuccessActivity.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
				// Because this screen finishes here, going back from the success screen skips the
				// form.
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
