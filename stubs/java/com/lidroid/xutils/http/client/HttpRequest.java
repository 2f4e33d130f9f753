package com.lidroid.xutils.http.client;

/**
 * Replacement of xUtils 2 HttpRequest for this build: only its method names.
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
