package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for the MiPush SDK: the receiver an app extends and declares for the action
 * {@value #ACTION}. The SDK sends it command results and messages as broadcasts to the app's
 * package; a clicked notification also reaches {@link #onReceiveMessage}.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "mipush_type";
    public static final String EXTRA_PAYLOAD = "mipush_payload";
    public static final int TYPE_COMMAND = 1;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_ARRIVED = 3;
    public static final int TYPE_CLICKED = 4;

    /** Sends a command result or a message to the app's receiver, as the SDK does. */
    public static void deliver(Context context, int type, Serializable payload) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Serializable payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_COMMAND:
                onCommandResult(context, (MiPushCommandMessage) payload);
                break;
            case TYPE_MESSAGE:
                onReceiveMessage(context, (MiPushMessage) payload);
                break;
            case TYPE_ARRIVED:
                onNotificationMessageArrived(context, (MiPushMessage) payload);
                break;
            case TYPE_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) payload);
                break;
            default:
                break;
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        onReceiveMessage(context, message);
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
