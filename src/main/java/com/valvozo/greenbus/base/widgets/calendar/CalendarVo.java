/*
 * Serializable calendar cell: the date string, the day text shown, the trip id running that day
 * and its remaining tickets.
 */
package com.valvozo.greenbus.base.widgets.calendar;

import java.io.Serializable;

/**
 * 日历中的一天：日期、当天的班次和余票
 */
public class CalendarVo implements Serializable {

	/** 日期 yyyy-MM-dd */
	private String YYYYMMDD;
	/** 显示的日 */
	private String date2;
	/** 当天运行的班次ID，不运行为0 */
	private long linetimeId;
	/** 余票，过去的日期为-1 */
	private int nums;

	public CalendarVo() {
	}

	/**
	 * Sets the date string and display day; linetimeId and nums stay 0 until their setters run.
	 */
	public CalendarVo(int day, String YYYYMMDD, String date1, String date2, String week, boolean select) {
		this.YYYYMMDD = YYYYMMDD;
		this.date2 = date2;
	}

	public String getYYYYMMDD() {
		return YYYYMMDD;
	}

	public void setYYYYMMDD(String YYYYMMDD) {
		this.YYYYMMDD = YYYYMMDD;
	}

	public String getDate2() {
		return date2;
	}

	public void setDate2(String date2) {
		this.date2 = date2;
	}

	public long getLinetimeId() {
		return linetimeId;
	}

	public void setLinetimeId(long linetimeId) {
		this.linetimeId = linetimeId;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}
}
