package com.xiaomi.padshop.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the result string that Alipay returns after a payment, of the form
 * {@code key="value"&...&success="true"&sign_type="RSA"&sign="..."}: the part before
 * {@code &sign_type=} must carry a valid SHA1-with-RSA signature by Alipay's public key
 * ({@link PartnerConfig#RSA_ALIPAY_PUBLIC}).
 */
public class ResultChecker {
    private final String mResult;

    public ResultChecker(String result) {
        mResult = result;
    }

    /** The result's success field ("true" when paid) if its signature checks out, else null. */
    public String getSuccess() {
        int signTypeAt = mResult == null ? -1 : mResult.indexOf("&sign_type=");
        String sign = field("sign");
        if (signTypeAt < 0 || sign == null || !verify(mResult.substring(0, signTypeAt), sign)) {
            return null;
        }
        return field("success");
    }

    private String field(String key) {
        if (mResult == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(mResult);
        return m.find() ? m.group(1) : null;
    }

    private static boolean verify(String content, String sign) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                    Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            // no key, a malformed key or signature: not verified
            return false;
        }
    }
}
