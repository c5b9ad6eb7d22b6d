package com.xiaomi.shop.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.util.Coder;
import com.xiaomi.shop2.util.Device;

/**
 * Uploads the user's device and app facts to the shop's statistics, on the tablet API and on the
 * v1 API of the shop's other clients. Blocking: call it off the main thread.
 */
public class Statistic {
    static final String URL_USER_INFO = HostManager.URL_XIAOMI_SHOPAPI_ROOT + "stat/userInfo";
    static final String URL_USER_INFO_V1 = "https://api.shop.example/v1/stat/user_info";

    /** Sends the facts to the v1 API; true when the server accepted them. */
    public static boolean uploadUserInfoToV1(Context context) {
        return upload(new Request(URL_USER_INFO_V1), context, LoginManager.getInstance().getUserId());
    }

    /**
     * Sends the facts to the tablet API for the given user id, or for the signed-in user when it
     * is null; true when the server accepted them.
     */
    public static boolean uploadUserInfo(Context context, String userId) {
        return upload(new Request(URL_USER_INFO), context,
                userId != null ? userId : LoginManager.getInstance().getUserId());
    }

    private static boolean upload(Request request, Context context, String userId) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        request.addParam("user_id", userId);
        request.addParam("imei_md5", TextUtils.isEmpty(Device.IMEI) ? "" : Coder.encodeMD5(Device.IMEI));
        request.addParam("device", Device.DEVICE);
        request.addParam("model", Device.MODEL);
        request.addParam("android_version", Build.VERSION.RELEASE);
        request.addParam("package", Device.PACKAGE);
        request.addParam("version", Device.SHOP_VERSION_STRING);
        request.addParam("channel", Device.CHANNEL_ID);
        request.addParam("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        request.addParam("density", String.valueOf(metrics.densityDpi));
        return request.getStatus() == Request.STATUS_OK && Tags.isJSONResultOK(request.requestJSON());
    }
}
