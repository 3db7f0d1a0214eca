// Stand-in for the TeaAgent (Jrtt) analytics entry (com.ss.android.common.applog.TeaAgent),
// members called by com.k9.thridtj.ForJrtt; each only logs its values.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
	public static final String TAG = "TeaAgent";

	public static void init(TeaConfig config) {
		Log.i(TAG, "init " + config);
	}

	public static void setDebug(boolean debug) {
		Log.i(TAG, "setDebug " + debug);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void setUserUniqueID(String id) {
		Log.i(TAG, "setUserUniqueID " + id);
	}
}
