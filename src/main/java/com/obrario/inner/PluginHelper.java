/*
 * Chooses and prepares the plugin APK the SDK runs on. It reads the bundled version and the
 * bundled file's MD5 from assets and reconciles them with a cached copy in a private directory. It
 * then asks a version server whether a newer build should be downloaded. The download, cached-copy
 * and asset-copy paths each end in loadPluginAndBackSuccess, which checks the signature before
 * handing the path to PluginLodaer and reporting through PluginInitCallback. Instance fields carry
 * state across the asynchronous callbacks, so judgeUpdateSdk must run first to set act, oriapk and
 * the version.
 */
package com.obrario.inner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.k9.abstractsdk.util.StringDealUtils;
import com.k9.loadingview.KProgressHUD;
import com.k9.loadingview.LoadingDlg;
import com.k9.loadingview.LoadingStyle;
import com.obrario.gamesdk.plugin.DebugLogUtil;
import com.obrario.gamesdk.plugin.KWChannelUtil;
import com.obrario.gamesdk.plugin.PluginInfo;
import com.obrario.gamesdk.plugin.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PluginHelper {
	/**
	 * The bundled plugin is copied byte for byte to the cached APK path.
	 */
	private final static String ASSETS_PLUGIN_PATH = "kw9665assets/sdklib.so";
	private final static String ASSETS_PLUGIN_PROPERTIES = "kw9665assets/sdk.ini";
	private static final String TAG = PluginHelper.class.getSimpleName();
	private final static String PLUGIN_NAME = "kw9665plugin.apk";
	/**
	 * Starts as the bundled defVer and is raised to the cached APK's version when that one is
	 * higher; the server compares against this value.
	 */
	private int localPluginVer;
	/**
	 * True when the "run" property contains "bug"; it turns off the signature check.
	 */
	private boolean debugFlag;
	private String downUrl;
	/**
	 * Cached APK location, used both as the download target and as the asset copy target.
	 */
	private File oriapk;
	/**
	 * Set when the server reports type 2; a failed download then offers only a retry instead of
	 * falling back to a local copy.
	 */
	private boolean isMust;
	
	private Activity act;
	/**
	 * Set to null once dismissed, so success and fail never dismiss it twice.
	 */
	private LoadingDlg dlg;
	
	public static interface PluginInitCallback {
		public void onSuccess();

		public void onFail(String msg);
	}

	
	private PluginInitCallback initSdkCallback;

	public PluginHelper() {
		
	}

	public void judgeUpdateSdk(Activity act, PluginInitCallback initSdkCallback) {
		this.act = act;
		this.initSdkCallback = initSdkCallback;
		this.dlg = Utils.DlgUtl.showLoadingDlg(act, null);
		String dir = act.getDir("kw9665_oriapk", Context.MODE_PRIVATE)
				.getAbsolutePath();
		InputStream is = null;
		String assetsFileMD5 = null;
		try {
			is = act.getAssets().open(ASSETS_PLUGIN_PROPERTIES);
			Properties properties = new Properties();
			properties.load(is);
			// If a property is missing, the exception here falls into the catch, which reports
			// failure and stops.
			debugFlag = properties.getProperty("run").contains("bug");
			localPluginVer = Integer.parseInt(properties.getProperty("defVer"));// 获取assets文件关联的版本号
			DebugLogUtil.i(TAG, "assets下配置版本号:" + localPluginVer);
			assetsFileMD5 = FIleUtil.getFileMd5(act.getAssets().open(ASSETS_PLUGIN_PATH));
			DebugLogUtil.i(TAG, "临时计算的assets下文件MD5:" + assetsFileMD5);
		} catch (Exception e) {
			DebugLogUtil.e(TAG, "读取assets下sdk.properties异常:" + e);
			fail("获取assets 文件异常，请查看配置参数");
			return;
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		oriapk = new File(dir, PLUGIN_NAME);
		if (oriapk.exists()) {
			int cacheFileVer = getPluginApkVer(oriapk.getAbsolutePath());// 获取缓存文件版本号
			DebugLogUtil.i(TAG, "获取缓存的插件apk版本号:" + cacheFileVer);
			// A cached copy at or below the bundled version is kept only if its MD5 matches the
			// bundled file. For example, with bundled defVer 5, a cached version 5 holding
			// different bytes is deleted and later recopied. A cached version 7 is kept, and 7 is
			// sent to the server. An unreadable cache reports -1, so it always takes the MD5 path.
			if (cacheFileVer <= localPluginVer) {// 如果缓存文件版本 <=
													// assets文件关联的版本号，则以assets文件的版本号为准
				String msg5 = FIleUtil.getFileMd5(oriapk);
				if (!msg5.equals(assetsFileMD5)) {// 版本号一样，MD5值不一样，删除缓存
					boolean result = oriapk.delete();
					DebugLogUtil.w(TAG,"版本号一样但MD5不一样，故删除缓存文件状态:" + result);
				}
			}else{
				localPluginVer = cacheFileVer;//缓存的插件版本更高
			}
		}

		RequestParams params = new RequestParams("http://api.sdk.example/conapi/Checkver/version_v1.html");
		params.setUseCookie(false);
		DebugLogUtil.i(TAG, "请求版本号:" + localPluginVer);
		params.addBodyParameter("defVer", String.valueOf(localPluginVer));// 版本号
		// Indices 0 and 2 are sent as gameId and channel, each only when non-empty.
		if (KWChannelUtil.channelMsg != null) {// 添加必要参数
			if (!TextUtils.isEmpty(KWChannelUtil.channelMsg[0])) {
				params.addBodyParameter("gameId", KWChannelUtil.channelMsg[0]);
			}
			if (!TextUtils.isEmpty(KWChannelUtil.channelMsg[2])) {
				params.addBodyParameter("channel", KWChannelUtil.channelMsg[2]);
			}
		}
		params.addBodyParameter("pluginStyle",//本地插件 1：代码，2：窗体H5
				act.getPackageName().startsWith("com.k9h5") ? "2" : "1");
		// The sign is an MD5 of the version joined to a fixed suffix, so it changes with every
		// version.
		params.addBodyParameter(
				"sign",
				StringDealUtils.getStringMD5(String.valueOf(localPluginVer)
						+ "-SIGN_SALT_PLACEHOLDER"));
		// The reply is handled later by updateCallback.
		x.http().post(params, updateCallback);// 请求版本信息

	}

	/**
	 * Returns -1 when the archive cannot be parsed.
	 */
	private int getPluginApkVer(String apkPath) {
		int versionCode = -1;
		try {
			PackageInfo packageInfo = act.getPackageManager().getPackageArchiveInfo(
					apkPath, PackageManager.GET_ACTIVITIES);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			Log.e(TAG, "parse apk fail:" + e);
			e.printStackTrace();
		}
		return versionCode;
	}

	private void fail(String msg) {
		if (null != dlg && dlg.isShowing()) {
			dlg.dismiss();
			dlg = null;
		}
		if (null != initSdkCallback) {
			initSdkCallback.onFail(msg);
		}
	}

	private void success() {
		if (null != dlg && dlg.isShowing()) {
			dlg.dismiss();
			dlg = null;
		}
		if (null != initSdkCallback) {
			initSdkCallback.onSuccess();
		}
	}

	private void loadPluginAndBackSuccess() {
		// Every source of the APK is checked here, including the cached copy and the freshly
		// copied asset.
		if (!verifySignature(oriapk.getAbsolutePath())) {
			fail("签名不匹配！！！");
		} else {
			PluginLodaer.getInstance().preparePluginEnv(act,
					oriapk.getAbsolutePath());
			success();
		}
	}

	/**
	 * Accepts the APK when any signer certificate's MD5, in lowercase hex, equals the fixed value.
	 * Any exception, such as an unreadable or missing archive, gives false.
	 */
	private boolean verifySignature(String apkPath) {
		try {
			if (debugFlag) {// 应用于调试，不核对签名
				return true;
			}
			PackageInfo packageInfo = act.getPackageManager().getPackageArchiveInfo(
					apkPath, PackageManager.GET_SIGNATURES);
			for (Signature signature : packageInfo.signatures) {
				String sign = StringDealUtils.toHexString(
						FIleUtil.md5NonE(signature.toByteArray())).toLowerCase(Locale.CHINA);
				DebugLogUtil.w(TAG, "计算的signature:" + sign);
				if (TextUtils.equals(sign, "f7454a9d6e768cc5eec43f2d125c013d")) {
				    return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "获取插件签名异常：" + e);
		}
		return false;
	}

	/**
	 * 插件更新判断
	 */
	private void judgeLoadPlugin() {
		if (oriapk.exists()) {
			DebugLogUtil.w(TAG, "缓存插件已存在，直接使用");
			loadPluginAndBackSuccess();
		} else {
			// The copy runs off the UI thread; onPostExecute then continues on the UI thread.
			new ApkCopyTask().execute();
		}
	}

	/**
	 * 提供后台异步拷贝
	 */
	private class ApkCopyTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				InputStream fis = act.getAssets().open(ASSETS_PLUGIN_PATH);
				long time1 = System.currentTimeMillis();
				// Copy errors are only logged; a missing file then fails the signature check in
				// the next step.
				FIleUtil.copyFile(fis, oriapk);
				long time2 = System.currentTimeMillis();
				DebugLogUtil.w(TAG, "拷贝插件时间 : " + (time2 - time1) + " ms");
			} catch (Exception e) {
				Log.e(TAG, "拷贝插件异常：" + e);
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadPluginAndBackSuccess();
		}
	}

	KProgressHUD hudDowning;

	/**
	 * 更新插件
	 */
	private void pluginDownloading() {
		// The HUD is created again after each dismissal, because the callbacks set it to null.
		if (hudDowning == null) {
			hudDowning = KProgressHUD.create(act)
					.setStyle(LoadingStyle.BAR_DETERMINATE);
			hudDowning.setLoadingMsg("资源加载中...");
			hudDowning.setMaxProgress(100);
		}
		hudDowning.show();

		RequestParams params = new RequestParams(downUrl);
		params.setUseCookie(false);
		// An interrupted download resumes from its partial file, and auto-rename is off so the
		// result lands exactly at oriapk.
		params.setAutoResume(true);// 支持断点续传
		params.setAutoRename(false);
		params.setCancelFast(true);
		params.setSaveFilePath(oriapk.getAbsolutePath());

		x.http().get(params, gameDownloadCallback);
	}

	private Callback.ProgressCallback<File> gameDownloadCallback = new Callback.ProgressCallback<File>() {

		@Override
		public void onWaiting() {

		}

		@Override
		public void onStarted() {

		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			// The percentage is current * 100 / total; for example, 3 MB of 12 MB gives 25.
			if (isDownloading)
				hudDowning.setProgress((int) (current * 100 / total));
		}

		@Override
		public void onSuccess(final File result) {
			DebugLogUtil.e(TAG, "下载插件成功：" + result.getAbsolutePath());
			if (null != hudDowning && hudDowning.isShowing()) {
				hudDowning.dismiss();
				hudDowning = null;
			}
			// On a mismatch the download is deleted, so judgeLoadPlugin finds no cache and copies
			// the bundled asset instead.
			if (verifySignature(result.getAbsolutePath())) {
				DebugLogUtil.i(TAG, "签名一致");
				loadPluginAndBackSuccess();
			} else {
				boolean deleted = result.delete();
				DebugLogUtil.i(TAG, "文件下载签名不一致 先删除:" + deleted);
				judgeLoadPlugin();
			}

		}

		@Override
		public void onFinished() {
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			// HTTP errors keep the partial .tmp file for resuming; other errors delete it so the
			// next attempt starts fresh.
			if (!(ex instanceof HttpException)) {// 网络错误
				File ff = new File(oriapk.getAbsolutePath() + ".tmp");
				ff.delete();
			}
			if (null != hudDowning && hudDowning.isShowing()) {
				hudDowning.dismiss();
				hudDowning = null;
			}

			// A required update can only be retried; an optional one falls back to the local
			// plugin.
			if (isMust) {
				reDownLoad();
			} else {
				judgeLoadPlugin();
			}
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
		}
	};

	/**
	 * 重新下载
	 */
	private void reDownLoad() {
		// The dialog cannot be cancelled and its only button restarts the download.
		new AlertDialog.Builder(act, 0).setCancelable(false)
				.setTitle("温馨提示").setIcon(android.R.drawable.ic_menu_info_details)
				.setMessage("资源加载失败")
				.setPositiveButton("重  试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pluginDownloading();
					}
				}).show();

	}

	private Callback.CommonCallback<String> updateCallback = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String result) {
			DebugLogUtil.w(TAG, "对比版本请求结果：" + result);
			PluginInfo pluginInfo = new Gson().fromJson(result,PluginInfo.class);
			// Code 1 means a download is needed, and the progress HUD replaces the loading dialog.
			if (1 == pluginInfo.getCode()) {
				if(null != dlg && dlg.isShowing()){
					dlg.dismiss();
					dlg = null;
				}
				isMust = 2 == pluginInfo.getType() ? true:false;
				downUrl = pluginInfo.getUrl();
				pluginDownloading();
			} else {
				// Any other code, like a request error below, keeps the local plugin.
				judgeLoadPlugin();//默认版本
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			judgeLoadPlugin();//默认版本
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
		}

		@Override
		public void onFinished() {
		}
	};

}
