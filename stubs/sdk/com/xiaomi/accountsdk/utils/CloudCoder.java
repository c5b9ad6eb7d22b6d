package com.xiaomi.accountsdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the sign-in SDK's CloudCoder: hashes device ids before they leave the device and
 * signs request parameters with a security key (SHA-1, URL-safe Base64).
 */
public class CloudCoder {

    public static String hashDeviceInfo(String deviceInfo) {
        return sha1(deviceInfo);
    }

    /** Signs "METHOD&url&k=v&...&security" (parameters sorted by key; method, url may be null). */
    public static String generateSignature(String method, String url, Map<String, String> params,
                                           String security) {
        StringBuilder text = new StringBuilder();
        if (method != null) {
            text.append(method.toUpperCase()).append('&');
        }
        if (url != null) {
            text.append(url).append('&');
        }
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            text.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        return sha1(text.append(security).toString());
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
