/*
 * Shared constants for the SDK: asset XML file names, keys read from those configurations, and the
 * login-check endpoint. Fields in an interface are implicitly public static final.
 */
package com.k9.abstractsdk.util;

public interface SuperSdkConfig {
    String SDK_PLUGIN_XML_NAME = "kw9665_plugin_sdk.xml";
    String IMPL_SDK_PLUGIN_XML = "kw9665_impl_sdk.xml";
    String CHANNEL_KEY = "channelKey";// 渠道key
    String SDK_IMPL_NAME = "sdkImplName";// sdk 具体实现名称
    String SDK_TYPE = "typeOfSdk";// sdk 的实现类型
    String CHANNEL_ID = "channelId";//渠道号
    String RH_GAME_ID = "id";//游戏id
    String VERSION_NAME = "versionName";
    String APPLICATION_NAME = "applicationName";
    String GAME_ACTIVITY_NAME = "gameActName";
    String URL_CHECK_LOGIN = "http://pay.api.gamevendor.example/apiv1/mber/login.html";
}
