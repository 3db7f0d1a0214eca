// Stand-in for Reyun's tracking entry (com.reyun.tracking.sdk.Tracking),
// members called by com.k9.thridtj.ForReyun; each only logs its values.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

public class Tracking {
	public static final String TAG = "Tracking";

	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		Log.i(TAG, "initWithKeyAndChannelId appKey=" + appKey + " channelId=" + channelId);
	}

	public static void setLoginSuccessBusiness(String accountId) {
		Log.i(TAG, "setLoginSuccessBusiness accountId=" + accountId);
	}

	public static void setRegisterWithAccountID(String accountId) {
		Log.i(TAG, "setRegisterWithAccountID accountId=" + accountId);
	}

	public static void setPayment(String transactionId, String paymentType, String currencyType, int currencyAmount) {
		Log.i(TAG, "setPayment transactionId=" + transactionId + " paymentType=" + paymentType
				+ " currencyType=" + currencyType + " amount=" + currencyAmount);
	}

	public static void exitSdk() {
		Log.i(TAG, "exitSdk");
	}
}
