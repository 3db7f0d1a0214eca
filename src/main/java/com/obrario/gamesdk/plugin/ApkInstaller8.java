/*
 * Starts installing an APK file, choosing by device and target SDK level between a relay through
 * StubOneActivity and a direct package-installer view intent built by FileProvider7.
 */
package com.obrario.gamesdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.obrario.inner.InstallerImpl;

import java.io.File;

import org.xutils.x;

public class ApkInstaller8 {
	/**
	 * 调用这个函数来确定安装的是否是安卓O，并安装
	 * @param act
	 * @param apkPath
	 */
	public  static void checkIsAndroidO(Activity act, String apkPath) {
		// Both the device and the app's targetSdkVersion must be Android O or higher; if either is
		// lower, the plain install below runs instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O&&act.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
			// Passes the install type, the APK path and the caller's requested orientation, which
			// StubOneActivity re-applies in onResume.
			act.startActivity(new Intent(act,StubOneActivity.class)
					.putExtra(StubOneActivity.KEY_TYPE, StubOneActivity.INSTALL)
					.putExtra(InstallerImpl.KEY_INSTALL_FILE_NAME, apkPath)
					.putExtra(StubOneActivity.KEY_ACTORI, act.getRequestedOrientation()));
			// Zero animations make the switch into StubOneActivity invisible to the user.
			act.overridePendingTransition(0, 0);
		}else{
			installApk(apkPath);
		}
	}
	
	/**
	 * 这里是常规的安装
	 * @param fileName
	 */
	public static void installApk(String fileName) {
        try{
        // Makes the file readable by all users so the installer can open it through a file URI; a
        // failure is only printed and the install still goes ahead.
        new File(fileName).setReadable(true, false);
        }catch (Exception e){
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //判断是否是AndroidN以及更高的版本
        FileProvider7.setIntentDataAndType(x.app(),intent,"application/vnd.android.package-archive", new File(fileName), true);
        // Required because the intent is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        x.app().startActivity(intent);
    }
}
