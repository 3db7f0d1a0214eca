// Stand-in for TeaAgent's event helper (com.ss.android.common.lib.EventUtils),
// members called by com.k9.thridtj.ForJrtt; each only logs its values.
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {
	public static final String TAG = "EventUtils";

	public static void setLogin(String method, boolean isSuccess) {
		Log.i(TAG, "setLogin method=" + method + " success=" + isSuccess);
	}

	public static void setRegister(String method, boolean isSuccess) {
		Log.i(TAG, "setRegister method=" + method + " success=" + isSuccess);
	}

	public static void setPurchase(String uid, String contentType, String contentName, int contentNum,
			String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
		Log.i(TAG, "setPurchase uid=" + uid + " contentType=" + contentType + " contentName=" + contentName
				+ " contentNum=" + contentNum + " paymentChannel=" + paymentChannel + " currency=" + currency
				+ " success=" + isSuccess + " amount=" + currencyAmount);
	}
}
