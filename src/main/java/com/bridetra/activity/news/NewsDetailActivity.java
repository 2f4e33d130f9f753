/*
 * Shows one news item or notice. It reads newsId, createdAt, newsType and fromHome from the
 * launching intent and fetches the detail with a GET on NEWS_INFO_DETAIL plus the id. It renders
 * the title, publish time and HTML body into a WebView from a page it assembles itself. A loading
 * dialog is shown when the request starts and dismissed on success or failure. Back, from the
 * title bar or the system, reopens HomeNewsActivity on the matching tab when fromHome is set;
 * otherwise it only finishes.
 */
package com.bridetra.activity.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jiapeimall.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridetra.utils.StringUtils;
import com.bridetra.utils.constant.URLConstants;
import com.bridetra.utils.http.MyHttpCallback;
import com.bridetra.utils.http.MyHttpUtils;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

public class NewsDetailActivity extends Activity {

	protected MyHttpUtils mHttp;
	private String newsId;// 新闻id
	private String mCreatedAt; // 创建时间
	private WebView mWebView;
	private WebSettings settings;
	private CustomDialog mLoadingDailog = null;
	private Titlebar mTitleBar;
	private FrameLayout mFlBack;
	private int mNewsType;// 新闻详情类别，1:新闻资讯，2:最新公告
	private String mUrl;
	private boolean mFromHome;// 是否是从首页进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_h5_news_detail);
		mHttp = new MyHttpUtils(this);
		newsId = getIntent().getStringExtra("newsId");
		mCreatedAt = getIntent().getStringExtra("createdAt");
		// Defaults to 0 when absent, which gives the title bar an empty title.
		mNewsType = getIntent().getIntExtra("newsType", 0);
		mFromHome = getIntent().getBooleanExtra("fromHome", false);
		initView();
		// With no id, no request is made and the WebView stays blank.
		if (!StringUtils.isEmpty(newsId)) {
			getNewsInfo(newsId);
		}
	}

	/**
	 * 初始化标题栏、WebView和返回按钮
	 */
	private void initView() {
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mFlBack = (FrameLayout) findViewById(R.id.titlebar_fl_back);
		mWebView = (WebView) findViewById(R.id.webview);
		String title = "";
		if (mNewsType == 1) {
			//新闻资讯
			title = "资讯详情";
		} else if (mNewsType == 2) {
			//最新公告
			title = "公告详情";
		}
		mTitleBar.setTitle(title);
		mWebView = initWebView(settings, mWebView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from navigating to any link tapped inside the
				// article, so the page stays on the article.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});

		mFlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mFromHome) {
					onBackClick();
				} else {
					NewsDetailActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 返回消息首页显示
	 */
	private void onBackClick(){
		// Starts a new HomeNewsActivity with fromNewDetail true, so it opens the info tab for
		// newsType 1 and the notice tab otherwise. This screen is then finished.
		Intent intent = new Intent(this,HomeNewsActivity.class);
		intent.putExtra("newsType", mNewsType);
		intent.putExtra("fromNewDetail", true);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * 点击返回按钮
	 */
	@Override
	public void onBackPressed() {
		if (mFromHome) {
			onBackClick();
		} else {
			finish();
		}
	}
	
	/**
	 * 获取新闻/公告资讯消息详情
	 */
	private void getNewsInfo(String newsId) {
		String url = URLConstants.NEWS_INFO_DETAIL;
		// The id is appended directly to the base URL with no separator or encoding; for example,
		// id 42 gives NEWS_INFO_DETAIL + "42".
		url += (newsId);
		mHttp.doGet(url, new GetNewsInfoCallBack());
	}

	/**
	 * 解析新闻详情
	 */
	private void parseNewsList(String result) {
		JSONObject parseObject = JSON.parseObject(result);
		// Content is rendered only when status is 1 and data is non-empty; any other reply leaves
		// the page blank without a message.
		if (parseObject.getIntValue("status") == 1) {
			String data = parseObject.getString("data");
			if (!StringUtils.isEmpty(data)) {
				JSONObject dataObj = JSON.parseObject(data);
				String title = dataObj.getString("title");
				String content = dataObj.getString("content");
				setHtml(StringUtils.isEmptyInit(title),
						StringUtils.isEmptyInit(content));
			}

		}
	}

	/**
	 * 初始化WebView设置
	 */

	@SuppressLint("NewApi")
	public WebView initWebView(WebSettings settings, WebView mWebView) {
		// JavaScript is needed for the jQuery and article.js asset scripts that setHtml's page
		// loads.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);// 适应屏幕
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setDisplayZoomControls(false);// 隐藏缩放按钮
		// Single-column layout, the wide viewport and overview mode together fit the content to
		// the screen width.
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setLoadWithOverviewMode(true);// 缩小内容以适应屏幕

		mWebView.setWebChromeClient(new MyWebChromeClient());
		return mWebView;
	}

	/**
	 * 拼装并加载新闻详情页面
	 */
	public void setHtml(String title, String content) {
		try {
			String htmlS = "<html><head> \n<style type='text/css'>body{ font-size:10pt} img{width: 100% !important;height: auto;}table{width:95%!important}p{margin:0;padding;0}br{height:0;display:none;}</style>\n<meta charset='utf-8'><meta name='viewport' content='width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no'><meta http-equiv='Cache-Control' content='max-age=0' forua=true /><meta http-equiv='Cache-Control' content='must-revalidate' forua= true/><meta http-equiv='Cache-Control' content='no-cache' forua= true/><title></title><link rel='stylesheet' href='file:///android_asset/html/article.css'><script src='file:///android_asset/html/jquery-1.10.2.min.js'></script><script src='file:///android_asset/html/article.js'></script></head>";
			String htmlb = content;
			String htmlbs = "";
			// The content-txtbox wrapper is added only for non-empty content: htmlbs opens it
			// before the body and htmlb gets the closing tag after it.
			if (!StringUtils.isEmpty(content)) {
				htmlbs = "<div class='content-txtbox'>";
				htmlb += "</div>";
			}
			String htmlE = "</body></html>";
			String htmlcontent = htmlS;

			htmlcontent += "<body><div class='container'><div class='title'>";
			// The title and publish time are HTML-escaped, but content goes in as raw HTML; for
			// example, the title "A<B" becomes "A&lt;B".
			htmlcontent += TextUtils.htmlEncode(title);
			htmlcontent += "</div>";
			htmlcontent += "<div class='addTime'>";
			htmlcontent += "发布时间：";
			htmlcontent += TextUtils.htmlEncode(StringUtils.isEmptyInit(mCreatedAt));
			htmlcontent += "</div>";
			htmlcontent += "<div class='line'></div>";
			htmlcontent += htmlbs;
			htmlcontent += htmlb;// 内容
			htmlcontent += htmlE;
			mWebView.loadDataWithBaseURL("", htmlcontent, "text/html", "UTF-8",
					"");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取新闻详情callback
	 */
	class GetNewsInfoCallBack extends MyHttpCallback {

		@Override
		public void onStart() {

			// A new dialog is assigned for each request, and both onSuccess and onFailure dismiss
			// it.
			mLoadingDailog = CustomDialog.createDialog(NewsDetailActivity.this,
					true, "正在加载...");
			mLoadingDailog.show();

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}
			// The dialog is dismissed before parsing, so a parse error cannot leave it showing.
			parseNewsList(responseInfo.result);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}

		}
	}

	/**
	 * 配合WebView使用
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

}
