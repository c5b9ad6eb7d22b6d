/*
 * Holds one public static String constant, a public key, for the payment package.
 */
package com.xiaomi.padshop.pay;

public class PartnerConfig {
    
    //支付宝公钥
    public static final String RSA_ALIPAY_PUBLIC = "";
}
