/*
 * Debounces clicks for the whole process: isFastClick returns true within one second of the last
 * accepted click, and records the uptime of each accepted click.
 */
package com.k9.abstractsdk.util;

import android.os.SystemClock;

public class AvoidMultipleClickUtil {
    private static long   lastClickTime;

    public static boolean isFastClick() {
        long time = SystemClock.uptimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
