/*
 * Stand-in for Alipay's PayTask (a payment service): pay answers unpaid (resultStatus 6001, the user
 * cancelled); only a test's own setPaid(true) makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid = false;

	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
