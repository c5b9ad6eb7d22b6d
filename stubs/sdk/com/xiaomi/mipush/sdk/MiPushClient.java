package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the MiPush SDK: records the registration, topics, aliases and accept time in the
 * app's preferences and reports each command's result to the app's {@link PushMessageReceiver}.
 * No push server is reached.
 */
public class MiPushClient {
    private static final String PREFS = "mipush_stub";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_TOPICS = "topics";
    private static final String KEY_ALIASES = "aliases";
    private static final String KEY_ACCEPT_TIME = "accept_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void result(Context context, String command, String... arguments) {
        // Every command reports result code 0, success, with an empty reason, whereas the real SDK
        // can report a failure code from the push server.
        PushMessageReceiver.deliver(context, PushMessageReceiver.TYPE_COMMAND,
                new MiPushCommandMessage(command, new ArrayList<String>(Arrays.asList(arguments)), 0, ""));
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = prefs(context).getString(KEY_REG_ID, null);
        if (regId == null) {
            // The regId is a random UUID made and kept on the device, whereas the real SDK gets it
            // from the push server.
            regId = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_REG_ID, regId).apply();
        }
        result(context, "register", regId);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<String>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
    }

    private static void update(Context context, String key, String value, boolean add) {
        Set<String> values = new HashSet<String>(prefs(context).getStringSet(key, new HashSet<String>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        prefs(context).edit().putStringSet(key, values).apply();
    }

    public static void subscribe(Context context, String topic, String category) {
        update(context, KEY_TOPICS, topic, true);
        result(context, "subscribe-topic", topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        update(context, KEY_TOPICS, topic, false);
        result(context, "unsubscibe-topic", topic);
    }

    public static void setAlias(Context context, String alias, String category) {
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(alias);
        setCommand(context, "set-alias", arguments, category);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        update(context, KEY_ALIASES, alias, false);
        result(context, "unset-alias", alias);
    }

    private static void setCommand(Context context, String command, ArrayList<String> arguments, String category) {
        if ("set-alias".equals(command)) {
            update(context, KEY_ALIASES, arguments.get(0), true);
        }
        result(context, command, arguments.toArray(new String[0]));
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin,
            String category) {
        String start = String.format(Locale.US, "%02d:%02d", startHour, startMin);
        String end = String.format(Locale.US, "%02d:%02d", endHour, endMin);
        prefs(context).edit().putString(KEY_ACCEPT_TIME, start + "-" + end).apply();
        result(context, "accept-time", start, end);
    }
}
