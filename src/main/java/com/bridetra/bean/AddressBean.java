/*
 * Data holder for one delivery address, filled from JSON with the ids, the province-city-district
 * name, the recipient, the mobile number, the detailed address and a default flag. Every field is
 * a String, including the ids and the flag. The class is Serializable, so an instance can go into
 * an Intent or Bundle extra; with no serialVersionUID the id is computed from the class shape, so
 * changing fields makes older serialized copies unreadable.
 */
package com.bridetra.bean;

import java.io.Serializable;

/**
 * 收货地址实体类（JSON.parseArray 解析地址列表）
 */
public class AddressBean implements Serializable {

	private String addressId;// 地址id
	private String provinceId;// 省id
	private String cityId;// 市id
	private String distinctId;// 区id
	private String pcdName;// 省 市 区
	private String recipient;// 收件人
	private String recipientMobile;// 收件人手机
	private String address;// 详细地址
	/**
	 * The flag is text, so a check must compare strings, as in "1".equals(getIsDefault()); null
	 * means the flag was never set.
	 */
	private String isDefault;// 1 默认地址

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getDistinctId() {
		return distinctId;
	}

	public void setDistinctId(String distinctId) {
		this.distinctId = distinctId;
	}

	public String getPcdName() {
		return pcdName;
	}

	public void setPcdName(String pcdName) {
		this.pcdName = pcdName;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getRecipientMobile() {
		return recipientMobile;
	}

	public void setRecipientMobile(String recipientMobile) {
		this.recipientMobile = recipientMobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
