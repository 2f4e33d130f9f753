/*
 * Shows the about screen. onCreate starts a GET for company info, binds the views and writes the
 * version label. GetWebInfoCallBack shows a loading dialog while the request runs and closes it on
 * success or failure. On success it fills the about text from data.aboutUs and loads
 * data.companyLogo into the logo view through the shared ImageLoader, using the options set up in
 * onCreate.
 */
package com.bridetra.activity.more;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.utils.ImageLoaderUtils;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

/** 关于我们的界面 */
public class AboutActivity extends BaseActivity {
	private Titlebar mTitleBar;
	private ImageView iv_logo;
	private TextView tv_version,tv_about_us;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Created on the first onStart and kept, so later requests reuse one dialog.
	 */
	private CustomDialog mLoadingDailog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_about);

		imageLoader = ImageLoader.getInstance();
		// RGB_565 stores two bytes per pixel and drops alpha, half the memory of ARGB_8888.
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading,Bitmap.Config.RGB_565);

		mHttp = new MyHttpUtils(this);
		mHttp.doGet(URLConstants.COMPANY_INFO, new GetWebInfoCallBack());

		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("关于");

		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_about_us = (TextView) findViewById(R.id.tv_about_us);

		// The "v" prefix gives labels such as "v1.2" for a version name of "1.2".
		tv_version.setText("v" + getVersionName());
	}

	class GetWebInfoCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			if (mLoadingDailog == null) {
				mLoadingDailog = CustomDialog.createDialog(AboutActivity.this,
						true, "加载中...");
			}
			mLoadingDailog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Dismissed before parsing, so the dialog closes even when the early returns below
			// skip the view updates.
			if (mLoadingDailog != null) {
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
					// "关于我们"内容
					String aboutUs = dataObj.getString("aboutUs") + "";
					tv_about_us.setText(aboutUs);
					// 设置LOGO
					String companyLogo = dataObj.getString("companyLogo");
					// With no logo URL, the image view keeps whatever the layout sets.
					if (!StringUtils.isEmpty(companyLogo)) {
						imageLoader.displayImage(companyLogo, iv_logo, options);
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Failure only closes the dialog; the views keep their layout contents.
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
		}
	}
}
