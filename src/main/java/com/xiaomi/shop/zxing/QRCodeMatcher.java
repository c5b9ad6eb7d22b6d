package com.xiaomi.shop.zxing;

import android.net.Uri;
import android.util.Patterns;

import com.xiaomi.shop.request.HostManager;

import java.util.regex.Pattern;

/**
 * Sorts scanned text into the kinds CaptureActivity handles: a shop product code (digits, the
 * first four being the product id), a web address on the shop's domains, any other web address,
 * or plain text.
 */
public class QRCodeMatcher {
    private static final Pattern PRODUCT_CODE = Pattern.compile("\\d{4,}");

    public static QRCodeType match(String text) {
        if (PRODUCT_CODE.matcher(text).matches()) {
            return QRCodeType.MISHOP;
        }
        if (!Patterns.WEB_URL.matcher(text).matches()) {
            return QRCodeType.TEXT;
        }
        Uri uri = Uri.parse(text);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && host != null
                && (onDomain(host, HostManager.DOMAIN_BASE) || onDomain(host, HostManager.DOMAIN_BASE2))) {
            return QRCodeType.MI_URL;
        }
        return QRCodeType.WEB_URL;
    }

    private static boolean onDomain(String host, String domain) {
        host = host.toLowerCase();
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
