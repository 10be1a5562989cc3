/*
 * Counts the bytes a string takes in a named charset, returning 0 for a null or empty string or an
 * unsupported charset.
 */
package com.tormero.anlvassistant.util;

import android.text.TextUtils;

public class ByteLengthUtils {
    /**
     * 得到字符串占用byte长度
     */
    public static int byteLength(String str, String charset) {
        if (!TextUtils.isEmpty(str)) {
            try {
                // For example, "ab中" is 5 bytes in UTF-8.
                return str.getBytes(charset).length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
