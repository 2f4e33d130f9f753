package com.lidroid.xutils.exception;

/**
 * Replacement of xUtils 2 HttpException for this build: a failed request (an I/O error, or an
 * HTTP status of 300 or more).
 */
public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(String msg) {
		super(msg);
	}
}
