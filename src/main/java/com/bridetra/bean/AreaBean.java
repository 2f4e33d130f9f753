/*
 * One region at any level (province, city or district), as a string id and a display name; the
 * same type is used for all three levels.
 */
package com.bridetra.bean;

/**
 * 地区（省、市、区）
 */
public class AreaBean {
	private String regionId;
	private String regionName;

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
