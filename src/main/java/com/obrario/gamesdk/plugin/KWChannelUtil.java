/*
 * Reads the channel from the comment of the running APK's zip file and stores it, with the given
 * game id and key, in a shared static array. channelMsg stays null until initDataOfZipComment has
 * succeeded once.
 */
package com.obrario.gamesdk.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.obrario.inner.KWSDKInitXmlTool;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * 渠道信息：渠道写在apk的zip注释中
 */
public class KWChannelUtil {
	private static final String TAG = KWChannelUtil.class.getSimpleName();
	private static final String DEFAULT_CHANNEL = "default";// apk无注释时的渠道
	/**
	 * 0：gameId 1：gameKey 2：渠道
	 */
	public static String[] channelMsg;

	/**
	 * 读取apk注释中的渠道，连同gameId、gameKey保存到channelMsg
	 * 
	 * @return apk无法读取时提示错误并返回false
	 */
	public static boolean initDataOfZipComment(Activity act, String gameId, String gameKey) {
		String comment = null;
		ZipFile zipFile = null;
		try {
			// getPackageCodePath points at the installed APK. If opening or reading it fails,
			// sdkDataError is called and channelMsg keeps its old value.
			zipFile = new ZipFile(act.getPackageCodePath());
			comment = zipFile.getComment();
		} catch (Exception e) {
			Log.e(TAG, "读取apk注释异常：" + e);
			KWSDKInitXmlTool.sdkDataError(act, "读取apk渠道信息异常");
			return false;
		} finally {
			if (null != zipFile) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A null comment, or one that is only whitespace, falls back to default. A comment of " 7
		// " gives channel 7.
		String channel = null == comment ? null : comment.trim();
		if (TextUtils.isEmpty(channel)) {
			channel = DEFAULT_CHANNEL;
		}
		channelMsg = new String[] { gameId, gameKey, channel };
		return true;
	}
}
