/*
 * Holds one points-history entry: the time, the point amount as text, an income-or-expense type,
 * and a subtype name for display.
 */
package com.bridetra.bean;

/**
 * 积分明细
 */
public class PointDetailBean {
	private String createdAt;
	/**
	 * The amount stays a string, so any total needs parsing first.
	 */
	private String point;
	private int logType; // 1 收入，2 支出
	private String logSubclassTypeName;

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public String getLogSubclassTypeName() {
		return logSubclassTypeName;
	}

	public void setLogSubclassTypeName(String logSubclassTypeName) {
		this.logSubclassTypeName = logSubclassTypeName;
	}
}
