/*
 * Serializable trip details: id, price, start and end times and sites, plus two lists of
 * LinetimeSiteVO, one for stops and one for the route.
 */
package com.valvozo.greenbus.module.buyticket.vo;

import com.valvozo.greenbus.module.my.vo.LinetimeSiteVO;

import java.io.Serializable;
import java.util.List;

/**
 * 班次详情
 */
public class BusClassVo implements Serializable {

	private long id;
	private double price;
	private String startTime;
	private String endTime;
	private String startSite;
	private String endSite;
	/** 站点 */
	private List<LinetimeSiteVO> siteStr;
	/** 线路轨迹 */
	private List<LinetimeSiteVO> xyStr;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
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

	/**
	 * Returns the list itself, so changes made by the caller show up here.
	 */
	public List<LinetimeSiteVO> getSiteStr() {
		return siteStr;
	}

	/**
	 * The list is stored by reference. Both lists stay null until set.
	 */
	public void setSiteStr(List<LinetimeSiteVO> siteStr) {
		this.siteStr = siteStr;
	}

	public List<LinetimeSiteVO> getXyStr() {
		return xyStr;
	}

	/**
	 * Route points share the stop type, so only the fields the sender fills carry meaning.
	 */
	public void setXyStr(List<LinetimeSiteVO> xyStr) {
		this.xyStr = xyStr;
	}
}
