/*
 * Holds one push message as a Serializable bean with a string id, title and send time. The time
 * stays a raw string and is not parsed or formatted here.
 */
package com.bridetra.bean;

import java.io.Serializable;

/**
 * 推送消息实体类，id为服务器的消息id，同时作为本地数据库主键
 */
public class MessageBean implements Serializable {
	private String id;// 消息id
	private String title;// 标题
	private String createdAt;// 发送时间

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

}
