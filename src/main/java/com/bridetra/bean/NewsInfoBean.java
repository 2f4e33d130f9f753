/*
 * Represents one news article or announcement with its id, title and publish time as strings, and
 * an integer infoType that tells the two kinds apart.
 */
package com.bridetra.bean;

/**
 * 新闻资讯/公告实体类
 */
public class NewsInfoBean {
	private String id;// 新闻id
	private String title;// 标题
	private String createdAt;// 发布时间
	/**
	 * Any other integer is stored as given, because nothing here checks the range.
	 */
	private int infoType;// 1:新闻资讯，2:最新公告

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

}
