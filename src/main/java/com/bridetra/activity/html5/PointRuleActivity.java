/*
 * Shows the points rule page from a fixed URL in a WebView, under a fixed title until the page
 * reports its own. initView configures the view and installs a chrome client that copies the page
 * title into the bar. It also adds a WebViewClient that keeps links inside the view and shows one
 * reused loading dialog between page start and finish, then loads mUrl.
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
 * 
 * 功能描述：我的积分-积分规则使用的H5页面
 */
public class PointRuleActivity  extends Activity{
	
	private Titlebar	mTitleBar;
	private	WebView	mWebView;
	private WebSettings settings;
	private CustomDialog mLoadingDailog = null;	
	/**
	 * Fixed address loaded each time the activity opens.
	 */
	private String mUrl = "http://www.store.example/h5/pointrule";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Uses the act_h5_home_ads layout, so the titlebar and webview ids must stay in it.
		setContentView(R.layout.act_h5_home_ads);  //使用通用布局
		initView();
	}
	
	private void initView()
	{
		mTitleBar = (Titlebar) findViewById(R.id.titlebar);
		mWebView = (WebView) findViewById(R.id.webview);
		// Replaced when MyWebChromeClient receives the page title.
		mTitleBar.setTitle("积分规则");
		// 初始化webview
		mWebView = initWebView(settings, mWebView);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the link here and returning true keeps navigation inside this WebView.
				loadurl(view, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Closes the shared dialog when any page finishes.
				if(mLoadingDailog!=null){
					mLoadingDailog.dismiss();
				}
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// The dialog is built on the first page start and reused, so after a redirect
				// onPageFinished dismisses the one that shows.
				if (mLoadingDailog == null) {
					mLoadingDailog = CustomDialog.createDialog(PointRuleActivity.this, true, "正在加载...");
				}
				mLoadingDailog.show();
			}
		});
		loadurl(mWebView, mUrl);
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
		settings.setAllowFileAccess(true);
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
			// Every title the page reports replaces the fixed title set in initView.
			mTitleBar.setTitle(title);
		}
	}
}
