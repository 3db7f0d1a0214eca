/*
 * Collects device identifiers and reports them once to an activation endpoint. The public
 * identifier getters try several platform APIs, some through reflection, and fall back to
 * placeholder strings, so they never return null. The MAC passes through
 * StringDealUtils.getStringMD5. The IMEI, and the MAC with the Android ID, are cached in SP so
 * later calls reuse them. judgeSendDeviceMsg is the entry point: it stores the IMEI in
 * SuperParamsUtil, then posts a map of identifiers and build details as JSON unless SP records an
 * earlier successful send.
 */
package com.k9.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.k9.abstractsdk.interf.HttpResultCallback;
import com.k9.abstractsdk.util.SP;
import com.k9.abstractsdk.util.StringDealUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.TreeMap;

import org.json.JSONObject;

public class SuperDeviceUtil {

    /**
     * 直接获取mac
     **/
    public static String getMac(Context context) {
        String strMac = null;
        try {
            // From Android 6.0 (API 23) the MAC is read from the network interfaces; older
            // versions ask WifiManager.
            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface netWork = interfaces.nextElement();
                    byte[] by = netWork.getHardwareAddress();
                    // Interfaces that report no hardware address are skipped.
                    if (by == null || by.length == 0) {
                        continue;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (byte b : by) {
                        // %02X prints a byte as two unsigned hex digits, e.g. bytes 0x0A and 0xAB
                        // give "0A:AB:". The trailing colon is then removed, leaving "0A:AB".
                        builder.append(String.format("%02X:", b));
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    String mac = builder.toString();
                    String name = netWork.getName();
                    // Every interface is formatted, but only the one named wlan0 is kept. If no
                    // interface has that name, strMac stays null.
                    if (name.equals("wlan0")) {
                        strMac = mac;
                    }
                }
            } else {
                strMac = getLocalMac(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unavailable MAC becomes "no_mac" before hashing, so all such devices share one hashed
        // value. "nomac" covers an empty hash result.
        if (TextUtils.isEmpty(strMac)) {
            strMac = "no_mac";
        }
        strMac = StringDealUtils.getStringMD5(strMac);
        if (TextUtils.isEmpty(strMac)) {
            strMac = "nomac";
        }
        return strMac.trim();
    }

    /**
     * android 6.0以下获取mac
     **/
    private static String getLocalMac(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing wifi service makes this throw; getMac catches the exception and falls back to
        // the placeholder.
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty value, or a failed lookup, gives the placeholder "no_androidId", which
        // SP.getDeviceInfo treats as absent.
        if (TextUtils.isEmpty(androidId)) {
            androidId = "no_androidId";
        }
        return androidId.trim();
    }

    private static String getImeiApi26(TelephonyManager tm) {
        String imei = "";
        // getImei is called by reflection on API 26 and newer. On older versions, or on any
        // failure, the empty string is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Method imeiMethod = tm.getClass().getMethod("getImei");
                imei = (String) imeiMethod.invoke(tm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imei;
    }

    private static String getImeiApi15(TelephonyManager tm) {
        String imei = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                Method imeiMethod = tm.getClass().getMethod("getDeviceId", int.class);
                imei = (String) imeiMethod.invoke(tm, 0);
                // Reads slot 0 first and tries slot 1 only when slot 0 does not give a
                // 15-character id.
                if (TextUtils.isEmpty(imei) || 15 != imei.length()) {
                    imei = (String) imeiMethod.invoke(tm, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imei;
    }

    public static String getIMEI(Context context) {
        // A cached value other than the "no_imei" placeholder is returned at once without touching
        // TelephonyManager. Otherwise the lookup runs, and its result, even a placeholder, is
        // cached.
        String imei = SP.getString(context, SuperKWURL.KEY_IMEI);
        if (TextUtils.isEmpty(imei) || "no_imei".equals(imei)) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = getImeiApi26(tm);
                // Each step runs only while the id is not 15 characters long: getImei, then
                // getDeviceId(), then slots 0 and 1, then getDeviceId() again. An exception thrown
                // outside the reflective helpers, such as a missing phone-state permission, ends
                // the chain and keeps the last value produced. If every step misses, the last
                // result is kept even when it is not 15 characters.
                if (TextUtils.isEmpty(imei) || 15 != imei.length()) {
                    imei = tm.getDeviceId();
                }
                if (TextUtils.isEmpty(imei) || 15 != imei.length()) {
                    imei = getImeiApi15(tm);
                }
                if (TextUtils.isEmpty(imei) || 15 != imei.length()) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When no id was found at all, the Android ID is used in its place.
            if (TextUtils.isEmpty(imei)) {
                imei = getAndroidId(context);
            }
            if (TextUtils.isEmpty(imei)) {
                imei = "no_imei";
            }
            SP.put(context, SuperKWURL.KEY_IMEI, imei);
        }
        return imei.trim();
    }

    /**
     * 获取双卡  imei 1,2 并获取 meid:
     */
    private static TreeMap<String, String> getImei2AndMeid(Context act) {
        // Keys are imei1, imei2 and meid, and a value may be null. Any failure returns whatever
        // was added before it, possibly an empty map.
        TreeMap<String, String> map = new TreeMap<>();
        try {
            TelephonyManager tm = (TelephonyManager) act
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Method imeiMethod = tm.getClass().getMethod("getImei", int.class);
                String imei1 = (String) imeiMethod.invoke(tm, 0);
                map.put("imei1", imei1);
                String imei2 = (String) imeiMethod.invoke(tm, 1);
                map.put("imei2", imei2);
                Method meidMethod = tm.getClass().getMethod("getMeid");
                String meid = (String) meidMethod.invoke(tm);
                map.put("meid", meid);
            } else {
                Method method = tm.getClass().getMethod("getDeviceId", int.class);
                String imei1 = (String) method.invoke(tm, 0);
                // Below API 26, a 14-character id, the MEID length, is filed under meid instead of
                // imei1 or imei2. If both slots hold 14 characters, slot 1 replaces slot 0 under
                // that key.
                map.put(null != imei1 && 14 == imei1.length() ? "meid" : "imei1", imei1);
                String imei2 = (String) method.invoke(tm, 1);
                map.put(null != imei2 && 14 == imei2.length() ? "meid" : "imei2", imei2);
            }
        } catch (Exception e) {

        }
        return map;
    }

    public static TreeMap<String, String> getMapInfo(Context act) {
        TreeMap<String, String> map = new TreeMap<>();
        // Cached mac and androidid values are reused; they are collected and saved only when SP
        // has no usable Android ID.
        String[] infos = SP.getDeviceInfo(act);
        if (infos == null) {
            //获取mac*必须字段
            String mac = getMac(act);
            //获取androidid*必须字段
            String androidId = getAndroidId(act);
            map.put("mac", mac);
            map.put("androidid", androidId);
            SP.saveDeviceInfo(act, mac, androidId);
        } else {
            map.put("mac", infos[0]);
            map.put("androidid", infos[1]);
        }
        try {
            // Build values are read on every call rather than cached. imei1, imei2 and meid are
            // merged last and do not collide with the keys above.
            map.put("phoneCompany", android.os.Build.MANUFACTURER);
            map.put("phoneType", Build.MODEL);
            map.put("androidSystemVersion", Build.VERSION.RELEASE);
            map.putAll(getImei2AndMeid(act));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取imei并在首次启动时上报设备信息
     **/
    public static void judgeSendDeviceMsg(Context act) {
        // Sets the shared SuperParamsUtil.imei field first, then runs the one-time activation
        // report.
        SuperParamsUtil.imei = getIMEI(act);
        initFirstStartSendDeviceMsg(act);
    }

    @SuppressWarnings("deprecation")
    private static boolean deviceImeiFileExists(String dmsg) {
        boolean result = false;
        try {
            // Creates the game9665 folder on external storage if it is absent, then reports
            // whether the named file exists inside it. Any exception gives false.
            String path = Environment.getExternalStorageDirectory() + "/game9665";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            //检测文件是否存在
            File apkFilePath = new File(path, dmsg);
            result = apkFilePath.exists();
        } catch (Exception e) {

        }
        return result;
    }

    private static void initFirstStartSendDeviceMsg(final Context act) {
        String reg = SP.getString(act, "superk9DmsgSend");
        // An unset flag means no activation has been confirmed yet, so the report is sent on this
        // call. Once the flag is set, the report is never sent again.
        if (TextUtils.isEmpty(reg)) {
            InnerHttpUtil innerHttpUtil = new InnerHttpUtil();
            SuperParamsUtil paramUtil = SuperParamsUtil.create();
            // The device info map is serialized to one JSON string and added as the device_info
            // parameter of the signed parameter set.
            String httpParams = paramUtil.sign()
                    .addParams("device_info", new JSONObject(getMapInfo(act)).toString())
                    .getHttpParams();
            // A null Activity means no loading dialog is shown.
            innerHttpUtil.post(null, "http://pay.api.gamevendor.example/apiv1/other/activation.html",
                    httpParams, new HttpResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jo = new JSONObject(result);
                                int code = jo.getInt("code");
                                // Only a response whose code field is 1 sets the flag. A failed
                                // request, any other code or unparsable JSON leaves it unset, so
                                // the report is retried on the next call.
                                if (1 == code) {
                                    SP.put(act, "superk9DmsgSend", "sendKwuniqueMsgSuccess");
                                    Log.d("test", "superInitFirstStartSendDeviceMsg");
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFail(String error) {
                        }
                    });
        }
    }
}
