/*
 * Forwards analytics calls to a set of Statistics implementations loaded by reflection. The lazily
 * created singleton reads class names from an assets XML file during init(context, channel_id). It
 * builds each class through its no-argument constructor and keeps the objects in a shared list.
 * Later lifecycle, login, registration, payment and destroy calls go to each list entry in load
 * order, so before init has run those calls do nothing.
 */
package com.k9.abstractsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.k9.common.SuperXmlParseTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 装在第三方的的统计sdk 使用组合模式,统一管理
 *
 **/
public final class InnerStatistics implements Statistics {
    private List<Statistics> list = new ArrayList<>();
    private static InnerStatistics instance;

    private InnerStatistics() {
    }

    public static InnerStatistics getInstance() {
        if (instance == null) {
            instance = new InnerStatistics();
        }
        return instance;
    }

    /**
     * Map keys are ignored, and each non-empty value is taken as a class name. A class that fails
     * to load or instantiate is logged and skipped. A class that loads but does not implement
     * Statistics makes the cast below throw ClassCastException out of init.
     */
    private void init(Context context) {
        Map<String, String> map = SuperXmlParseTool.parseAssetsSdkXml(context,
                "kw9665_impl_thridtj.xml");
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String value = entry.getValue();
                if (!TextUtils.isEmpty(value)) {
                    Object object = null;
                    try {
                        object = Class.forName(value).newInstance();
                    } catch (Exception e) {
                        Log.e("test", "反射获取tj:" + e);
                    }
                    if (object != null) {
                        list.add((Statistics) object);
                    }
                }
            }
        }
    }

    @Override
    public void init(Context context, String channel_id) {
        // Loading must come first so that the newly built implementations also receive the channel
        // id in the loop below.
        init(context);
        for (Statistics statistics : list) {
            statistics.init(context, channel_id);
        }
    }

    @Override
    public void onResume(Context context) {
        for (Statistics statistics : list) {
            statistics.onResume(context);
        }
    }

    @Override
    public void onPause(Context context) {
        for (Statistics statistics : list) {
            statistics.onPause(context);
        }
    }

    @Override
    public void login(String userid) {
        for (Statistics statistics : list) {
            statistics.login(userid);
        }
    }

    @Override
    public void regist(String userid) {
        for (Statistics statistics : list) {
            statistics.regist(userid);
        }
    }

    @Override
    public void pay(String userid, String orderid, String amount) {
        for (Statistics statistics : list) {
            statistics.pay(userid, orderid, amount);
        }
    }

    @Override
    public void destroy() {
        for (Statistics statistics : list) {
            statistics.destroy();
        }
    }
}
