package com.xiaomi.mishop.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the shop push channel's service, which the app's push client starts by name. It
 * takes the client's commands (action "com.xiaomi.mishop.pushapi.action.REQUEST", with the
 * session, its key and the command Bundle), keeps each session's registration, topics, user
 * accounts and ignored messages, and answers by broadcast to the app (action
 * "com.xiaomi.mishop.pushapi.action.RESPONSE") with the reply Bundle marshalled and AES-encrypted
 * with the session key. A message from the push server arrives as {@link #ACTION_DELIVER} with its
 * JSON under "payload"; it goes to every registered session it is meant for, unless ignored.
 */
public class PushService extends Service {
    public static final String ACTION_DELIVER = "com.xiaomi.mishop.push.action.DELIVER";
    private static final String ACTION_REQUEST = "com.xiaomi.mishop.pushapi.action.REQUEST";
    private static final String ACTION_RESPONSE = "com.xiaomi.mishop.pushapi.action.RESPONSE";
    private static final String CHECK_REGISTER = "    [check register]    ";

    private static class Session {
        String key;
        String regId;
        boolean registered;
        final Set<String> topics = new HashSet<String>();
        final Set<String> accounts = new HashSet<String>();
        final Set<Long> ignored = new HashSet<Long>();
    }

    /** The sessions the channel knows, by session id. */
    private static final Map<String, Session> sSessions = new HashMap<String, Session>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_REQUEST.equals(intent.getAction())) {
            request(intent.getStringExtra("sessionId"), intent.getStringExtra("sessionKey"),
                    intent.getBundleExtra("sessionPayload"));
        } else if (intent != null && ACTION_DELIVER.equals(intent.getAction())) {
            deliver(intent.getStringExtra("payload"));
        }
        return START_NOT_STICKY;
    }

    private void request(String sessionId, String key, Bundle command) {
        String cmd = command.getString("cmd");
        Session session = sSessions.get(sessionId);
        if (session == null) {
            if ("checkAlive".equals(cmd) || "getLoginStatus".equals(cmd)) {
                // a client the channel doesn't know (it restarted): ask the app to register again
                Intent check = new Intent(ACTION_RESPONSE).setPackage(getPackageName());
                sendBroadcast(check.putExtra("sessionId", CHECK_REGISTER));
            }
            if (!"register".equals(cmd)) {
                return;
            }
            session = new Session();
            session.regId = UUID.randomUUID().toString();
            sSessions.put(sessionId, session);
        }
        session.key = key;
        Bundle reply = null;
        if ("register".equals(cmd)) {
            session.registered = true;
            addAccount(session, command.getString("userAccount"));
            reply = reply("onLogined");
            reply.putString("regId", session.regId);
        } else if ("unregister".equals(cmd)) {
            sSessions.remove(sessionId);
        } else if ("getLoginStatus".equals(cmd)) {
            reply = reply("onLogined");
            reply.putString("regId", session.regId);
        } else if ("subscribeTopic".equals(cmd)) {
            session.topics.add(command.getString("topic"));
        } else if ("unSubscribeTopic".equals(cmd)) {
            session.topics.remove(command.getString("topic"));
        } else if ("resetTopicsToSubscribe".equals(cmd)) {
            session.topics.clear();
            session.topics.addAll(command.getStringArrayList("payload"));
        } else if ("getAllTopics".equals(cmd)) {
            reply = reply("getAllTopics");
            reply.putStringArrayList("payload", new ArrayList<String>(session.topics));
        } else if ("addUserAccount".equals(cmd)) {
            addAccount(session, command.getString("userAccount"));
        } else if ("removeAllUserAccounts".equals(cmd)) {
            session.accounts.clear();
        } else if ("getAllUserAccounts".equals(cmd)) {
            reply = reply("getAllUserAccounts");
            reply.putStringArrayList("payload", new ArrayList<String>(session.accounts));
        } else if ("ignoreMessage".equals(cmd)) {
            session.ignored.add(command.getLong("msgId"));
        }
        if (reply != null) {
            send(sessionId, session, reply);
        }
    }

    private static void addAccount(Session session, String account) {
        if (account != null && !account.isEmpty()) {
            session.accounts.add(account);
        }
    }

    /** A message for a user account or a topic goes to the sessions that have it; others to all. */
    private void deliver(String payload) {
        org.json.JSONObject message;
        try {
            message = new org.json.JSONObject(payload);
        } catch (org.json.JSONException e) {
            return;
        }
        String account = message.optString("userAccount");
        String topic = message.optString("topic");
        for (Map.Entry<String, Session> entry : sSessions.entrySet()) {
            Session session = entry.getValue();
            boolean meant = account.isEmpty() && topic.isEmpty() || session.accounts.contains(account)
                    || session.topics.contains(topic);
            if (session.registered && meant && !session.ignored.contains(message.optLong("msgId"))) {
                Bundle reply = reply("getMessage");
                reply.putString("payload", payload);
                send(entry.getKey(), session, reply);
            }
        }
    }

    private static Bundle reply(String cmd) {
        Bundle reply = new Bundle();
        reply.putString("cmd", cmd);
        return reply;
    }

    private void send(String sessionId, Session session, Bundle reply) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(reply);
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(session.key.getBytes(), "AES"));
            Intent response = new Intent(ACTION_RESPONSE).setPackage(getPackageName());
            response.putExtra("sessionId", sessionId);
            response.putExtra("sessionPayload", cipher.doFinal(parcel.marshall()));
            sendBroadcast(response);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            parcel.recycle();
        }
    }
}
