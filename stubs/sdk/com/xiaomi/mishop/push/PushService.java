package com.xiaomi.mishop.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the shop push channel's service, which the app's push client starts by name. It
 * takes the client's commands (action "com.xiaomi.mishop.pushapi.action.REQUEST", with the
 * session, its key and the command Bundle), keeps each session's registration, topics, user
 * accounts and ignored messages, and answers by broadcast to the app (action
 * "com.xiaomi.mishop.pushapi.action.RESPONSE") with the reply Bundle marshalled and AES-encrypted
 * with the session key. A message from the push server arrives as {@link #ACTION_DELIVER} with its
 * JSON under "payload"; it goes to every registered push session it is meant for, unless ignored.
 * A chat session (channel {@link #CHANNEL_CHAT}) registers with its client id (its address) and
 * token; its messages go to the session registered for their address, or are kept until that
 * address registers, which is then told how many wait. The channel keeps every chat message for
 * the history.
 */
public class PushService extends Service {
    public static final String ACTION_DELIVER = "com.xiaomi.mishop.push.action.DELIVER";
    private static final String ACTION_REQUEST = "com.xiaomi.mishop.pushapi.action.REQUEST";
    private static final String ACTION_RESPONSE = "com.xiaomi.mishop.pushapi.action.RESPONSE";
    private static final String CHECK_REGISTER = "    [check register]    ";
    /** The channel id of the chat client's sessions. */
    private static final int CHANNEL_CHAT = 2;

    private static class Session {
        String key;
        String regId;
        /** The address of a chat session; null for a push session. */
        String clientId;
        boolean registered;
        final Set<String> topics = new HashSet<String>();
        final Set<String> accounts = new HashSet<String>();
        final Set<Long> ignored = new HashSet<Long>();
    }

    /** The sessions the channel knows, by session id. */
    private static final Map<String, Session> sSessions = new HashMap<String, Session>();
    /** Every chat message, oldest first, as the ChatMessage JSON with its "to" address. */
    private static final List<JSONObject> sChatLog = new ArrayList<JSONObject>();
    /** The chat messages whose address had no session yet. */
    private static final List<JSONObject> sKept = new ArrayList<JSONObject>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_REQUEST.equals(intent.getAction())) {
            request(intent.getStringExtra("sessionId"), intent.getStringExtra("sessionKey"),
                    intent.getIntExtra("sessionChannelId", 0), intent.getBundleExtra("sessionPayload"));
        } else if (intent != null && ACTION_DELIVER.equals(intent.getAction())) {
            deliver(intent.getStringExtra("payload"));
        }
        return START_NOT_STICKY;
    }

    private void request(String sessionId, String key, int channelId, Bundle command) {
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
        if ("register".equals(cmd) && channelId == CHANNEL_CHAT) {
            reply = registerChat(sessionId, session, command.getString("clientId"), command.getString("token"));
        } else if ("register".equals(cmd)) {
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
        } else if ("sendMessage".equals(cmd)) {
            reply = sendChat(command);
        } else if ("getUnSentMessages".equals(cmd)) {
            List<Long> ids = new ArrayList<Long>();
            for (JSONObject message : sKept) {
                if (message.optString("from").equals(session.clientId)) {
                    ids.add(message.optLong("msgId"));
                }
            }
            long[] payload = new long[ids.size()];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = ids.get(i);
            }
            reply = reply("getUnSentMessages");
            reply.putLongArray("payload", payload);
        } else if ("getHistory".equals(cmd)) {
            reply = reply("getHistoryResponse");
            reply.putStringArray("payload", history(command.getString("from"), command.getString("to"),
                    command.getLong("maxId"), command.getInt("count")));
        }
        if (reply != null) {
            send(sessionId, session, reply);
        }
    }

    /** Logs the chat session in, then tells it of the messages kept for its address. */
    private Bundle registerChat(String sessionId, Session session, String clientId, String token) {
        if (clientId == null || clientId.isEmpty() || token == null || token.isEmpty()) {
            sSessions.remove(sessionId);
            Bundle refusal = reply("onLoginFail");
            refusal.putInt("loginErrorCode", 1);
            refusal.putString("loginErrorDescription", "a chat session needs its client id and token");
            return refusal;
        }
        session.registered = true;
        session.clientId = clientId;
        Bundle logined = reply("onLogined");
        logined.putString("regId", session.regId);
        send(sessionId, session, logined);
        int count = 0;
        long timestamp = 0;
        for (Iterator<JSONObject> kept = sKept.iterator(); kept.hasNext(); ) {
            JSONObject message = kept.next();
            if (message.optString("to").equals(clientId)) {
                kept.remove();
                count++;
                timestamp = Math.max(timestamp, message.optLong("timestamp"));
            }
        }
        if (count == 0) {
            return null;
        }
        Bundle notification = reply("getNotification");
        notification.putInt("count", count);
        notification.putLong("timestamp", timestamp);
        return notification;
    }

    /**
     * Hands the message to the session of its address and answers the sender's acknowledgement;
     * with no such session the message is kept and there is no answer yet.
     */
    private Bundle sendChat(Bundle command) {
        JSONObject message = new JSONObject();
        try {
            message.put("msgId", command.getLong("msgId")).put("timestamp", System.currentTimeMillis())
                    .put("from", command.getString("from")).put("to", command.getString("to"))
                    .put("content", command.getString("payload"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        sChatLog.add(message);
        for (Map.Entry<String, Session> entry : sSessions.entrySet()) {
            if (entry.getValue().registered && message.optString("to").equals(entry.getValue().clientId)) {
                Bundle delivered = reply("getMessage");
                delivered.putString("payload", message.toString());
                send(entry.getKey(), entry.getValue(), delivered);
                Bundle ack = reply("getAck");
                ack.putLong("msgId", message.optLong("msgId"));
                return ack;
            }
        }
        sKept.add(message);
        return null;
    }

    /** The messages between the two addresses, newest first, with ids below maxId, at most count. */
    private static String[] history(String one, String other, long maxId, int count) {
        List<String> found = new ArrayList<String>();
        for (int i = sChatLog.size() - 1; i >= 0 && found.size() < count; i--) {
            JSONObject message = sChatLog.get(i);
            String from = message.optString("from");
            String to = message.optString("to");
            boolean between = from.equals(one) && to.equals(other) || from.equals(other) && to.equals(one);
            if (between && message.optLong("msgId") < maxId) {
                found.add(message.toString());
            }
        }
        return found.toArray(new String[found.size()]);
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
            boolean meant = session.clientId == null && (account.isEmpty() && topic.isEmpty()
                    || session.accounts.contains(account) || session.topics.contains(topic));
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
