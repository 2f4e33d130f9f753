/*
 * Shows the company profile as plain text. onCreate binds the title bar and text view, then
 * requests the company info endpoint. The callback shows a loading dialog while the request runs
 * and closes it on success or failure. On success it copies data.companyProfile into the text
 * view.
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
 * 企业介绍
 */
@SuppressLint("SetJavaScriptEnabled")
public class CompanyIntroduceActivity extends BaseActivity {
	private Titlebar mTitleBar;
	private TextView tv_company_profile;
	/**
	 * Created lazily on the first onStart and reused for any later request.
	 */
	private CustomDialog mLoadingDailog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_company_info);

		// Binds tv_company_profile before the request starts, so the success callback has a view
		// to write into.
		initView();
		mHttp = new MyHttpUtils(this);
		// Same endpoint as the agreement and contact screens; only the key read from data differs.
		mHttp.doGet(URLConstants.COMPANY_INFO, new GetWebInfoCallBack());
	}

	private void initView() {
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("企业介绍");
		tv_company_profile = (TextView) findViewById(R.id.tv_company_profile);
	}

	class GetWebInfoCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			if (mLoadingDailog == null) {
				mLoadingDailog = CustomDialog.createDialog(
						CompanyIntroduceActivity.this, true, "加载中...");
			}
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				// Closed before parsing, so the early returns below leave no dialog on screen.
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
					// Appending "" turns the value into a String; a missing companyProfile key
					// shows the text "null".
					String companyProfile = dataObj.getString("companyProfile")+ "";
					tv_company_profile.setText(companyProfile);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure only the dialog closes, and the text view keeps its layout content.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}
}
