// Stand-in for TeaAgent's config (com.ss.android.common.applog.TeaConfig) as built by
// TeaConfigBuilder for com.k9.thridtj.ForJrtt; holds the values.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfig {
	private final Context context;
	private final String appName;
	private final String channel;
	private final int aid;

	TeaConfig(Context context, String appName, String channel, int aid) {
		this.context = context;
		this.appName = appName;
		this.channel = channel;
		this.aid = aid;
	}

	public Context getContext() {
		return context;
	}

	public String getAppName() {
		return appName;
	}

	public String getChannel() {
		return channel;
	}

	public int getAid() {
		return aid;
	}

	@Override
	public String toString() {
		return "appName=" + appName + " channel=" + channel + " aid=" + aid;
	}
}
