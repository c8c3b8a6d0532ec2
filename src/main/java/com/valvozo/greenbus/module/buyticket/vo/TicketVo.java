/*
 * Serializable saved trip: the trip id, the boarding and alighting stop ids, names and times, the
 * price, car details, and the start and end names of the whole route.
 */
package com.valvozo.greenbus.module.buyticket.vo;

import java.io.Serializable;

/**
 * 常用班次
 */
public class TicketVo implements Serializable {

	private long linetimeId;
	/**
	 * The ticket* fields describe the rider's own segment. startSiteName and endSiteName describe
	 * the route's ends, the same split MyTicketVo documents.
	 */
	private long ticketStartLinetimeSiteId;
	private long ticketEndLinetimeSiteId;
	/**
	 * Price is a double; it is kept as received, with no rounding in this class.
	 */
	private double price;
	private String ticketStartTime;
	private String ticketEndTime;
	private String car;
	private String carNo;
	/**
	 * Boarding stop name, as opposed to startSiteName, the route's first stop.
	 */
	private String ticketStartSiteName;
	private String startSiteName;
	/**
	 * Alighting stop name, as opposed to endSiteName, the route's last stop.
	 */
	private String ticketEndSiteName;
	private String endSiteName;

	public long getLinetimeId() {
		return linetimeId;
	}

	public void setLinetimeId(long linetimeId) {
		this.linetimeId = linetimeId;
	}

	public long getTicketStartLinetimeSiteId() {
		return ticketStartLinetimeSiteId;
	}

	public void setTicketStartLinetimeSiteId(long ticketStartLinetimeSiteId) {
		this.ticketStartLinetimeSiteId = ticketStartLinetimeSiteId;
	}

	public long getTicketEndLinetimeSiteId() {
		return ticketEndLinetimeSiteId;
	}

	public void setTicketEndLinetimeSiteId(long ticketEndLinetimeSiteId) {
		this.ticketEndLinetimeSiteId = ticketEndLinetimeSiteId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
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

	public String getTicketStartSiteName() {
		return ticketStartSiteName;
	}

	public void setTicketStartSiteName(String ticketStartSiteName) {
		this.ticketStartSiteName = ticketStartSiteName;
	}

	public String getStartSiteName() {
		return startSiteName;
	}

	public void setStartSiteName(String startSiteName) {
		this.startSiteName = startSiteName;
	}

	public String getTicketEndSiteName() {
		return ticketEndSiteName;
	}

	public void setTicketEndSiteName(String ticketEndSiteName) {
		this.ticketEndSiteName = ticketEndSiteName;
	}

	public String getEndSiteName() {
		return endSiteName;
	}

	public void setEndSiteName(String endSiteName) {
		this.endSiteName = endSiteName;
	}
}
