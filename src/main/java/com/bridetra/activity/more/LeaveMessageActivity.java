/*
 * Feedback screen: the commit button trims the message, rejects it when empty and posts it with
 * the user id to the feedback endpoint. On a status of 1 it thanks the user and closes. Four
 * specific status codes send the user to log in again, and any other status shows the server
 * message. A loading dialog covers the request.
 */
package com.bridetra.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.LoginUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.ToastUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

/**
 * 意见反馈
 */
public class LeaveMessageActivity extends BaseActivity {
	private Titlebar mTitleBar;
	private EditText et_message;
	private CustomDialog mLoadingDailog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_leave_message);
		mHttp = new MyHttpUtils(this);
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("意见反馈");
		et_message = (EditText) findViewById(R.id.et_message);
		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because of the trim, a message of only spaces counts as empty and is not sent.
				String content = et_message.getText().toString().trim();
				if (StringUtils.isEmpty(content)) {
					ToastUtils.shortToast(mContext, "请输入您的意见");
					return;
				}
				RequestParams params = new RequestParams();
				// 未登录时 userId 为空
				params.addBodyParameter("userId", StringUtils.isEmptyInit(UserInfo.getInstance().getUserId()));
				params.addBodyParameter("content", content);
				mHttp.doPost(URLConstants.FEEDBACK, params, new FeedbackCallBack());
			}
		});
	}

	class FeedbackCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mLoadingDailog = CustomDialog.createDialog(LeaveMessageActivity.this, true, "正在提交...");
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			int status = resultObj.getIntValue("status");
			if (status == 1) {
				ToastUtils.shortToast(mContext, "提交成功，感谢您的反馈");
				// The screen closes only on success, so after an error the typed message stays for
				// another try.
				finish();
			} else if (status == 42170 || status == 42171 || status == 42172 || status == 42173) {
				LoginUtils.loginAgain(LeaveMessageActivity.this, true);
			} else {
				ToastUtils.shortToast(mContext, resultObj.getString("msg"));
			}
		}

		/**
		 * On a network failure only the dialog is closed; no message is shown and the text stays
		 * in the field.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}
}
