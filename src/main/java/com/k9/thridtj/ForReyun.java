/*
 * Reports login, registration and payment events to the Reyun Tracking SDK through the Statistics
 * interface. init reads a key from assets, and useFlag only turns on if that key is non-empty and
 * the SDK starts without throwing. onResume and onPause are empty. destroy shuts the SDK down with
 * exitSdk when it is enabled.
 */
package com.k9.thridtj;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.k9.abstractsdk.util.Statistics;
import com.reyun.tracking.sdk.Tracking;

import java.math.BigDecimal;

public class ForReyun implements Statistics {
	private static final String KEY_NAME = "ryKey";
	private static final String TAG = "thridtj_ForReyun";
	// 调用接口查看此SDK是否可用，这里用于判断
	private boolean useFlag;

	@Override
	public void init(Context context, String channel) {
		String appKey = KWSDKXmlTool.parseAssetsThridKey(context, KEY_NAME);
		// A null or empty key leaves the flag false, so every later call, including destroy, skips
		// the SDK.
		useFlag = !TextUtils.isEmpty(appKey);
		if (useFlag) {
			try {
				Tracking.initWithKeyAndChannelId(context,appKey,channel);
			} catch (Throwable e) {
				Log.e(TAG, "init error:" + e);
				useFlag = false;
			}
		}
	}

	@Override
	public void onResume(Context context) {
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void login(String uid) {
		if (useFlag) {
			try {
				Tracking.setLoginSuccessBusiness(uid);
			} catch (Exception e) {
				Log.e(TAG, "login error:" + e);
			}
		}
	}

	@Override
	public void regist(String uid) {
		if (useFlag) {
			try {
				Tracking.setRegisterWithAccountID(uid);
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
				// The fraction is truncated before reporting, so "9.90" is sent as 9 CNY. A
				// malformed amount throws and is only logged.
				int payMoney = retPay.intValue();
				Tracking.setPayment(consumerID,"9665游戏支付","CNY",payMoney);
			} catch (Exception e) {
				Log.e(TAG, "pay error:" + e);
			}
		}
	}

	@Override
	public void destroy() {
		if (useFlag) {
			try {
				Tracking.exitSdk();
			} catch (Exception e) {
				Log.e(TAG, "destroy error:" + e);
			}
		}
	}

}
