/*
 * Groups three lists of SearchCommonVo results into one serializable object. Each list stays null
 * until its setter is called, and each getter returns the stored list itself.
 */
package com.valvozo.greenbus.module.buyticket.vo;

import java.io.Serializable;
import java.util.List;

public class SearchVo implements Serializable{
	private List<SearchCommonVo> fjBmList;
	private List<SearchCommonVo> fjList;
	private List<SearchCommonVo> selfList;
	public List<SearchCommonVo> getFjBmList() {
		return fjBmList;
	}
	public void setFjBmList(List<SearchCommonVo> fjBmList) {
		this.fjBmList = fjBmList;
	}
	public List<SearchCommonVo> getFjList() {
		return fjList;
	}
	public void setFjList(List<SearchCommonVo> fjList) {
		this.fjList = fjList;
	}
	public List<SearchCommonVo> getSelfList() {
		return selfList;
	}
	public void setSelfList(List<SearchCommonVo> selfList) {
		this.selfList = selfList;
	}
}
