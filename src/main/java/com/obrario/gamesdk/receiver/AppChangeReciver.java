/*
 * Handles package-added and package-removed broadcasts. For an install, it strips the URI scheme
 * from the intent's data string to get the package name. It then looks up that package's label
 * through PackageManager and stores both values in public static fields that other code can read
 * afterwards. For a removal, it only logs the package name. Exceptions inside either branch are
 * printed and swallowed.
 */
package com.obrario.gamesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 监听安装和卸载广播
 */

public class AppChangeReciver extends BroadcastReceiver {

    public static final String TAG = AppChangeReciver.class.getSimpleName();
    /**
     * Hold the most recently installed package name and label. Each install broadcast overwrites
     * them, and nothing here clears them.
     */
    public static String installPackageName = null;
    public static String installGameName = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // 接收安装广播
            try {
                Log.d(TAG, "全名" + intent.getDataString());
                // substring(8) drops the eight characters of "package:", so a data string of
                // "package:com.example.game" gives "com.example.game".
                String packageName = intent.getDataString().substring(8);
                String name = getFileName(context, packageName);
                Log.d(TAG, "安装了" + packageName + "===" + name);
                installPackageName = packageName;
                installGameName = name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // 接收卸载广播
            try {
                String packageName = intent.getDataString().substring(8);
                Log.d(TAG, "卸载了" + packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the installed app's display label, or null when PackageManager cannot find the
     * package.
     */
    private String getFileName(Context context, String packageName) {
        String fileName = null;
        // 获取PackageManager
        PackageManager pm = context.getPackageManager();
        try {
            // 获取PackageInfo
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // 获取应用名称
            fileName = packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return fileName;
    }

}
