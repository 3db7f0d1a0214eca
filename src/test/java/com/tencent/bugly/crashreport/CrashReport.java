package com.tencent.bugly.crashreport;

/** Crash reporting as K9Application finds it by reflection when the game carries it. */
public class CrashReport {
    public static Object app;

    public static void initCrashReport(android.content.Context context, String appId, boolean debug) {
        app = context;
    }
}
