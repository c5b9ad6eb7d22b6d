package com.xiaomi.shop2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.xiaomi.mishop.pushapi.PushClient;
import com.xiaomi.mishop.pushapi.PushMessage;
import com.xiaomi.mishop.pushapi.PushReceiver;
import com.xiaomi.padshop.R;
import com.xiaomi.shop2.activity.PushIntentForwardActivity;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop2.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * The app's receiver of the shop push channel, and its settings for that channel: the same
 * topics and accept time as the MiPush ones. A message is shown as a notification that opens
 * what its content names, acknowledging it as read.
 */
public class ShopPushReceiver extends PushReceiver {
    private static final String CHANNEL = "push";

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

    @Override
    protected void onMessage(PushMessage m) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, PushIntentForwardActivity.class);
        open.putExtra(PushIntentForwardActivity.EXTRA_JSON, m.getContent());
        open.putExtra("mishoppush_msgId", m.getMsgid());
        PendingIntent click = PendingIntent.getActivity(context, (int) m.getMsgid(), open,
                PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(ShopPushMessageReceiver.NOTIFICATION_ID_CAMPAIGN, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.app_icon).setContentTitle(m.getTitle()).setContentText(m.getDesc())
                .setContentIntent(click).setAutoCancel(true).build());
    }

    /** The channel asks its clients to register again, for example after it restarted. */
    @Override
    protected void checkRegister() {
        if (ShopApp.instance != null) {
            ShopApp.initPush();
        }
    }
}
