/*
 * Builds URIs that other apps can use to open local files: content URIs from the support
 * FileProvider when both the device and the target SDK are Android N or later, file URIs
 * otherwise. setIntentDataAndType applies the same rule to an intent and adds the grant flags that
 * the content form needs.
 */
package com.obrario.gamesdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class FileProvider7 {

	/**
	 * 传递Uri代替直接传递file的绝对路劲
	 * 
	 * @param context
	 * @param file
	 * @return
	 */
	public static Uri getUriForFile(Context context, File file) {
		Uri  dir;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				&& context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
			dir = getUriForFile24(context, file);
		} else {
			dir = Uri.fromFile(file);
		}
		// Logs every URI it returns under the "test" tag.
		Log.d("test","dir："+dir.toString());
		return dir;
	}

	@SuppressWarnings("deprecation")
	private static  Uri getUriForFile24(Context context, File file){
		// The authority is the package name plus ".android7.fileprovider", so the manifest must
		// declare a provider with that exact authority and a path that covers the file, or
		// FileProvider throws.
		return FileProvider.getUriForFile(context,context.getPackageName() + ".android7.fileprovider", file);
	}
	
	/**
	 * 适配下intent的setDataAndType
	 * @param context
	 * @param intent
	 * @param dataType
	 * @param file
	 * @param isInstall 是否是安装程序的intent
	 */
	public static void setIntentDataAndType(Context context, Intent intent,
			String dataType, File file, boolean isInstall) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N&&context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
			// Install intents get write as well as read grants; any other intent gets read only.
			if(isInstall){//安装程序时
				intent.setDataAndType(getUriForFile24(context, file), dataType);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}else{
				intent.setDataAndType(getUriForFile24(context, file), dataType);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				
			}
		} else {
			// Older devices or targets use the raw file URI, which needs no grant flags.
			intent.setDataAndType(Uri.fromFile(file), dataType);
		}

	}
}
