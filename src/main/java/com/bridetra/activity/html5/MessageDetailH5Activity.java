/*
 * Shows the body of one pushed message. onCreate reads the "title" and "pushId" extras and starts
 * a GET request with the user id and push id, then builds the WebView in initView. When
 * GetMsgCallBack gets status 1, showMessageInfo wraps data.content in an HTML page with its own
 * styles and loads it as a string. No URL is loaded at start. The loading dialog is shared by
 * onStart and the two result callbacks.
 */
package com.bridetra.activity.html5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.bean.UserInfo;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

/**
 * 内容：个人中心-消息中心-消息订阅详情使用的H5页面
 */
public class MessageDetailH5Activity extends Activity
{
	private Titlebar	mTitleBar;
	private	WebView	mWebView;
	private String mTitle;	// 传来的标题
	private String mPushId; // 传来的推送ID
	private WebSettings settings;
	private CustomDialog mLoadingDailog = null;
	protected MyHttpUtils mHttp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_h5_msg_detail);
		Intent intent = getIntent();
		mHttp = new MyHttpUtils(this);
		mTitle = intent.getStringExtra("title");
		mPushId = intent.getStringExtra("pushId");
		// The request goes out before initView; showMessageInfo depends on mWebView, which
		// initView assigns.
		getMsgInfo();
		initView();
	}
	
	private void getMsgInfo()
	{
		// For example, userId 12 and pushId 7 give GET_MESSAGE_DETAIL + "?userId=12&pushId=7".
		String url = URLConstants.GET_MESSAGE_DETAIL + "?" + "userId=" + UserInfo.getInstance().getUserId() + "&" + "pushId=" + mPushId;
		mHttp.doGet(url, new GetMsgCallBack());
	}

	private void initView()
	{
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mWebView = (WebView) findViewById(R.id.webview);
		mTitleBar.setTitle(StringUtils.isStringEmpty(mTitle));
		// 初始化webview
		mWebView = initWebView(settings, mWebView);
		// Links open inside this view; the page callbacks only call super, so navigation shows no
		// loading dialog here.
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				loadurl(view, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	/**
	 * 初始化webview
	 */
	public WebView initWebView(WebSettings settings, WebView mWebView)
	{
		settings = mWebView.getSettings();
        // Pages that declare no charset are read as UTF-8.
        settings.setDefaultTextEncodingName("utf-8");     //设置编码格式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //设置显示模式

		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		// false lets images referenced by network URLs load.
		settings.setBlockNetworkImage(false); // 解决图片不显示
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptEnabled(true);

		settings.setSupportMultipleWindows(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// LOAD_NO_CACHE makes every load go to the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置是否进行 JS支持
		settings.setJavaScriptEnabled(true);
		// 设置是否支持缩放
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		/** 设置是否使用其浏览模式 */
		settings.setUseWideViewPort(false);

		settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		// A plain WebChromeClient, so page titles do not change the title bar set from the "title"
		// extra.
		mWebView.setWebChromeClient(new WebChromeClient());
		return mWebView;
	}

	private void loadurl(WebView view, String url)
	{
		view.loadUrl(url);
	}
	
	/**
	 * 更新消息正文显示
	 * @param content
	 */
	private void showMessageInfo(String content){
		// The styles set body text to 11pt, stretch each image to the view width with height kept
		// in proportion, and limit tables to 95% width. content is inserted into the body as
		// given, and the meta charset matches the utf-8 passed to loadDataWithBaseURL.
		String strUrl = "<html> \n<head> \n<style type='text/css'>"
				+ "body{ font-size:11pt} "
				+ "img{width: 100% !important;height: auto;}"
				+ "table{width:95%!important}"
				+ " </style>\n"
				+ "<script>"
				+ "function ResizeImages()"
				+ "{"
				+ "var myimg,oldwidth;"
				+ "var maxwidth=320;"
				+ "for(i=0;i <document.images.length;i++){"
				+ "myimg = document.images[i];"
				+ "if(myimg.width > maxwidth){"
				+ "oldwidth = myimg.width;"
				+ "myimg.width = maxwidth;"
				+ "myimg.height = myimg.height * (maxwidth/oldwidth);"
				+ "}" + "}" + "</script>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">"
				+ "<body>"
				+ content
				+ "</body> \n </html>";
		// Loads the built HTML string directly with a null base URL and no history URL.
		mWebView.loadDataWithBaseURL(null, strUrl, "text/html", "utf-8", null);
	}
	
	class GetMsgCallBack extends MyHttpCallback{
		@Override
		public void onStart()
		{
			mLoadingDailog = CustomDialog.createDialog(
					MessageDetailH5Activity.this, true, "正在加载...");
			mLoadingDailog.show();
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
			String result = responseInfo.result;
			JSONObject resultObj = JSON.parseObject(result);
			// getIntValue yields 0 when "status" is absent; any status other than 1 leaves the
			// view blank and shows no message.
			int status = resultObj.getIntValue("status");
			if(status==1){
				// Needs "data" to be an object whose "content" holds the HTML body.
				String content = resultObj.getJSONObject("data").getString("content");
				showMessageInfo(StringUtils.isStringEmpty(content));
			}
		}
		
		@Override
		public void onFailure(HttpException error, String msg)
		{
			// On failure only the dialog is closed; the view stays blank.
			if(mLoadingDailog!=null){
				mLoadingDailog.dismiss();
			}
		}
	}
	
}
