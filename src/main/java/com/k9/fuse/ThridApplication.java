/*
 * Routes the proxy listener calls into this Application's own lifecycle overrides. Each of those
 * runs super and, except for attach, then writes a warning log line, whether the platform or a
 * proxy is the caller.
 */
package com.k9.fuse;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.k9.abstractsdk.interf.IKWApplicationListener;

/**
 * Adds log lines only; every override calls super first, so the platform lifecycle runs as it
 * would without this class. K9Application drives it as the applicationName listener.
 */
public class ThridApplication extends Application implements IKWApplicationListener {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w("test","thridapp--onCreate");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.w("test","thridapp--onConfigurationChanged");

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.w("test","thridapp--onTerminate");
    }

    @Override
    public void onProxyAttachBaseContext(Context context) {
        // ContextWrapper accepts a base context only once, so this proxy call must reach an
        // instance the platform has not already attached.
        attachBaseContext(context);
    }

    @Override
    public void onProxyCreate(Application application) {
        // Runs Application.onCreate on this instance through super, then logs.
        onCreate();
    }

    @Override
    public void onProxyConfigurationChanged(Application application, Configuration newConfig) {
        onConfigurationChanged(newConfig);
    }

    @Override
    public void onProxyTerminate() {
        onTerminate();
    }

}
