/*
 * Shows the user registration agreement as plain text. onCreate binds the title bar and text view,
 * then requests the company info endpoint. The callback shows a loading dialog while the request
 * runs and closes it on success or failure. On success it copies data.protocol into the text view.
 */
package com.bridetra.activity.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

/**
 * 用户注册协议
 */
@SuppressLint("SetJavaScriptEnabled")
public class AgreementActivity extends BaseActivity {
	private Titlebar mTitleBar;
	private TextView tv_protocol;
	/**
	 * Created lazily on the first onStart and reused afterwards.
	 */
	private CustomDialog mLoadingDailog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_agreement);

		// Binds tv_protocol before the request starts, so the success callback has a view to write
		// into.
		initView();
		mHttp = new MyHttpUtils(this);
		// Same endpoint as the company introduction and contact screens; each screen reads a
		// different key of the returned data object.
		mHttp.doGet(URLConstants.COMPANY_INFO, new GetWebInfoCallBack());
	}

	private void initView() {
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("星禾用户注册协议");
		tv_protocol =(TextView) findViewById(R.id.tv_protocol);
	}

	class GetWebInfoCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			if (mLoadingDailog == null) {
				mLoadingDailog = CustomDialog.createDialog(
						AgreementActivity.this, true, "加载中...");
			}
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				// Closed first, so the early returns below still leave no dialog showing.
				mLoadingDailog.dismiss();
			}
			String result = responseInfo.result;
			JSONObject resultObj = JSON.parseObject(result);
			resultObj.getIntValue("status");
			if (StringUtils.isEmpty(resultObj)) {
				return;
			} else {
				JSONObject dataObj = resultObj.getJSONObject("data");
				if (StringUtils.isEmpty(dataObj)) {
					return;
				} else {
					// Appending "" turns the value into a String; a missing protocol key shows the
					// text "null".
					String protocol = dataObj.getString("protocol")+ "";
					tv_protocol.setText(protocol);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure the text view keeps its layout content.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}
}
