/*
 * Chat client on the DApp channel that registers a client id and token, then sends chat messages
 * and history requests as command bundles through the inherited sendCommand. registerByToken has
 * to run first, because it creates a session id when none was stored and it sets clientId, and
 * sendMessage and getHistory send nothing while clientId is null.
 */
package com.xiaomi.mishop.pushapi.impl;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.mishop.pushapi.IChatClient;

import java.util.UUID;

public class ChatClientImpl extends ClientImpl implements IChatClient {

    /**
     * Stays null until registerByToken gets a non-empty id and token, and is not restored from
     * preferences.
     */
    protected String clientId;

    public ChatClientImpl(Context context) {
        super(context, ChannelId.DApp);
    }

    @Override
    public void registerByToken(String clientId, String token) {
        synchronized (this) {
            // Only an empty id is replaced here, so setSessionId has no old session to unregister
            // on this path.
            if (sessionId.isEmpty()) {
                setSessionId(UUID.randomUUID().toString());
            }
            if (clientId != null && !clientId.isEmpty() &&
                    token != null && !token.isEmpty()) {
                // The session id is already settled above, so the per-session marker written by
                // updateRegisterStatus uses the same id this command is sent with.
                updateRegisterStatus(true);
                this.clientId = clientId;
                Bundle bundle = Interact.createCommand(Params.CMD_REGISTER);
                bundle.putString(Params.KEY_CLIENT_ID, clientId);
                bundle.putString(Params.KEY_TOKEN, token);
                sendCommand(bundle);
            }
        }
    }

    @Override
    public void sendMessage(long msgId, String to, String content) {
        synchronized (this) {
            if (clientId != null) {
                Bundle bundle = Interact.createCommand(Params.CMD_SEND_MESSAGE);
                bundle.putLong(Params.KEY_MSG_ID, msgId);
                bundle.putString(Params.KEY_FROM, clientId);
                bundle.putString(Params.KEY_TO, to);
                bundle.putString(Params.KEY_PAYLOAD, content);
                sendCommand(bundle);
            }
        }
    }

    @Override
    public void getUnSentMessages() {
        // Only sendCommand's session-id check applies here; no clientId is needed.
        sendCommand(Params.CMD_GET_UN_SENT_MESSAGES);
    }

    @Override
    public void getHistory(String from, long maxId, int count) {
        synchronized (this) {
            if (clientId != null) {
                Bundle bundle = Interact.createCommand(Params.CMD_GET_HISTORY);
                bundle.putString(Params.KEY_FROM, from);
                // Roles are the reverse of sendMessage: the given peer is the sender and this
                // client the recipient.
                bundle.putString(Params.KEY_TO, clientId);
                bundle.putLong(Params.KEY_MAX_ID, maxId);
                bundle.putInt(Params.KEY_COUNT, count);
                sendCommand(bundle);
            }
        }
    }

}
