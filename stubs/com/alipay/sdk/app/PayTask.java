package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment SDK. No payment service can be reached, so pay answers unpaid
 * (resultStatus 4000) in the SDK's "resultStatus={..};memo={..};result={..}" form.
 */
public class PayTask {

	private static volatile boolean sPaidForTest;

	public PayTask(Activity activity) {
	}

	/**
	 * For a test's own use only: makes pay answer paid (9000).
	 */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	public String pay(String orderInfo) {
		if (sPaidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={支付服务不可用};result={}";
	}
}
