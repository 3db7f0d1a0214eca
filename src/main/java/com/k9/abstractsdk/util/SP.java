/*
 * Combines yuan/fen money conversion with typed access to one private SharedPreferences file.
 * Device identifiers and login fields are stored under fixed keys, while the generic getters and
 * put work on any key the caller passes. Every write uses commit, which writes to disk
 * synchronously before returning.
 */
package com.k9.abstractsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.math.BigDecimal;

public class SP {

    //元分转换
    public static int yuanToFen(String yyuan) {
        // Rounds to two decimals before scaling, e.g. "12.345" becomes 12.35 and then 1235. A null
        // or non-numeric string throws, and intValue keeps only the low 32 bits of an oversized
        // result.
        BigDecimal num = new BigDecimal(yyuan).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal jj = new BigDecimal("100");
        return num.multiply(jj).intValue();
    }

    public static double fenToyuan(String ffen) {
        BigDecimal num = new BigDecimal(ffen);
        BigDecimal jj = new BigDecimal("100");
        // Divides by 100 to two decimals with half-up rounding, e.g. "1235" gives 12.35 and "5"
        // gives 0.05.
        return num.divide(jj, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("kw9665SuperInfo", Context.MODE_PRIVATE);
    }

    public static void saveDeviceInfo(Context context, String mac, String androidid) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("superK9Mac", mac);
        editor.putString("superK9Androidid", androidid);
        editor.commit();
    }

    public static String[] getDeviceInfo(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        String androidid = sp.getString("superK9Androidid", null);
        // A missing id or the "no_androidId" placeholder counts as no record, so callers collect
        // and save fresh values. The mac is returned as stored and may be null.
        if (TextUtils.isEmpty(androidid)
                || "no_androidId".equals(androidid)) {
            return null;
        }
        String mac = sp.getString("superK9Mac", null);
        return new String[]{mac, androidid};
    }

    /**
     * 保存登录信息
     **/
    public static void saveLoginInfo(Context context, String[] loginInfo) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Expects at least four entries in the order uid, name, token, openid. A shorter array
        // throws before anything is committed.
        editor.putString("superUid", loginInfo[0]);
        editor.putString("superUname", loginInfo[1]);
        editor.putString("superTaken", loginInfo[2]);
        editor.putString("superOpenid", loginInfo[3]);
        editor.commit();
    }

    public static String[] getLoginInfo(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        String uid = sp.getString("superUid", null);
        String uname = sp.getString("superUname", null);
        String taken = sp.getString("superTaken", null);
        String openid = sp.getString("superOpenid", null);
        return new String[]{uid, uname, taken, openid};
    }

    public static int getInt(Context context, String key) {
        return getSharedPreferences(context).getInt(key, -1);
    }

    public static int getInt(Context context, String key, int i) {
        return getSharedPreferences(context).getInt(key, i);
    }

    public static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defaut) {
        return getSharedPreferences(context).getString(key, defaut);
    }

    public static boolean getBoolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = getSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Only Integer, String and Boolean are written. Any other type, including null, stores
        // nothing, although commit still runs.
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        }
        if (object instanceof String) {
            editor.putString(key, (String) object);
        }
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        }
        editor.commit();
    }
}
