/*
 * Carries one linetime id, a start and an end date string, and a list of per-day CalendarVo
 * entries as a serializable bean with plain accessors.
 */
package com.valvozo.greenbus.module.buyticket.vo;

import com.valvozo.greenbus.base.widgets.calendar.CalendarVo;

import java.io.Serializable;
import java.util.List;

public class SearchTicketVo implements Serializable{
	/**
	 * This is a boxed Long, so it reads null when unset instead of 0.
	 */
	private Long linetimeId;
	private String startYYYYMMDD;
	private String endYYYYMMDD;
	/**
	 * The setter stores the given list reference itself, so later changes to that list show
	 * through the getter.
	 */
	private List<CalendarVo> dayRemainderTicketVOs;
	public Long getLinetimeId() {
		return linetimeId;
	}
	public void setLinetimeId(Long linetimeId) {
		this.linetimeId = linetimeId;
	}
	public String getStartYYYYMMDD() {
		return startYYYYMMDD;
	}
	public void setStartYYYYMMDD(String startYYYYMMDD) {
		this.startYYYYMMDD = startYYYYMMDD;
	}
	public String getEndYYYYMMDD() {
		return endYYYYMMDD;
	}
	public void setEndYYYYMMDD(String endYYYYMMDD) {
		this.endYYYYMMDD = endYYYYMMDD;
	}
	public List<CalendarVo> getDayRemainderTicketVOs() {
		return dayRemainderTicketVOs;
	}
	public void setDayRemainderTicketVOs(List<CalendarVo> dayRemainderTicketVOs) {
		this.dayRemainderTicketVOs = dayRemainderTicketVOs;
	}
	
}
