package com.bridetra.utils.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 所有Callback接口 
 * 
 */
public class MyHttpCallback {
	
	/**
	 * 成功开始
	 */
	public void onStart(){
		
	}

	/**
	 * 成功回调
	 * 
	 * @param responseInfo
	 */
	public void onSuccess(ResponseInfo<String> responseInfo) {

	}
	
	/**
	 * 失败回调
	 * 
	 * @param error
	 */
	public void onFailure(HttpException error, String msg) {

	}

}
