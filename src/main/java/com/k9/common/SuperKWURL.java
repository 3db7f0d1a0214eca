/*
 * Holds the server endpoint URLs, each built by appending a path to HOST, plus the preference key
 * that SuperParamsUtil reads the device identifier from.
 */
package com.k9.common;

public interface SuperKWURL {
	
	public static final String HOST = "http://pay.api.sdkserver.example/apiv1/";
	
	public static final String FIRST_START = HOST + "other/activation.html";
	
	public static final String INIT = HOST + "other/begin_info.html";
	
	public static final String RH_CREATE_ORDER = HOST + "order/select_payment.html";
	
	public static final String COLLECT_DATA = HOST + "mber/get_roleinfo.html";
	
	public static final String KEY_IMEI = "SuperK9Imei";
	
}
