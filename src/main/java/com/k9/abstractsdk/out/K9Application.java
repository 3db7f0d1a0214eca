/*
 * Boots the SDK as the host Application. In attachBaseContext it has K9Sdk load its XML configs,
 * then builds an optional proxy listener by reflection from the APPLICATION_NAME entry. In
 * onCreate it installs a restart-on-crash handler, tries to start a crash reporter by reflection,
 * and calls K9Sdk.applicationOncreate. The proxy, when present, receives attach, create,
 * configuration-change and terminate events. The platform calls attachBaseContext before onCreate,
 * so the config map is filled before the proxy name is read.
 */
package com.k9.abstractsdk.out;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.k9.abstractsdk.interf.IKWApplicationListener;
import com.k9.abstractsdk.util.SuperSdkConfig;

import java.lang.reflect.Method;

/**
 * 需要在 androidManifest.xml中配置：
 * <application
 * android:name="com.k9.abstractsdk.out.K9Application"
 * </application>
 */
public class K9Application extends Application {
    /**
     * Null when the name is empty, the class fails to load or instantiate, or it is not an
     * IKWApplicationListener; every forwarder checks for null.
     */
    private IKWApplicationListener listener;
    /**
     * Default handler for uncaught exceptions: it relaunches the launcher activity as a new task,
     * then kills this process so the app restarts fresh.
     */
    private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.w("kwsdk_error", "捕获异常重启：" + ex);
            ex.printStackTrace();
            try {
                Intent intent = getPackageManager()
                        .getLaunchIntentForPackage(getPackageName());
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is required because startActivity runs from the Application context,
                // not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(restartHandler);
        errorInit();
        K9Sdk.getInstance().applicationOncreate(this);

        if (listener != null) {
            listener.onProxyCreate(this);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before initProxyApplication, which reads the proxy class name from the map this
        // fills.
        K9Sdk.getInstance().initSuperConfigs(base);
        listener = initProxyApplication();
        if (listener != null) {
            listener.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onProxyConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (listener != null) {
            listener.onProxyTerminate();
        }
    }

    private IKWApplicationListener initProxyApplication() {
        try {
            String applicationName = K9Sdk.getInstance().getDataName(SuperSdkConfig.APPLICATION_NAME);
            if (TextUtils.isEmpty(applicationName)) {
                return null;
            }
            Class<?> clazz = Class.forName(applicationName);
            return (IKWApplicationListener) clazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    private void errorInit() {
        try {
            Class<?> crashClass = Class.forName("com.tencent.bugly.crashreport.CrashReport");
            Method method = crashClass.getMethod("initCrashReport", new Class[]{Context.class, String.class, boolean.class});
            method.invoke(null, this, "YOUR_BUGLY_APP_ID", false);
        } catch (Throwable e) {
            Log.w("kwsdk_error", "反射获取bugly异常");
        }
    }
}
