/*
 * Serializable voucher: amount, validity window, time-of-day rule, minimum spend, description
 * texts for both rules, and a used flag.
 */
package com.valvozo.greenbus.module.my.vo;

import java.io.Serializable;

/**
 * 代金券
 */
public class MyWalletVo implements Serializable {

	private long id;
	/** 金额 */
	private double jine;
	/** 有效期开始 */
	private String startTime;
	/** 有效期结束 */
	private String endTime;
	/** 使用时段：1 上班, 2 下班, 3 全天 */
	private int useDateRule;
	/** 最低消费金额 */
	private double useBaseJine;
	/**
	 * Text forms of the date rule and amount rule, carried alongside the numeric useDateRule and
	 * useBaseJine.
	 */
	private String dateRuleDesc;
	private String jineRuleDesc;
	/** 已使用或不可用 */
	private boolean used;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getJine() {
		return jine;
	}

	public void setJine(double jine) {
		this.jine = jine;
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

	public int getUseDateRule() {
		return useDateRule;
	}

	/**
	 * useDateRule stays 0 when unset, which is none of 1, 2 or 3.
	 */
	public void setUseDateRule(int useDateRule) {
		this.useDateRule = useDateRule;
	}

	public double getUseBaseJine() {
		return useBaseJine;
	}

	/**
	 * A minimum of 0 puts no spending floor on the voucher.
	 */
	public void setUseBaseJine(double useBaseJine) {
		this.useBaseJine = useBaseJine;
	}

	public String getDateRuleDesc() {
		return dateRuleDesc;
	}

	public void setDateRuleDesc(String dateRuleDesc) {
		this.dateRuleDesc = dateRuleDesc;
	}

	public String getJineRuleDesc() {
		return jineRuleDesc;
	}

	public void setJineRuleDesc(String jineRuleDesc) {
		this.jineRuleDesc = jineRuleDesc;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
}
