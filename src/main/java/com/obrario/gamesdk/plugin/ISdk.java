/*
 * Extends IKWSdk with start-up entry points that take an activity, one with an app id, a key and
 * an init callback, one without a splash activity, and a way to record the current SDK activity.
 */
package com.obrario.gamesdk.plugin;

import android.app.Activity;

import com.k9.abstractsdk.interf.IKWSdk;
import com.k9.abstractsdk.out.K9InitCallback;

public interface ISdk  extends IKWSdk{
	public void init(Activity act);
	public void splashInit(Activity act,String appid,String appkey, K9InitCallback callback);
	public void initNoSplashAct(Activity act, K9InitCallback callback);
	public void saveCurrentSdkAct(Activity act);
}
