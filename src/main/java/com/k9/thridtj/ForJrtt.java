/*
 * Adapts the Statistics interface to the TeaAgent and EventUtils SDK. init takes a key from assets
 * and must run first, because useFlag guards the lifecycle, login, registration and payment calls.
 * Login and registration first set the user's unique ID, so the event that follows is attributed
 * to that uid. Each call catches and logs its own exceptions.
 */
package com.k9.thridtj;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.k9.abstractsdk.util.Statistics;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import java.math.BigDecimal;

public class ForJrtt implements Statistics {
	private static final String KEY_NAME = "jrKey";
	private static final String TAG = "thridtj_ForJrtt";
	// 调用接口查看此SDK是否可用，这里用于判断
	private boolean useFlag;

	@Override
	public void init(Context context, String channel) {
		String appKey = KWSDKXmlTool.parseAssetsThridKey(context, KEY_NAME);
		useFlag = !TextUtils.isEmpty(appKey);
		if (useFlag) {
			try {
				// The key holds two dash-separated parts: an app name and a numeric aid. For
				// example, "demo-1234" gives the name "demo" and aid 1234. A key with no dash, or
				// with a non-numeric second part, throws here. The catch below then disables this
				// tracker.
				String[] jrKeys = appKey.split("-");
				TeaAgent.init(TeaConfigBuilder.create(context).setAppName(jrKeys[0]).setChannel(channel)
					.setAid(Integer.parseInt(jrKeys[1])).createTeaConfig());
				TeaAgent.setDebug(true);
				
			} catch (Throwable e) {
				Log.e(TAG, "init error:" + e);
				useFlag = false;
			}
		}
	}

	@Override
	public void onResume(Context context) {
		if (useFlag) {
			try {
				TeaAgent.onResume(context);
			} catch (Exception e) {
				Log.e(TAG, "onResume error:" + e);
			}
		}
	}

	@Override
	public void onPause(Context context) {
		if (useFlag) {
			try {
				TeaAgent.onPause(context);
			} catch (Exception e) {
				Log.e(TAG, "onPause error:" + e);
			}
		}
	}

	@Override
	public void login(String uid) {
		if (useFlag) {
			try {
				// The ID has to be set before the login event so that the event is tied to this
				// uid. regist does the same.
				TeaAgent.setUserUniqueID(uid);
				EventUtils.setLogin("sdk", true);
			} catch (Exception e) {
				Log.e(TAG, "login error:" + e);
			}
		}
	}

	@Override
	public void regist(String uid) {
		if (useFlag) {
			try {
				TeaAgent.setUserUniqueID(uid);
				EventUtils.setRegister("sdk", true);
			} catch (Exception e) {
				Log.e(TAG, "regist error:" + e);
			}
		}
    }

	@Override
	public void pay(String uid, String consumerID, String payNum) {
		if (useFlag) {
			try {
				BigDecimal retPay = new BigDecimal(payNum);
				// intValue drops the fraction, so "12.99" is reported as 12. A value beyond the
				// int range wraps instead of failing. A non-numeric string throws and is only
				// logged.
				int payMoney = retPay.intValue();
				
				EventUtils
						.setPurchase(uid, "游戏消费", consumerID, 1, "9665支付", "9665支付", true, payMoney);
			} catch (Exception e) {
				Log.e(TAG, "pay error:" + e);
			}
		}
	}

	@Override
	public void destroy() {
	}

}
