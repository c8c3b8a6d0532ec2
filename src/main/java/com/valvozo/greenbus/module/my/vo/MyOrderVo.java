/*
 * Serializable custom route awaiting launch: departure time, start and end names with coordinates,
 * signup count, creation time, and whether this user has signed up.
 */
package com.valvozo.greenbus.module.my.vo;

import java.io.Serializable;

/**
 * 待开通的定制线路
 */
public class MyOrderVo implements Serializable {

	private String startTime;
	private String startSite;
	private String endSite;
	/** 报名人数 */
	private int nums;
	/** 发起时间 */
	private String orderTime;
	/** 当前用户是否已报名 */
	private boolean signuped;
	/**
	 * Unset coordinates stay 0.0, which is still a valid latitude and longitude, so a zero pair
	 * cannot be told apart from a real point.
	 */
	private double startLatitude;
	private double startLongitude;
	private double endLatitude;
	private double endLongitude;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartSite() {
		return startSite;
	}

	public void setStartSite(String startSite) {
		this.startSite = startSite;
	}

	public String getEndSite() {
		return endSite;
	}

	public void setEndSite(String endSite) {
		this.endSite = endSite;
	}

	public int getNums() {
		return nums;
	}

	/**
	 * nums is 0 until set, which is the same as having no signups.
	 */
	public void setNums(int nums) {
		this.nums = nums;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public boolean isSignuped() {
		return signuped;
	}

	/**
	 * Defaults to false until set.
	 */
	public void setSignuped(boolean signuped) {
		this.signuped = signuped;
	}

	public double getStartLatitude() {
		return startLatitude;
	}

	public void setStartLatitude(double startLatitude) {
		this.startLatitude = startLatitude;
	}

	public double getStartLongitude() {
		return startLongitude;
	}

	public void setStartLongitude(double startLongitude) {
		this.startLongitude = startLongitude;
	}

	public double getEndLatitude() {
		return endLatitude;
	}

	public void setEndLatitude(double endLatitude) {
		this.endLatitude = endLatitude;
	}

	public double getEndLongitude() {
		return endLongitude;
	}

	public void setEndLongitude(double endLongitude) {
		this.endLongitude = endLongitude;
	}
}
