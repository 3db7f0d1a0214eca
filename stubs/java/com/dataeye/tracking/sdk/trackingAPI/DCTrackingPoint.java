// Stand-in for DataEye's tracking points (com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint),
// members called by com.k9.thridtj.ForDataEye; each only logs its values.
package com.dataeye.tracking.sdk.trackingAPI;

import android.util.Log;

public class DCTrackingPoint {
	public static final String TAG = "DCTrackingPoint";

	public static void login(String accountId) {
		Log.i(TAG, "login accountId=" + accountId);
	}

	public static void createAccount(String accountId) {
		Log.i(TAG, "createAccount accountId=" + accountId);
	}

	public static void paymentSuccess(String accountId, String orderId, double amount, String currency, String payType) {
		Log.i(TAG, "paymentSuccess accountId=" + accountId + " orderId=" + orderId + " amount=" + amount
				+ " currency=" + currency + " payType=" + payType);
	}
}
