/*
 * One model-year child entry under a car model, holding the car id and the year, both as strings.
 */
package com.bridetra.bean;

/**
 * 车型年款子item
 */
public class CarModelChildItemBean2 {
	private String carId;// 车型id
	private String year;// 年款

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
