/*
 * Shared constants for the account flow: intent actions, intent extra keys, stored-data keys,
 * registration types, polling delay schedules and result codes. There is no behavior; every member
 * is public static final. The primitive and String values are compile-time constants inlined into
 * callers, so changing one needs those callers rebuilt.
 */
package com.xiaomi.shop.xmsf.account;

public class Constants {
    /**
     * Both flags are compile-time true, so any code guarded by them stays enabled until these
     * lines are edited and the callers rebuilt.
     */
    public static final boolean DEBUG = true;

    public static final boolean ENABLE_ANALYTICS = true;

    /**
     * These equal Boolean.toString(true) and Boolean.toString(false), and Boolean.parseBoolean
     * reads them back.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public static final String ACCOUNT_TYPE = "account_type";
    public static final String ACCOUNT_TYPE_UNACTIVATED = "account_type_unactivated";

    // related to activate notification
    public static final String LAST_ACTIVATE_TIME = "last_activate_time";
    /**
     * Milliseconds: 30000 is 30 seconds.
     */
    public static final long RESEND_ACTIVATE_EMAIL_INTERVAL = 30000;
    /**
     * Notification id 1; NOTIF_ACTIVATE_PHONE_ID_START below begins at 2, one above it.
     */
    public static final int NOTIF_ACTIVATE_ACCOUNT_ID = 1;

    /**
     * The action strings share one prefix; an intent filter or explicit action must use exactly
     * the same text to match.
     */
    public static final String ACTION_LOGIN = "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN";
    public static final String ACTION_REG = "com.xiaomi.account.action.XIAOMI_ACCOUNT_REG";
    public static final String ACTION_WELCOME = "com.xiaomi.account.action.XIAOMI_ACCOUNT_WELCOME";
    public static final String ACTION_AREA_CODE = "com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE";
    public static final String ACTION_ACCOUNT_ACTIVATED = "com.xiaomi.account.action.XIAOMI_ACCOUNT_ACTIVATED";
    public static final String ACTION_ACCOUNT_REG_FAILED = "com.xiaomi.account.action.XIAOMI_ACCOUNT_REG_FAILED";

    /**
     * Extra keys are plain strings, so the putting and reading sides must use the same constant; a
     * mismatch simply yields a missing extra.
     */
    public static final String EXTRA_ACCOUNT = "extra_account";
    public static final String EXTRA_SIGN = "extra_sign";
    public static final String EXTRA_QS = "extra_qs";
    public static final String EXTRA_CALLBACK = "extra_callback";
    public static final String EXTRA_ERROR = "extra_error";
    public static final String EXTRA_CAPTCHA_URL = "extra_captcha_url";

    public static final String EXTRA_SERVICE_URL = "extra_service_url";
    public static final String EXTRA_USER_NAME = "extra_username";
    public static final String EXTRA_AUTO_LOGIN = "extra_auto_login";
    public static final String EXTRA_AUTO_LOGIN_NAME = "extra_auto_login_name";
    public static final String EXTRA_AUTO_LOGIN_PWD = "extra_auto_login_pwd";
    public static final String EXTRA_RESET_COUNT = "extra_reset_count";
    public static final String EXTRA_FIND_DEVICE_ENABLED = "extra_find_device_enabled";
    public static final String EXTRA_FIND_DEVICE_TOKEN = "extra_find_my_device_token";
    /**
     * Unlike most extra keys here, this value and EXTRA_FROM_BACK_NAVIGATION lack the extra_
     * prefix.
     */
    public static final String EXTRA_VERIFY_ONLY = "verify_only";
    public static final String EXTRA_FROM_BACK_NAVIGATION = "flag_from_back_nav";
    public static final String EXTRA_STEP1_TOKEN = "extra_step1_token";

    public static final String EXTRA_SINA_WEIBO_ACCESSTOKEN = "extra_sina_weibo_access_token";
    public static final String EXTRA_SINA_WEIBO_USER_NAME = "extra_sina_weibo_user_name";
    public static final String EXTRA_SINA_WEIBO_USER_ID = "extra_sina_weibo_user_id";
    public static final String EXTRA_SINA_WEIBO_USER_AVATAR_ABS_PATH = "extra_sina_weibo_user_avatar_abs_path";

    public static final String EXTRA_ACTIVATED_IMSI = "extra_activated_imsi";

    public static final String KEY_DATA = "data";
    public static final String KEY_RESULT = "result";
    public static final String KEY_VCODE = "vcode";

    public static final String ACCOUNT_DATA_KEY = "reg_data_key";
    public static final String ACCOUNT_REG_TYPE = "reg_type";
    public static final String ACCOUNT_REG_PHONE = "reg_phone";
    /**
     * Same text as REG_TYPE_EMAIL: one serves as a stored-data key, the other as a
     * registration-type value.
     */
    public static final String ACCOUNT_REG_EMAIL = "reg_email";
    public static final String ACCOUNT_REG_PWD = "reg_pwd";
    public static final String ACCOUNT_REG_RETRY_COUNTS = "acc_reg_retry_counts";

    public static final String ACCOUNT_NICK_NAME = "acc_nick_name";
    public static final String ACCOUNT_USER_NAME = "acc_user_name";
    public static final String ACCOUNT_USER_PHONE = "acc_user_phone";
    public static final String ACCOUNT_USER_EMAIL = "acc_user_email";
    public static final String ACCOUNT_REGED_TIME = "acc_reged_time";
    public static final String ACCOUNT_AVATAR_URL = "acc_avatar_url";

    public static final String ACCOUNT_RANDOM_SIM_ID = "acc_random_sim_id";
    public static final String ACCOUNT_RANDOM_DEVICE_ID = "acc_random_device_id";
    public static final String ACCOUNT_AVATAR_FILE_NAME = "acc_avatar_file_name";

    /**
     * Like SUB_SYNC_PREFIX, AVATAR_FILE_NAME and PREF_CURRENT_GATEWAY_INDEX, this value ends in an
     * underscore, the form of a prefix to which a suffix is appended.
     */
    public static final String REG_SIM_ID_PREFIX = "reg_sim_id_";

    public static final String REG_TYPE_PHONE_NUMBER = "reg_sms";
    public static final String REG_TYPE_EMAIL = "reg_email";
    public static final String REG_TYPE_OTHER_PHONE = "reg_other_phone";

    public static final String SUB_SYNC_PREFIX = "sub_sync_";

    /**
     * Delays in milliseconds: 2 s, 5 s and 10 s, then four of 20 s. That makes seven entries
     * totalling 97000 ms, or 97 seconds.
     */
    public static final int[] ROLL_SMS_STATUS_INTERVALS = new int[] {
            2000, 5000, 10000, 20 * 1000, 20 * 1000, 20 * 1000, 20 * 1000
    };

    /**
     * Four delays of 5 s, 5 s, 20 s and 20 s, totalling 50000 ms.
     */
    public static final int[] ROLL_REG_STATUS_INTERVALS = new int[] {
            5000, 5000, 20 * 1000, 20 * 1000
    };

    /**
     * Nine asterisks.
     */
    public static final String MASK = "*********";

    public static final String AVATAR_FILE_NAME = "xiaomi_user_avatar_";

    /**
     * Codes are 1, 2 and 3; none of them is 0.
     */
    public static final int RESULT_FIELD_NOT_USABLE = 1;
    public static final int RESULT_FIELD_INVALID_FORMAT = 2;
    public static final int RESULT_CODE_NET_ERROR = 3;

    public static final String PREF_CURRENT_GATEWAY_INDEX = "pref_current_gateway_index_";
    /**
     * A single comma; splitting "a,b" on it yields two parts.
     */
    public static final String SPLITER_SMS_GATEWAY = ",";
    public static final long SMS_GW_EXPIRE_TIME = 0;

    public static final int NOTIF_ACTIVATE_PHONE_ID_START = 2;
    public static final String SERVICE_ID_FIND_DEVICE = "micloud";

    public static final String MICLOUD_ABOUT_URL = "http://www.vendor.example";

    // micloud status
    public static final String EXTRA_MICLOUD_STATUS_INFO_QUOTA = "extra_micloud_status_info_quota";
}
