/*
 * Serializable order reply: order number and time, plus one payment payload for each provider. Any
 * field is null until set.
 */
package com.valvozo.greenbus.module.buyticket.vo;

import java.io.Serializable;

/**
 * 下单结果
 */
public class BuyTickerVo implements Serializable {

	private String orderNum;
	private String orderTime;
	/** 支付宝订单信息 */
	private String sign;
	/** 微信统一下单信息 */
	private String unifiedorder;

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUnifiedorder() {
		return unifiedorder;
	}

	/**
	 * Only the payload for the chosen payment method needs to be present.
	 */
	public void setUnifiedorder(String unifiedorder) {
		this.unifiedorder = unifiedorder;
	}
}
