/*
 * Contract that each analytics backend implements; InnerStatistics forwards init, lifecycle,
 * account and payment events to every loaded implementation.
 */
package com.k9.abstractsdk.util;

import android.content.Context;

/**
 * 统计sdk 接口
 *
 **/

public interface Statistics {
	public void init(Context context, String channel_id);

	public void onResume(Context context);

	public void onPause(Context context);

	public void login(String userid);

	public void regist(String userid);

	public void pay(String userid, String orderid, String amount);
	public void destroy();
}
