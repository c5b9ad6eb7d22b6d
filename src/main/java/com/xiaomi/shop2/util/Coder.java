package com.xiaomi.shop2.util;

import android.content.res.Resources;
import android.util.Base64;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.UnsupportedEncodingException;

/**
 * Encodings and digests used for request parameters, and the dp to pixel conversion.
 */
public class Coder {

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encodeBase64(String text) {
        try {
            return encodeBase64(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes; null for null. */
    public static String encodeMD5(String text) {
        return text == null ? null : DigestUtils.md5Hex(text);
    }

    /** Pixels for the density-independent length, rounded, at the screen's density. */
    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
