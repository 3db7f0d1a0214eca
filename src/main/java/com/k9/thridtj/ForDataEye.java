/*
 * Sends app lifecycle, login, registration and payment events to the DataEye tracking SDK through
 * the Statistics interface. init reads a key from assets with KWSDKXmlTool and sets useFlag. init
 * must run first: onResume, onPause, login, regist and pay do nothing unless the key was non-empty
 * and the agent started without throwing. Each call catches and logs its own exceptions, so a
 * reporting failure never reaches the caller.
 */
package com.k9.thridtj;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.k9.abstractsdk.util.Statistics;

import java.math.BigDecimal;

public class ForDataEye implements Statistics {
	private static final String KEY_NAME = "dataEyeKey";
	private static final String TAG = "thridtj_ForDataEye";
	// 调用接口查看此SDK是否可用，这里用于判断
	private boolean useFlag;

	@Override
	public void init(Context context, String channel) {
		String appKey = KWSDKXmlTool.parseAssetsThridKey(context, KEY_NAME);
		// A null or empty key leaves useFlag false, which turns off all later reporting without
		// any error.
		useFlag = !TextUtils.isEmpty(appKey);
		if (useFlag) {
			try {
				DCTrackingAgent.initWithAppIdAndChannelId(context, appKey,
						channel);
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
				DCTrackingAgent.resume(context);
			} catch (Exception e) {
				Log.e(TAG, "onResume error:" + e);
			}
		}
	}

	@Override
	public void onPause(Context context) {
		if (useFlag) {
			try {
				DCTrackingAgent.pause(context);
			} catch (Exception e) {
				Log.e(TAG, "onPause error:" + e);
			}
		}
	}

	@Override
	public void login(String uid) {
		if (useFlag) {
			try {
				DCTrackingPoint.login(uid);
			} catch (Exception e) {
				Log.e(TAG, "login error:" + e);
			}
		}
	}

	@Override
	public void regist(String uid) {
		if (useFlag) {
			try {
				DCTrackingPoint.createAccount(uid);
			} catch (Exception e) {
				Log.e(TAG, "regist error:" + e);
			}
		}
	}

	@Override
	public void pay(String uid, String consumerID, String payNum) {
        if(useFlag){
        	try {
        		// The amount is parsed as a decimal and rounded half-up to two places, so "12.345"
        		// is sent as 12.35 CNY. A null or non-numeric payNum throws here, and the payment
        		// is only logged, not reported.
        		BigDecimal retPay = new BigDecimal(payNum).setScale(2,BigDecimal.ROUND_HALF_UP);
    			double cost = retPay.doubleValue();
				DCTrackingPoint.paymentSuccess(uid, consumerID, cost, "CNY", "9665游戏支付");
			} catch (Exception e) {
				Log.e(TAG, "pay error:" + e);
			}
        }
	}

	@Override
	public void destroy() {
	}

}
