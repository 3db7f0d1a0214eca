/*
 * Looks up one value by key in a fixed assets XML, parsed through SuperXmlParseTool on each call.
 */
package com.k9.thridtj;

import android.content.Context;

import com.k9.common.SuperXmlParseTool;

import java.util.Map;

/**
 * 读取assets下第三方统计的配置
 */
public class KWSDKXmlTool {
	private static final String THRID_XML = "kw9665_impl_thridtj.xml";

	/**
	 * @return 对应key的值，文件或key不存在时返回null
	 */
	public static String parseAssetsThridKey(Context context, String keyName) {
		Map<String, String> map = SuperXmlParseTool.parseAssetsSdkXml(context, THRID_XML);
		// If the parser returns a null map, this returns null instead of throwing.
		return map != null ? map.get(keyName) : null;
	}
}
