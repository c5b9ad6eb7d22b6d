package com.xiaomi.shop.util;

public class Constants {

    public static final class Account {
        /** The shop's service id at the sign-in service; its token is the shop's login. */
        public static final String DEFAULT_SERVICE_ID = "eshopmobile";
        /** The sign-in service's SMS gateway for a carrier region (the "region" parameter). */
        public static final String URL_QUERY_SMS_GW = "https://api.account.example/pass/v2/smsGateway";
    }
}
