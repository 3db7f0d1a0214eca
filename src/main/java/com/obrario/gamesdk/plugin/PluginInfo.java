/*
 * Read-only holder for the reply of a plugin version check: a code, a type and a download URL,
 * with no setters.
 */
package com.obrario.gamesdk.plugin;

/**
 * 插件版本检查接口的返回数据
 */
public class PluginInfo {
	private int code;// 1：有新插件需下载
	private int type;// 2：必须更新
	private String url;// 插件下载地址

	public int getCode() {
		return code;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
