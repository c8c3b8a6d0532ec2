/*
 * Serializable user ticket: string id, trip id and date, the boarding and alighting stops with
 * their times, and the route's first and last stops.
 */
package com.valvozo.greenbus.module.my.vo;

import java.io.Serializable;

/**
 * 我的车票
 */
public class MyTicketVo implements Serializable {

	/**
	 * Unlike linetimeId, this id is a String.
	 */
	private String id;
	private long linetimeId;
	/** 乘车日期 */
	private String ticketDate;
	/** 上车站 */
	private String ticketStartSite;
	/** 下车站 */
	private String ticketEndSite;
	/**
	 * Times and the date are kept as strings; this class does no parsing.
	 */
	private String ticketStartTime;
	private String ticketEndTime;
	/** 线路起点 */
	private String startSite;
	/** 线路终点 */
	private String endSite;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getLinetimeId() {
		return linetimeId;
	}

	public void setLinetimeId(long linetimeId) {
		this.linetimeId = linetimeId;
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

	public String getTicketEndTime() {
		return ticketEndTime;
	}

	public void setTicketEndTime(String ticketEndTime) {
		this.ticketEndTime = ticketEndTime;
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
}
