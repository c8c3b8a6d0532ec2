/*
 * Serializable point on a trip: id, name, type flag and coordinates. BusClassVo uses it for both
 * its stop list and its route list.
 */
package com.valvozo.greenbus.module.my.vo;

import java.io.Serializable;

/**
 * 班次站点或线路轨迹点
 */
public class LinetimeSiteVO implements Serializable {

	private long id;
	private String name;
	/** 1: 上车站, 2: 下车站 */
	private int type;
	private double latitude;
	private double longitude;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	/**
	 * type stays 0 when unset, which is neither 1 nor 2.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
