/*
 * Turns each IPushClient call into a command Bundle, named by a Params command constant and filled
 * with the call's arguments, and hands it to sendCommand from ClientImpl on the ChannelId.DPush
 * channel. Only register touches the session: it gives the client a random UUID session id when it
 * has none and calls updateRegisterStatus(true) before sending. The other calls take no lock and
 * send at once.
 */
package com.xiaomi.mishop.pushapi.impl;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.mishop.pushapi.IPushClient;

import java.util.ArrayList;
import java.util.UUID;

public class PushClientImpl extends ClientImpl implements IPushClient {

    public PushClientImpl(Context context) {
        super(context, ChannelId.DPush);
    }

    @Override
    public void register(String appId, String appKey, String userAccount, String token) {
        // The instance lock keeps the empty check and setSessionId together, so two concurrent
        // register calls cannot each create a session id.
        synchronized (this) {
            // An existing session id is kept, so registering again reuses it; sessionId must not
            // be null here or isEmpty throws.
            if (sessionId.isEmpty()) {
                setSessionId(UUID.randomUUID().toString());
            }
            updateRegisterStatus(true);
            Bundle bundle = Interact.createCommand(Params.CMD_REGISTER);
            bundle.putString(Params.KEY_APP_ID, appId);
            bundle.putString(Params.KEY_APP_KEY, appKey);
            // The package name always comes from the context, never from the caller.
            bundle.putString(Params.KEY_PACKAGE_NAME, context.getPackageName());
            bundle.putString(Params.KEY_USER_ACCOUNT, userAccount);
            bundle.putString(Params.KEY_TOKEN, token);
            sendCommand(bundle);
        }
    }

    @Override
    public void subscribe(String topic) {
        sendCommand(Params.CMD_SUBSCRIBE_TOPIC, Params.KEY_TOPIC, topic);
    }

    @Override
    public void resetTopicsToSubscribe(ArrayList<String> topics) {
        Bundle bundle = Interact.createCommand(Params.CMD_RESET_TOPICS_TO_SUBSCRIBE);
        // The list is stored as given; a null list puts a null entry under KEY_PAYLOAD.
        bundle.putStringArrayList(Params.KEY_PAYLOAD, topics);
        sendCommand(bundle);
    }

    @Override
    public void setAcceptTime(int startHour, int startMinute, int endHour, int endMinute) {
        Bundle bundle = Interact.createCommand(Params.CMD_SET_ACCEPT_TIME);
        // No range or order checks are made here: the hours and minutes reach the command
        // unchanged.
        bundle.putInt(Params.KEY_AC_TIME_START_HOUR, startHour);
        bundle.putInt(Params.KEY_AC_TIME_START_MINUTE, startMinute);
        bundle.putInt(Params.KEY_AC_TIME_END_HOUR, endHour);
        bundle.putInt(Params.KEY_AC_TIME_END_MINUTE, endMinute);
        sendCommand(bundle);
    }

    @Override
    public void ignoreMessage(long msgId) {
        Bundle bundle = Interact.createCommand(Params.CMD_IGNORE_MESSAGE);
        bundle.putLong(Params.KEY_MSG_ID, msgId);
        sendCommand(bundle);
    }

    @Override
    public void sendReadAck(long msgId) {
        Bundle bundle = Interact.createCommand(Params.CMD_SEND_READ_ACK);
        bundle.putLong(Params.KEY_MSG_ID, msgId);
        sendCommand(bundle);
    }

    @Override
    public void addUserAccount(String userAccount, String token) {
        Bundle bundle = Interact.createCommand(Params.CMD_ADD_USER_ACCOUNT);
        bundle.putString(Params.KEY_USER_ACCOUNT, userAccount);
        bundle.putString(Params.KEY_TOKEN, token);
        sendCommand(bundle);
    }

    @Override
    public void removeAllUserAccounts() {
        sendCommand(Params.CMD_REMOVE_ALL_USER_ACCOUNTS);
    }
}
