/*
 * Builds the request parameters for server calls. A fresh instance seeds a sorted map with a
 * timestamp, a channel id and a game id, and callers then add their own fields. sign() appends a
 * double-MD5 signature and the imei, and getHttpParams() joins the map into a query string.
 * Because the map is a TreeMap, both the signed string and the query string list keys in natural
 * String order, where uppercase letters sort before lowercase.
 */
package com.k9.common;

import android.text.TextUtils;

import com.k9.abstractsdk.out.K9Sdk;
import com.k9.abstractsdk.util.SP;
import com.k9.abstractsdk.util.StringDealUtils;
import com.k9.abstractsdk.util.SuperSdkConfig;

import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * 工具类，用来统一参数和处理计算签名
 */
public class SuperParamsUtil {
	//sign=md5(md5(按键排序的非空参数串)--渠道密钥)，imei 在签名之后加入
	TreeMap<String, String> map = new TreeMap<String, String>();
	
	/**
	 * The timestamp is in whole seconds and is never empty. Unless a caller overwrites it with an
	 * empty value, the join loops below therefore always append at least one pair.
	 */
	private SuperParamsUtil() {
		super();
		map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("Uchannelid", K9Sdk.getInstance().getDataName(SuperSdkConfig.CHANNEL_ID));
		map.put("appID", K9Sdk.getInstance().getDataName(SuperSdkConfig.RH_GAME_ID));
	}

	public static SuperParamsUtil create() {
		return new SuperParamsUtil();
	}
	
	public TreeMap<String, String> getMap() {
		return map;
	}

	/**
	 * Only a non-empty key is trimmed; a later add with the same key replaces the earlier value.
	 */
	public SuperParamsUtil addParams(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			key = key.trim();
		}
		map.put(key, value);
		return this;
	}
	
	public String getHttpParams() {
		StringBuilder sb = new StringBuilder();
		Set<Entry<String, String>> entrySet = map.entrySet();
		String key;
		String value;
		for (Entry<String, String> entry : entrySet) {
			key = entry.getKey();
			value = entry.getValue();
			if (!TextUtils.isEmpty(value)) {
				value = value.trim();
				map.put(key, value);
				sb.append(key + "=" + value + "&");
			}
		}
		// Drops the trailing '&'; e.g. {Uchannelid=7, appID=3, timestamp=100} gives
		// "Uchannelid=7&appID=3&timestamp=100".
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	
	/**
	 * Entries with empty values are left out of the signed string. imei is put only after the
	 * signature, so the signature does not cover it.
	 */
	public SuperParamsUtil sign() {
		StringBuilder sb = new StringBuilder();
		Set<Entry<String, String>> entrySet = map.entrySet();
		String key;
		String value;
		for (Entry<String, String> entry : entrySet) {
			key = entry.getKey();
			value = entry.getValue();
			if (!TextUtils.isEmpty(value)) {
				value = value.trim();
				sb.append(key + "=" + value + "&");
				map.put(key, value);
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		String md5 = StringDealUtils.getStringMD5(sb.toString());
		String finalSign = StringDealUtils.getStringMD5(md5 + "--" + K9Sdk.getInstance().getDataName(SuperSdkConfig.CHANNEL_KEY));
		map.put("sign", finalSign);
		
		if (imei == null) {
			imei = SP.getString(K9Sdk.getInstance().getContext(), SuperKWURL.KEY_IMEI);
		}
		
		map.put("imei", imei);
		
		return this;
	}
	
	/**
	 * Shared across instances; sign() reads it from preferences while it is null and reuses it
	 * afterwards.
	 */
	public static String imei;

}
