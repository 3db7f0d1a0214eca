// Stand-in for DataEye's tracking agent (com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent),
// members called by com.k9.thridtj.ForDataEye; each only logs its values.
package com.dataeye.tracking.sdk.trackingAPI;

import android.content.Context;
import android.util.Log;

public class DCTrackingAgent {
	public static final String TAG = "DCTrackingAgent";

	public static void initWithAppIdAndChannelId(Context context, String appId, String channelId) {
		Log.i(TAG, "initWithAppIdAndChannelId appId=" + appId + " channelId=" + channelId);
	}

	public static void resume(Context context) {
		Log.i(TAG, "resume");
	}

	public static void pause(Context context) {
		Log.i(TAG, "pause");
	}
}
