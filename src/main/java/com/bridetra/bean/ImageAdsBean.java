/*
 * Wraps a single goods image URL in a Serializable bean so it can be written with Java
 * serialization.
 */
package com.bridetra.bean;

import java.io.Serializable;

/**
 * 商品图片
 */
@SuppressWarnings("serial")
public class ImageAdsBean implements Serializable {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
