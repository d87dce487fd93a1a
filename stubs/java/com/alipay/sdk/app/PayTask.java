// Stand-in for the Alipay SDK's PayTask: the billing service is not rebuilt, so every payment
// answers unpaid (resultStatus "6001", cancelled) unless a test has called setPaid(true); then it
// answers paid ("9000"). Callers run payV2 off the main thread, as the SDK requires.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: makes every later payment answer paid (true) or unpaid (false) until it is
	 * set again.
	 */
	public static void setPaid(boolean paid) {
		PayTask.paid = paid;
	}

	/**
	 * Answers as the SDK does, with the outcome under "resultStatus" ("9000" paid).
	 */
	public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> answer = new HashMap<String, String>();
		// Only resultStatus is set; the real map also holds result and memo.
		answer.put("resultStatus", paid ? "9000" : "6001");
		return answer;
	}
}
