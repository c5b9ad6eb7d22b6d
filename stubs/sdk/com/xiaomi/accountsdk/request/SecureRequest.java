package com.xiaomi.accountsdk.request;

import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.CloudCoder;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the sign-in SDK's SecureRequest: a SimpleRequest whose parameters carry a
 * "signature" made with the caller's security key (CloudCoder.generateSignature). Without a key
 * there is nothing to sign with: CipherException.
 */
public class SecureRequest {

    public static SimpleRequest.MapContent getAsMap(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, AccessDeniedException, InvalidResponseException, CipherException,
            AuthenticationFailureException {
        return SimpleRequest.getAsMap(url, sign("GET", url, params, security), cookies, readBody);
    }

    public static SimpleRequest.MapContent postAsMap(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, AccessDeniedException, InvalidResponseException, CipherException,
            AuthenticationFailureException {
        return SimpleRequest.postAsMap(url, sign("POST", url, params, security), cookies, readBody);
    }

    private static Map<String, String> sign(String method, String url, Map<String, String> params,
            String security) throws CipherException {
        if (TextUtils.isEmpty(security)) {
            throw new CipherException("no security key to sign with");
        }
        TreeMap<String, String> signed = new TreeMap<String, String>();
        if (params != null) {
            signed.putAll(params);
        }
        signed.put("signature", CloudCoder.generateSignature(method, url, signed, security));
        return signed;
    }
}
