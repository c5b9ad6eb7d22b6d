/*
 * Holds public static final string values for event names, error codes, statistic categories and
 * two keys, grouped by name prefix. The class has no state and no behavior of its own.
 */
package com.xiaomi.passport;

/**
 * These are compile-time constants, so Java inlines their values into code that references them. A
 * changed value only reaches that code after it is recompiled.
 */
public class StatConstants {
    /**
     * ADD_ACCOUNT and GET_AUTH_TOKEN carry no group prefix; each value is the lowercase form of
     * its name.
     */
    public static final String ADD_ACCOUNT = "add_account";
    /**
     * The ERROR_ values form one set of failure codes. ERROR_VERIFICATION has the same value as
     * LOGIN_NEED_STEP2, "need_step2", so the two cannot be told apart once compared as strings.
     */
    public static final String ERROR_ACCESS_DENIED = "access_denied";
    public static final String ERROR_AUTHENTICATION_FAILURE = "authentication_failure";
    public static final String ERROR_CAPTCHA = "captcha_error";
    public static final String ERROR_ILLEGAL_DEVICE_ID = "illegal_device_id";
    public static final String ERROR_INVALID_PARAMETER = "invalid_parameter";
    public static final String ERROR_INVALID_PHONE = "invalid_phone";
    public static final String ERROR_INVALID_VERIFY_CODE = "invalid_verify_code";
    public static final String ERROR_NEED_NOTIFICATION = "need_notification";
    public static final String ERROR_NETWORK = "network_error";
    public static final String ERROR_PASSWORD = "password_error";
    public static final String ERROR_PHONE_REG_TOKEN_EXPIRED = "phone_reg_token_expired";
    public static final String ERROR_RESTRICTED = "restricted";
    public static final String ERROR_SERVER = "server_error";
    /**
     * This value ends in "_exception", which its name does not show; code matching on strings must
     * use the value.
     */
    public static final String ERROR_SSL_HAND_SHAKE = "ssl_hand_shake_exception";
    public static final String ERROR_USER_NAME = "invalid_user_name";
    public static final String ERROR_VERIFICATION = "need_step2";
    public static final String GET_AUTH_TOKEN = "get_auth_token";
    /**
     * The KEY_ values carry no key_ prefix: the value is "package_name" and "service_id".
     */
    public static final String KEY_ANDROID_PACKAGE_NAME = "package_name";
    public static final String KEY_SERVICE_ID = "service_id";
    /**
     * Most LOGIN_ values drop the group prefix. For example, LOGIN_CLICK_LOGIN_BTN is
     * "click_login_btn", so a value alone does not reveal its group.
     */
    public static final String LOGIN_BY_REGISTERED_NOT_RECYCLED_PHONE = "login_by_registered_not_recycled_phone";
    public static final String LOGIN_CLICK_LOGIN_BTN = "click_login_btn";
    public static final String LOGIN_CLICK_STEP2_LOGIN_BTN = "click_step2_login_btn";
    public static final String LOGIN_NEED_STEP2 = "need_step2";
    public static final String LOGIN_STEP2_SUCCESS = "login_step2_success";
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_SUCCESS_BY_REGISTERED_NOT_RECYCLED_PHONE = "login_success_by_registered_not_recycled_phone";
    public static final String LOGIN_VISIT_CN_LOGIN_PAGE = "visit_cn_login_page";
    public static final String LOGIN_VISIT_EMAIL_LOGIN_PAGE = "visit_email_login_page";
    public static final String LOGIN_VISIT_LOGIN_PAGE_FROM_REG_SUCCESS = "visit_login_page_from_reg_success";
    public static final String LOGIN_VISIT_ONLY_PHONE_LOGIN_PAGE = "visit_only_phone_login_page";
    public static final String NOTIFICATION_SUCCESS_IDENTITY = "do_identification_success";
    /**
     * Four PHONE_STATUS_ values name distinct phone states, and none of them repeats the prefix.
     */
    public static final String PHONE_STATUS_NOT_REGISTERED = "not_registered_phone";
    public static final String PHONE_STATUS_REGISTERED_NOT_RECYCLED = "registered_not_recycled_phone";
    public static final String PHONE_STATUS_REGISTERED_POSSIBLY_RECYCLED = "registered_possibly_recycled_phone";
    public static final String PHONE_STATUS_REG_RESTRICTED = "reg_restricted_phone";
    public static final String REG_CLICK_CHECK_VERIFY_CODE_BTN = "click_check_verify_code_btn";
    public static final String REG_CLICK_EMAIL_REG_BTN = "click_email_reg_btn";
    /**
     * Three REG_ entries put the page first in the value. For example,
     * REG_CLICK_LOGIN_BTN_OF_RECYCLED_PAGE becomes "recycled_page_click_login_btn".
     */
    public static final String REG_CLICK_LOGIN_BTN_OF_RECYCLED_PAGE = "recycled_page_click_login_btn";
    public static final String REG_CLICK_REG_BTN_OF_PASSWORD_PAGE = "password_page_click_reg_btn";
    public static final String REG_CLICK_REG_BTN_OF_RECYCLED_PAGE = "recycled_page_click_reg_btn";
    public static final String REG_CLICK_RESEND_VREIFY_CODE_BTN = "click_resend_verify_code_btn";
    public static final String REG_CLICK_SEND_VERIFY_CODE_BTN = "click_send_verify_code_btn";
    /**
     * Some values mix case, as in "click_upLink_reg_btn". Java string equality is case-sensitive,
     * so "click_uplink_reg_btn" would not match.
     */
    public static final String REG_CLICK_UP_REG_BTN = "click_upLink_reg_btn";
    public static final String REG_DOWN_VERIFY_PHONE_SUCCESS = "down_verify_phone_success";
    public static final String REG_EMAIL_REGISTERED = "email_registered";
    public static final String REG_NEED_CAPTCHA_BY_EMAIL = "email_reg_need_captcha";
    public static final String REG_NEED_CAPTCHA_BY_PHONE = "phone_reg_need_captcha";
    public static final String REG_SUCCESS_AND_ACTIVATED_BY_EMAIL = "email_reg_success_and_activated";
    public static final String REG_SUCCESS_BUT_UNACTIVATED_BY_EMAIL = "email_reg_success_but_unactivated";
    public static final String REG_SUCCESS_BY_DOWN_PHONE = "downLink_reg_success";
    public static final String REG_SUCCESS_BY_PHONE = "phone_reg_success";
    public static final String REG_SUCCESS_BY_UP_PHONE = "upLink_reg_success";
    public static final String REG_UPLINK_ACTIVATE_SUCCESS = "upLink_activate_success";
    public static final String REG_UP_VERIFY_PHONE_SUCCESS = "up_verify_phone_success";
    public static final String REG_VERIFY_PHONE_SUCCESS = "verify_phone_success";
    public static final String REG_VISIT_DOWN_REG_PAGE = "visit_downLink_reg_page";
    public static final String REG_VISIT_EMAIL_REG_PAGE = "visit_email_reg_page";
    public static final String REG_VISIT_UP_REG_PAGE = "visit_upLink_reg_page";
    /**
     * Several STAT_CATEGORY_ values come in pairs with a _failure twin, such as "phone_reg" and
     * "phone_reg_failure".
     */
    public static final String STAT_CATEGORY_EMAIL_REG = "email_reg";
    public static final String STAT_CATEGORY_EMAIL_REG_FAILURE = "email_reg_failure";
    public static final String STAT_CATEGORY_IDENTITY = "identification";
    public static final String STAT_CATEGORY_LOCAL_AUTHENTICATOR = "local_account_authenticator";
    public static final String STAT_CATEGORY_LOGIN = "login";
    public static final String STAT_CATEGORY_LOGIN_FAILURE = "login_failure";
    public static final String STAT_CATEGORY_PHONE_REG = "phone_reg";
    public static final String STAT_CATEGORY_PHONE_REG_FAILURE = "phone_reg_failure";
    public static final String STAT_CATEGORY_SYSTEM_AUTHENTICATOR = "system_account_authenticator";
    public static final String STAT_CATEGORY_VERIFY_PHONE_FAILURE = "verify_phone_failure";
    /**
     * WELCOME_PAGE_ values keep their prefix in the value, unlike most LOGIN_ and REG_ entries.
     */
    public static final String WELCOME_PAGE_CLICK_LOGIN_BTN = "welcome_page_click_login_btn";
    public static final String WELCOME_PAGE_CLICK_REG_BTN = "welcome_page_click_reg_btn";

    /**
     * Every member is static, so an instance built by this constructor carries nothing.
     */
    public StatConstants() {
    }
}
