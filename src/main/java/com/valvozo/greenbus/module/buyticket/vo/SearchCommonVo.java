/*
 * Holds one search result entry as a serializable bean of plain fields. Each field has a getter
 * and a setter, and none of them validates or converts values.
 */
package com.valvozo.greenbus.module.buyticket.vo;

import java.io.Serializable;

public class SearchCommonVo implements Serializable {
	/**
	 * The search-prefixed fields mirror the unprefixed site names and times below but are set
	 * separately. The class never copies or compares one group with the other.
	 */
	private String searchStartTime;
	private String searchEndTime;
	private String searchStartSiteName;
	private String searchEndSiteName;
	/**
	 * These ids are primitive long, so an unset value reads as 0 rather than null, unlike the
	 * boxed Long in SearchTicketVo.
	 */
	private long searchStartLinetimeSiteId;
	private long searchEndLinetimeSiteId;
	
	/**
	 * Unset ints read 0 and signuped reads false. Every String field stays null until it is set.
	 */
	private int bmNums;
	private String car;
	private String carNo;
	private String endSiteName;
	private String endTime;
	private long linetimeId;
	/**
	 * Price and all times are kept as strings exactly as set. Nothing here parses or formats them,
	 * so any arithmetic or date handling happens in the caller.
	 */
	private String price;
	private String startSiteName;
	private String startTime;
	/**
	 * status and type are bare ints, and this class defines no named values or range for either.
	 */
	private int status;
	private int type;
	private String title;
	private boolean signuped;

	/**
	 * This boolean getter uses the is-prefix form, which bean-style tools pair with setSignuped.
	 */
	public boolean isSignuped() {
		return signuped;
	}

	public void setSignuped(boolean signuped) {
		this.signuped = signuped;
	}

	public long getSearchStartLinetimeSiteId() {
		return searchStartLinetimeSiteId;
	}

	public void setSearchStartLinetimeSiteId(long searchStartLinetimeSiteId) {
		this.searchStartLinetimeSiteId = searchStartLinetimeSiteId;
	}

	public long getSearchEndLinetimeSiteId() {
		return searchEndLinetimeSiteId;
	}

	public void setSearchEndLinetimeSiteId(long searchEndLinetimeSiteId) {
		this.searchEndLinetimeSiteId = searchEndLinetimeSiteId;
	}

	public int getBmNums() {
		return bmNums;
	}

	public void setBmNums(int bmNums) {
		this.bmNums = bmNums;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getEndSiteName() {
		return endSiteName;
	}

	public void setEndSiteName(String endSiteName) {
		this.endSiteName = endSiteName;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public long getLinetimeId() {
		return linetimeId;
	}

	public void setLinetimeId(long linetimeId) {
		this.linetimeId = linetimeId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSearchEndSiteName() {
		return searchEndSiteName;
	}

	public void setSearchEndSiteName(String searchEndSiteName) {
		this.searchEndSiteName = searchEndSiteName;
	}

	public String getSearchEndTime() {
		return searchEndTime;
	}

	public void setSearchEndTime(String searchEndTime) {
		this.searchEndTime = searchEndTime;
	}

	public String getSearchStartSiteName() {
		return searchStartSiteName;
	}

	public void setSearchStartSiteName(String searchStartSiteName) {
		this.searchStartSiteName = searchStartSiteName;
	}

	public String getSearchStartTime() {
		return searchStartTime;
	}

	public void setSearchStartTime(String searchStartTime) {
		this.searchStartTime = searchStartTime;
	}

	public String getStartSiteName() {
		return startSiteName;
	}

	public void setStartSiteName(String startSiteName) {
		this.startSiteName = startSiteName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
