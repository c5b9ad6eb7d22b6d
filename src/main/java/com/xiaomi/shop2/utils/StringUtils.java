/*
 * A null-or-empty string check and an MD5 digest delegated to Coder.encodeMD5.
 */
package com.xiaomi.shop2.utils;

import com.xiaomi.shop2.util.Coder;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String md5(String text) {
        return Coder.encodeMD5(text);
    }
}
