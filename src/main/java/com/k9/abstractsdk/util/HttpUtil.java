/*
 * Static entry point for POST requests. Each call hands the request to a new InnerHttpUtil task,
 * because such a task can run only once.
 */
package com.k9.abstractsdk.util;

import android.app.Activity;

import com.k9.abstractsdk.interf.HttpResultCallback;
import com.k9.common.InnerHttpUtil;

public class HttpUtil {
	public static void post(Activity act,String server_url,String data,HttpResultCallback resultCallback){
		new InnerHttpUtil().post(act, server_url, data, resultCallback);
	}
}
