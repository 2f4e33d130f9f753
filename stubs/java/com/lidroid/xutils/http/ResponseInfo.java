package com.lidroid.xutils.http;

/**
 * Replacement of xUtils 2 ResponseInfo for this build: the body of a successful response.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
