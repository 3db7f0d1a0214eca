/*
 * Two hex encoders: one hashes a string with MD5 into 32 lowercase hex chars, and the other
 * renders any byte array as uppercase hex with two chars per byte.
 */
package com.k9.abstractsdk.util;

import java.security.MessageDigest;

public class StringDealUtils {
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 字符串的md5值，32位小写
     */
    public static String getStringMD5(String str) {
        String result = null;
        try {
            // getBytes without a charset uses the platform default, so non-ASCII input hashes in
            // that encoding.
            byte[] strTemp = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Writes the high nibble first, so byte 0x3c becomes '3' then 'c'. The & 0xf after
                // the shift keeps the index in 0–15 even for negative bytes.
                buf[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                buf[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            result = new String(buf);
        } catch (Exception e) {
        }
        // Stays null if any step throws, including when str is null.
        return result;
    }

    /**
     * 字节数组转16进制字符串（大写）
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // & 0xff turns negative bytes positive, so -1 becomes ff, and a one-digit result gets
            // a leading zero: 0x0a becomes 0A.
            String hex = Integer.toHexString(b[i] & 0xff);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
}
