package com.xiaomi.shop2;

import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.mishop.pushapi.PushReceiver;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * The app's receiver of the shop push channel, and its settings for that channel: the same
 * topics and accept time as the MiPush ones.
 */
public class ShopPushReceiver extends PushReceiver {

    /** The default topic, the device and model topics and the city topic ("t" + city). */
    public static void setTopics() {
        ArrayList<String> topics = new ArrayList<String>();
        topics.add("tmishop");
        topics.add("t" + Device.DEVICE);
        topics.add("t" + Device.MODEL);
        topics.add("t" + ShopApp.cityName);
        PushClient.getInstance().resetTopicsToSubscribe(topics);
    }

    /** The hours set in the preferences (8 to 23 by default), or the whole day when switched off. */
    public static void setAcceptTime() {
        if (PreferenceUtil.getBooleanPref(ShopApp.instance, ShopPushMessageReceiver.PREF_KEY_ENABLE_PUSH_TIME, true)) {
            PushClient.getInstance().setAcceptTime((int) ShopPushMessageReceiver.getPushTimeFrom(), 0,
                    (int) ShopPushMessageReceiver.getPushTimeTo(), 0);
        } else {
            PushClient.getInstance().setAcceptTime(0, 0, 23, 59);
        }
    }

    /** The channel asks its clients to register again, for example after it restarted. */
    @Override
    protected void checkRegister() {
        if (ShopApp.instance != null) {
            ShopApp.initPush();
        }
    }
}
