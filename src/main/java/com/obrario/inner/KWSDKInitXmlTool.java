/*
 * Reads key/value settings from XML files in the app's assets, checks that the SDK's required init
 * values are present, and can overlay a timed splash image on an activity. parseAssetsSdkXml turns
 * each param element into a map entry. getInitData runs it on the main data file and, when the
 * activity name is missing there, on a second asset file. It then passes the game id and key to
 * KWChannelUtil.initDataOfZipComment, and a false result from that call makes it return null.
 * Config errors go through sdkDataError, whose only button ends the process.
 */
package com.obrario.inner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Xml;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrario.gamesdk.plugin.KWChannelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用于获取配置文件的内容
 * 
 */
public class KWSDKInitXmlTool {
	public static final String KEY_GAME_ID = "gameId";
	public static final String KEY_GAME_KEY = "gameKey";
	public static final String KEY_GAME_ACT = "gameActName";

	/**
	 * Returns null if the asset cannot be opened. Every exception is caught, so a failure partway
	 * through parsing returns whatever entries were already read.
	 */
	public static Map<String, String> parseAssetsSdkXml(Context context,String dataXmlPath) {
		Map<String, String> data = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(dataXmlPath);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8"); // 为Pull解析器设置要解析的XML数据
			int eventType = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventType) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the parser's first event, so the map exists before any
					// param tag is seen.
					data = new HashMap<String, String>();
					break;
				case XmlPullParser.START_TAG:
					String eventName = parser.getName();
					if ("param".equals(eventName)) {
						// Attributes are read by position, not by name: the first is the key and
						// the second the value. For example, attributes in the order "gameId", "
						// 12 " yield gameId → "12".
						String key = parser.getAttributeValue(0);
						String value = parser.getAttributeValue(1);
						// Empty values are skipped, so an empty value and an absent key look the
						// same to getInitData. Only the value is trimmed, not the key.
						if (!TextUtils.isEmpty(value)) {
							data.put(key, value.trim());
						}
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	/**
	 * 获取初始化SDK 需要用的数据 包含 gameId , gameKey
	 */
	public static Map<String, String> getInitData(Activity act) {
		Map<String, String> initData = null;
		// A null map means the main file could not be read; the dialog is shown and null is
		// returned.
		Map<String, String> data1 = parseAssetsSdkXml(act, "kw9665assets/sdk_data.xml");
		if (null == data1) {
			sdkDataError(
					act,
					"读取assets下kw9665assets/sdk_data.xml异常");
		} else {
			// gameId is checked before gameKey, so only the first missing value is reported.
			if (TextUtils.isEmpty(data1.get(KEY_GAME_ID))) {
				sdkDataError(
						act,
						"未配置assets下kw9665assets/sdk_data.xml中的：" + KEY_GAME_ID);
			} else if (TextUtils.isEmpty(data1.get(KEY_GAME_KEY))) {
				sdkDataError(
						act,
						"未配置assets下kw9665assets/sdk_data.xml中的：" + KEY_GAME_KEY);
			} else {
				// initData and data1 are the same map, so the activity name added below is stored
				// in it.
				initData = data1;
				if (TextUtils.isEmpty(data1.get(KEY_GAME_ACT))) {
					// gameActName may be left out of the main file, but then it must come from
					// this second asset. If that file is missing or lacks the name, the method
					// returns null.
					Map<String, String> data2 = parseAssetsSdkXml(act, "kw9665_plugin_sdk.xml");
					if (null == data2) {
						sdkDataError(
								act,
								"未配置assets下kw9665assets/sdk_data.xml中的：" + KEY_GAME_ACT);
						return null;
					} else {
						String actName = data2.get(KEY_GAME_ACT);
						if (TextUtils.isEmpty(actName)) {
							sdkDataError(
									act,
									"未配置assets下kw9665_plugin_sdk.xml中的：" + KEY_GAME_ACT);
							return null;
						} else {
							initData.put(KEY_GAME_ACT, actName);
						}
					}
				}

				// A false result drops the map without a dialog from this method, so callers get
				// null.
				boolean initd = KWChannelUtil.initDataOfZipComment(act,
						data1.get(KEY_GAME_ID), data1.get(KEY_GAME_KEY));
				if (!initd) {
					initData = null;
				}
			}

		}

		return initData;
	}

	/**
	 * The dialog cannot be cancelled, and its only button finishes the activity and exits the
	 * process. The call itself returns at once, so callers keep running.
	 */
	public static void sdkDataError(final Activity act, String errorMsg) {
		new AlertDialog.Builder(act, 0).setCancelable(false)
				.setTitle("提示").setIcon(android.R.drawable.ic_menu_info_details)
				.setMessage(errorMsg)
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						act.finish();
						System.exit(0);
					}
				}).show();
	}
	
	
	/*** 展示SDK启动图 ***/
	public static void showSplashImg(Activity act) {
		Bitmap bg = null;
		try {
			// The width is 300dp converted to pixels and rounded; the height is two thirds of
			// that, with integer division first. For example, density 2.0 gives 600 px by 400 px,
			// and density 1.5 gives 450 by 300.
			int initImgSize = (int) (300 * act.getResources().getDisplayMetrics().density + 0.5f);
			bg = Bitmap.createScaledBitmap(
					BitmapFactory.decodeStream(act.getAssets().open(
							"k9_splash_img.png")), initImgSize,
					initImgSize / 3 * 2, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Nothing is shown if the image asset could not be opened.
		if (bg != null) {
			final RelativeLayout frameLayout = new RelativeLayout(act);
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			frameLayout.setBackgroundColor(Color.WHITE);
			frameLayout.setLayoutParams(rlParams);
			ImageView imageView = new ImageView(act);
			imageView.setImageBitmap(bg);
			RelativeLayout.LayoutParams rlParam2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlParam2.addRule(RelativeLayout.CENTER_IN_PARENT);
			frameLayout.addView(imageView, rlParam2);
			final WindowManager windowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			// The overlay does not take key focus, so key events still reach the activity beneath.
			// The full-screen layout flags let the white background cover the status bar area.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
			windowManager.addView(frameLayout, params);

			// Only onFinish matters: after two seconds the overlay window is removed.
			new CountDownTimer(2000L, 1000L) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					windowManager.removeViewImmediate(frameLayout);
				}
			}.start();
		}
	}
}
