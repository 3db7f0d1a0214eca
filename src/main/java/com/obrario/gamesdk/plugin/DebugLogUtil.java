/*
 * Static pass-throughs to android.util.Log at info, warning and error level, with no filtering.
 */
package com.obrario.gamesdk.plugin;

import android.util.Log;

/**
 * sdk日志输出
 */
public class DebugLogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
