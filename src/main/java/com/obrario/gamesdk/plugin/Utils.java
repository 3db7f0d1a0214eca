/*
 * Static helpers in nested classes: x.Ext.init run once per Application, a loading dialog that is
 * shown at once, and key-based access to one private SharedPreferences file.
 */
package com.obrario.gamesdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.k9.loadingview.LoadingDlg;

import org.xutils.x;

public class Utils {
	private static Application xutilsApp;

	/**
	 * 初始化xUtils，每个Application只执行一次
	 */
	public static synchronized void initXutils(Context context) {
		Application app = (Application) context.getApplicationContext();
		// Compares by identity with the last Application set up, so repeat calls with the same app
		// do nothing. The synchronized method keeps two threads from both running init.
		if (xutilsApp != app) {
			x.Ext.init(app);
			xutilsApp = app;
		}
	}

	public static class DlgUtl {

		/**
		 * 显示加载框，msg为null时只显示转圈
		 */
		public static LoadingDlg showLoadingDlg(Activity act, String msg) {
			LoadingDlg dlg = new LoadingDlg(act);
			if (msg != null) {
				dlg.setLoadingMsg(msg);
			}
			dlg.show();
			return dlg;
		}
	}

	public static class SpUtl {
		private static final String SP_NAME = "kw9665_sdk_sp";

		private static SharedPreferences getSharedPreferences(Context context) {
			return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}

		public static boolean getBoolean(Context context, String key, boolean defaultValue) {
			return getSharedPreferences(context).getBoolean(key, defaultValue);
		}

		public static void put(Context context, String key, Object object) {
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			// Only Integer, String and Boolean values are stored; any other type, or null, still
			// commits an empty edit.
			if (object instanceof Integer) {
				editor.putInt(key, (Integer) object);
			}
			if (object instanceof String) {
				editor.putString(key, (String) object);
			}
			if (object instanceof Boolean) {
				editor.putBoolean(key, (Boolean) object);
			}
			editor.commit();
		}
	}
}
