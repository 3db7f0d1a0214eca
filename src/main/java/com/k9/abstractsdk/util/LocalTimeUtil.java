/*
 * Converts between millisecond timestamps and local-time date strings. Each call builds its own
 * SimpleDateFormat, so no formatter is shared between threads. Failures are printed and turned
 * into a fixed result: -1, an empty string or "无".
 */
package com.k9.abstractsdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalTimeUtil {

    /**
     * 将 yyyy-MM-dd HH:mm:ss 字符串转换成毫秒时间戳, 失败返回 -1
     */
    public static long date2TimeStamp(String date_str) {
        try {
            // Uses the device's default time zone, e.g. "1970-01-01 08:00:00" gives 0 on a UTC+8
            // device. A null or malformed string throws inside the try and yields -1.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            return sdf.parse(date_str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 将 毫秒时间戳转换为 yyyy-MM-dd HH:mm:ss
     */
    public static String timeStamp2Date(long seconds) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            return sdf.format(new Date(seconds));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 从时间戳获取yyyy-MM-dd 字符串
     *
     **/
    public static String getStringTime(long addtime) {
        String sj;
        SimpleDateFormat mydate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            // format(Object) accepts the long as a Number of milliseconds, e.g. 0 gives
            // "1970-01-01" in a UTC zone.
            sj = mydate.format(addtime);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return sj;
    }

    public static String getCurrentNYR() {
        String nyr;
        SimpleDateFormat mydate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            nyr = mydate.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            return "无";
        }
        return nyr;
    }
}
