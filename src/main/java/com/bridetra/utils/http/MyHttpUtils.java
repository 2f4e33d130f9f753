/*
 * Sends GET and POST requests through the xUtils HttpUtils base class. Each request carries the
 * stored session token and device details as headers, and its host is rewritten to match the
 * "domain" preference. The library's callbacks are forwarded to an optional MyHttpCallback. Both
 * preference files are opened once in the constructor but read again on every request, so the
 * headers always reflect the values last stored. On failure a toast chosen by isNetworkConnected
 * is shown before the caller's onFailure runs.
 */
package com.bridetra.utils.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jiapeimall.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.ToastUtils;

/**
 * 自己封装的网络请求类
 * 
 */

public class MyHttpUtils extends HttpUtils {



	private Context mContext;

	/**
	 * Preferences named "userinfo"; they supply the "appToken" header and the "domain" value that
	 * picks which API host the URL is rewritten to.
	 */
	private SharedPreferences sp;

	/**
	 * Preferences named "phoneInfo"; they supply every device header, each defaulting to an empty
	 * string when absent.
	 */
	private SharedPreferences mPhoneSp;

	public MyHttpUtils(Context context) {
		// Sets a 10000 ms timeout on the base client, the same value configTimeout applies again
		// before each request.
		super(10000);
		mContext = context;
		sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		mPhoneSp = mContext.getSharedPreferences("phoneInfo",
				Context.MODE_PRIVATE);
	}

	/**
	 * post请求
	 */
	public void doPost(String url, RequestParams params, final MyHttpCallback callback) {
		// A zero cache expiry keeps a GET or POST from being answered out of the library's HTTP
		// cache; it is set on each call because the client instance is reused.
		configCurrentHttpCacheExpiry(0);
		configTimeout(10000);
		// Unlike the other headers, the token defaults to null, not an empty string, when no value
		// is stored.
		params.addHeader("appToken", sp.getString("appToken",null));
		params.addHeader("appId", mPhoneSp.getString("appId", ""));
		params.addHeader("clientVer", mPhoneSp.getString("clientVer", ""));
		params.addHeader("imei", mPhoneSp.getString("imei", ""));
		params.addHeader("macAddr", mPhoneSp.getString("macAddr", ""));
		params.addHeader("model", mPhoneSp.getString("model", ""));
		params.addHeader("osVer", mPhoneSp.getString("osVer", ""));
		params.addHeader("operator", mPhoneSp.getString("operator", ""));
		params.addHeader("nettype", BaseUtils.getNetworkType(mContext));
		params.addHeader("uuid", mPhoneSp.getString("uuid", ""));
		// Only these two hosts are rewritten. With domain "apitest.store.example", a URL
		// containing "api.store.example" gets that host replaced. With domain "api.store.example",
		// a URL containing "apitest.store.example" is switched back. Any other domain value leaves
		// the URL untouched.
		String domain = sp.getString("domain", "api.store.example");
		if("api.store.example".equals(domain)) {
			if(!url.contains("api.store.example") && url.contains("apitest.store.example")){
			url = url.replace("apitest.store.example", "api.store.example");
			}
		}else if("apitest.store.example".equals(domain)){
			if(!url.contains("apitest.store.example") && url.contains("api.store.example")){
				url = url.replace("api.store.example", "apitest.store.example");
			}
		}
		
		send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (callback != null) {
							callback.onStart();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null callback is allowed, and each event is then dropped silently.
						if (callback != null) {
							// An exception thrown while the caller handles the response is caught
							// here and shown as a server-error toast, so a malformed reply does
							// not propagate out of the library's callback.
							try {
								callback.onSuccess(responseInfo);
							} catch (Exception e) {
								ToastUtils.shortServerErrorToast(mContext);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The toast text tells a request error apart from having no network. This
						// toast appears even when callback is null.
						if (isNetworkConnected(mContext)) {
							ToastUtils.shortToast(mContext, R.string.toast_request_error);
						} else {
							ToastUtils.shortToast(mContext, R.string.toast_network_disconnect);
						}
						if (callback != null)
							callback.onFailure(error, msg);
					}

				});

	}

	/**
	 * get请求
	 * @param callback
	 */
	public void doGet(String url, final MyHttpCallback callback) {
		// Same header set and host rewrite as doPost, but on a fresh RequestParams, so a GET
		// carries only headers and whatever query the URL itself holds.
		configCurrentHttpCacheExpiry(0);
		configTimeout(10000);
		RequestParams params = new RequestParams();
		params.addHeader("appToken", sp.getString("appToken",null));
		params.addHeader("appId", mPhoneSp.getString("appId", ""));
		params.addHeader("clientVer", mPhoneSp.getString("clientVer", ""));
		params.addHeader("imei", mPhoneSp.getString("imei", ""));
		params.addHeader("macAddr", mPhoneSp.getString("macAddr", ""));
		params.addHeader("model", mPhoneSp.getString("model", ""));
		params.addHeader("osVer", mPhoneSp.getString("osVer", ""));
		params.addHeader("operator", mPhoneSp.getString("operator", ""));
		params.addHeader("nettype", BaseUtils.getNetworkType(mContext));
		params.addHeader("uuid", mPhoneSp.getString("uuid", ""));
		String domain = sp.getString("domain", "api.store.example");
	
		if("api.store.example".equals(domain)) {
			if(!url.contains("api.store.example") && url.contains("apitest.store.example")){
				url = url.replace("apitest.store.example", "api.store.example");
			}
		}else if("apitest.store.example".equals(domain)){
			if(!url.contains("apitest.store.example") && url.contains("api.store.example")){
				url = url.replace("api.store.example", "apitest.store.example");
			}
		}
		send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (callback != null) {
							callback.onStart();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (callback != null) {
							try {
								callback.onSuccess(responseInfo);
							} catch (Exception e) {
								ToastUtils.shortServerErrorToast(mContext);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (isNetworkConnected(mContext)) {
							ToastUtils.shortToast(mContext, R.string.toast_request_error);
						} else {
							ToastUtils.shortToast(mContext, R.string.toast_network_disconnect);
						}
						if (callback != null)
							callback.onFailure(error, msg);
					}

				});

	}


	/**
	 * 检查网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network. Otherwise it
		// returns the active network's isAvailable result.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

}
