/*
 * Installs an APK file named in the launching intent once the app is allowed to install packages.
 * The constructor calls PackageManager.canRequestPackageInstalls by reflection and installs at
 * once if it returns true. Otherwise it requests REQUEST_INSTALL_PACKAGES, and the host activity
 * must forward the permission and activity results here. A denied request opens the system
 * unknown-sources settings for this package, and the return from that screen installs if
 * installing is now allowed. sendResult finishes the host activity after 100 ms without setting a
 * result code.
 */
package com.obrario.inner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.obrario.gamesdk.plugin.ActivityResultCallback;
import com.obrario.gamesdk.plugin.ApkInstaller8;

import java.lang.reflect.Method;

public class InstallerImpl implements ActivityResultCallback {
    private Activity act;
    /**
     * Request code for the unknown-sources settings screen. Only this code triggers an install in
     * onActivityResult.
     */
    private static final int GET_UNKNOWN_APP_SOURCES = 2022;  //未知应用安装的返回code
    private static final int INSTALL_PACKAGES_REQUESTCODE = 6066;
    public static final String KEY_INSTALL_FILE_NAME = "installFileName";
    private String installFileName;


    public InstallerImpl(Activity act, Intent param) {
        this.act = act;
        // The file name comes from the KEY_INSTALL_FILE_NAME extra and is kept for the later
        // installApk calls.
        installFileName = param.getStringExtra(KEY_INSTALL_FILE_NAME);
        try {
            PackageManager pckMan = act.getPackageManager();
            // On platforms without this method getMethod throws, and the catch finishes the
            // activity without installing.
            Method method = PackageManager.class.getMethod("canRequestPackageInstalls");//动态方法检验
            if ((boolean) method.invoke(pckMan)) {
                ApkInstaller8.installApk(installFileName);
                sendResult();
                return;
            }
            //申请“允许安装未知来源应用”的的权限
            Method mRequestPermissions = Activity.class.getMethod("requestPermissions", String[].class, int.class);
            mRequestPermissions.invoke(act, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);

        } catch (Exception e) {
            sendResult();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (INSTALL_PACKAGES_REQUESTCODE == requestCode) {
            // Only the first result is read, since exactly one permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApkInstaller8.installApk(installFileName);
                sendResult();
            } else {
                startInstallPermissionSettingActivity();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Installs when that screen returns RESULT_OK or install is now allowed (the settings
        // screen returns on back, with RESULT_CANCELED). The activity finishes either way.
        if (Activity.RESULT_OK == resultCode || act.getPackageManager().canRequestPackageInstalls()) {
            // Results for other request codes never install, but the activity still finishes
            // below.
            if (GET_UNKNOWN_APP_SOURCES == requestCode) {
                ApkInstaller8.installApk(installFileName);
            }
        }
        sendResult();
    }

    private void startInstallPermissionSettingActivity() {
        // The settings screen is opened only on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String tarStr = "android.settings.MANAGE_UNKNOWN_APP_SOURCES";
            Uri packageURI = Uri.parse("package:" + act.getPackageName());
            Intent intent = new Intent(tarStr, packageURI);
            act.startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
            act.overridePendingTransition(0, 0);
        }
    }


    private void sendResult() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                act.finish();
                act.overridePendingTransition(0, 0);
            }
        }, 100);
    }
}
