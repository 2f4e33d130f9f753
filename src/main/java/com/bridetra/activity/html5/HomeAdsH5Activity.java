/*
 * Opens the URL passed in the "url" extra in a WebView under a title bar. initView configures the
 * view and installs a chrome client that copies each page title into the bar. It also adds a
 * WebViewClient that keeps navigation inside the view and shows a loading dialog from page start
 * to page finish, then loads the URL. mLoadingDailog is shared by those callbacks and by
 * onDestroy, which closes it.
 */
package com.bridetra.activity.html5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jiapeimall.R;
import com.bridetra.view.CustomDialog;
import com.bridetra.view.Titlebar;

/**
 * 内容：首页顶部广告H5 页面
 */
public class HomeAdsH5Activity extends Activity
{
	private Titlebar	mTitleBar;
	private	WebView	mWebView;
	/**
	 * Passed to loadurl as read; it is null when the extra is missing.
	 */
	private String mUrl;	// 外部传来的URL
	private WebSettings settings;
	private CustomDialog mLoadingDailog = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_h5_home_ads); 
		mUrl = getIntent().getStringExtra("url");
		initView();
	}

	private void initView()
	{
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mWebView = (WebView) findViewById(R.id.webview);
		// Left blank until MyWebChromeClient receives the page title.
		mTitleBar.setTitle("");
		// 初始化webview
		mWebView = initWebView(settings, mWebView);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				loadurl(view, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Closes the dialog of the latest page start once any page finishes.
				if(mLoadingDailog!=null){
					mLoadingDailog.dismiss();
				}
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// Each page start, redirects included, creates a new dialog. mLoadingDailog keeps
				// only the latest one, and onPageFinished dismisses that one, so the one still shown
				// is dismissed first.
				if(mLoadingDailog!=null){
					mLoadingDailog.dismiss();
				}
				mLoadingDailog = CustomDialog.createDialog(HomeAdsH5Activity.this, true, "正在加载...");
				mLoadingDailog.show();
			}
		});
		loadurl(mWebView, mUrl);
	}

	@Override
	protected void onDestroy()
	{
		// Closed before super.onDestroy so the dialog window does not stay attached to a finished
		// activity.
		if(mLoadingDailog!=null){
			mLoadingDailog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 初始化webview
	 */
	public WebView initWebView(WebSettings settings, WebView mWebView)
	{
		settings = mWebView.getSettings();
		settings.setSupportZoom(false);// 去掉缩小放大按钮
		settings.setUseWideViewPort(true);// 自适应手机屏幕
		settings.setJavaScriptEnabled(true);
		settings.setLightTouchEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(false);
		settings.setAllowFileAccess(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		mWebView.setVerticalScrollBarEnabled(false); // 垂直不显示
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadWithOverviewMode(false);
		// LOAD_NO_CACHE makes every load go to the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		return mWebView;
	}

	private void loadurl(WebView view, String url)
	{
		view.loadUrl(url);
	}

	class MyWebChromeClient extends WebChromeClient
	{
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			// Every title the page reports, including after in-view navigation, replaces the bar
			// text.
			mTitleBar.setTitle(title);
		}
	}
}
