/*
 * Serializable holder for the details of one bus run as shown on a ticket: the run's start time,
 * car, driver, the ticket's date, its boarding and alighting stops with their ids, and two lists
 * of stop records. It has no logic, only plain fields with getters and setters that return and
 * store the references they are given. Serializing an instance also serializes both lists, so
 * their LinetimeSiteVO elements must be serializable too.
 */
package com.valvozo.greenbus.module.takebus.vo;

import com.valvozo.greenbus.module.my.vo.LinetimeSiteVO;

import java.io.Serializable;
import java.util.List;

/**
 * 车票的班次详情
 */
public class ClassTicketVo implements Serializable {

	private String startTime;
	private String car;
	private String carNo;
	private String driver;
	/** 电子票颜色 */
	private int color;
	private String ticketDate;
	private String ticketStartSite;
	private String ticketEndSite;
	private String ticketStartTime;
	/**
	 * The int id fields are 0 until set, so 0 reads as no stop chosen rather than as a null.
	 */
	private int ticketStartLinetimeSiteId;
	private int ticketEndLinetimeSiteId;
	/**
	 * Despite the Str suffix, this and xyStr hold lists of stop objects, not strings; both start
	 * out null.
	 */
	private List<LinetimeSiteVO> siteStr;
	private List<LinetimeSiteVO> xyStr;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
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

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getTicketDate() {
		return ticketDate;
	}

	public void setTicketDate(String ticketDate) {
		this.ticketDate = ticketDate;
	}

	public String getTicketStartSite() {
		return ticketStartSite;
	}

	public void setTicketStartSite(String ticketStartSite) {
		this.ticketStartSite = ticketStartSite;
	}

	public String getTicketEndSite() {
		return ticketEndSite;
	}

	public void setTicketEndSite(String ticketEndSite) {
		this.ticketEndSite = ticketEndSite;
	}

	public String getTicketStartTime() {
		return ticketStartTime;
	}

	public void setTicketStartTime(String ticketStartTime) {
		this.ticketStartTime = ticketStartTime;
	}

	public int getTicketStartLinetimeSiteId() {
		return ticketStartLinetimeSiteId;
	}

	public void setTicketStartLinetimeSiteId(int ticketStartLinetimeSiteId) {
		this.ticketStartLinetimeSiteId = ticketStartLinetimeSiteId;
	}

	public int getTicketEndLinetimeSiteId() {
		return ticketEndLinetimeSiteId;
	}

	public void setTicketEndLinetimeSiteId(int ticketEndLinetimeSiteId) {
		this.ticketEndLinetimeSiteId = ticketEndLinetimeSiteId;
	}

	public List<LinetimeSiteVO> getSiteStr() {
		return siteStr;
	}

	public void setSiteStr(List<LinetimeSiteVO> siteStr) {
		this.siteStr = siteStr;
	}

	public List<LinetimeSiteVO> getXyStr() {
		return xyStr;
	}

	public void setXyStr(List<LinetimeSiteVO> xyStr) {
		this.xyStr = xyStr;
	}
}
