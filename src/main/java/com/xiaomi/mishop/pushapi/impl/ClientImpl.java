/*
 * Base client that keeps its session state in a private preferences file and sends commands to the
 * push service of its own package. The constructor loads or creates a process-wide app identifier,
 * the session id, a session key and the registration flag, builds an AES decrypting cipher from
 * the key and starts the service. Subclasses change state through setSessionId and
 * updateRegisterStatus and send through sendCommand, which drops every command while the session
 * id is empty. Listener changes rebuild an array snapshot, which getListeners returns as is.
 */
package com.xiaomi.mishop.pushapi.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.xiaomi.mishop.pushapi.IClient;
import com.xiaomi.mishop.pushapi.Listener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class ClientImpl implements IClient {

    /**
     * Per-client keys are prefixed with the runtime class name and '#', so each subclass has its
     * own entries in this file, e.g. "com.xiaomi.mishop.pushapi.impl.ChatClientImpl#[sessionId]".
     */
    public static final String SP_CONFIG_FILENAME = "mishoppush-local";
    public static final String KEY_APP_UNIQUE_IDENTIFIER = "[appUniqueIdentifier]";
    public static final String KEY_REGISTER_STATUS = "[registerStatus]";
    public static final String KEY_SESSION_ID = "[sessionId]";
    public static final String KEY_SESSION_KEY = "[sessionKey]";

    /**
     * Static, so every client in the process shares it; it is set once under the class lock and
     * then persisted.
     */
    protected static String appUniqueIdentifier;

    protected final Context context;
    protected final int channelId;
    protected final List<Listener> listeners = new ArrayList<>();
    /**
     * Replaced with a new array on each add or remove, so a caller holding an earlier snapshot
     * does not see later changes.
     */
    protected Listener[] listenersCopy = new Listener[0];
    protected boolean isRegistered;
    protected String sessionId = "";
    protected final String sessionKey;
    protected final Cipher decipher;

    protected ClientImpl(Context context, int channelId) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        SharedPreferences shPref = this.context.getSharedPreferences(
                SP_CONFIG_FILENAME, Context.MODE_PRIVATE);
        // The class lock keeps two clients built at the same time from each generating and storing
        // a different identifier.
        synchronized (ClientImpl.class) {
            if (appUniqueIdentifier == null) {
                appUniqueIdentifier =
                        shPref.getString(KEY_APP_UNIQUE_IDENTIFIER, "");
                if (appUniqueIdentifier.isEmpty()) {
                    appUniqueIdentifier = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = shPref.edit();
                    editor.putString(KEY_APP_UNIQUE_IDENTIFIER,
                            appUniqueIdentifier);
                    editor.apply();
                }
            }
        }
        sessionId = shPref.getString(
                getClass().getName() + '#' + KEY_SESSION_ID, "");
        String sKey = shPref.getString(
                getClass().getName() + '#' + KEY_SESSION_KEY, "");
        isRegistered = shPref.getBoolean(
                getClass().getName() + '#' + KEY_REGISTER_STATUS, false);
        // A key is generated only on first use and persisted, so later instances of the same class
        // reuse it.
        if (sKey.isEmpty()) {
            sKey = Interact.generateCryptKey();
            SharedPreferences.Editor editor = shPref.edit();
            editor.putString(
                    getClass().getName() + '#' + KEY_SESSION_KEY, sKey);
            editor.apply();
        }
        sessionKey = sKey;
        Cipher decipher;
        // If the cipher cannot be built, decipher is left null and decryptCommand passes that null
        // on to Interact.
        try {
            SecretKeySpec keySpec = new SecretKeySpec(sessionKey.getBytes(), "AES");
            decipher = Cipher.getInstance("AES");
            decipher.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (Exception e) {
            decipher = null;
        }
        this.decipher = decipher;
        // start the PushService of this package
        Intent intent = new Intent();
        // The package comes from the caller's context, while the service class name is fixed.
        intent.setClassName(context.getPackageName(),
                "com.xiaomi.mishop.push.PushService");
        context.startService(intent);
    }

    @Override
    public synchronized void addListener(Listener listener) {
        // Adding a listener already present changes nothing, not even the snapshot.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listenersCopy = listeners.toArray(new Listener[listeners.size()]);
        }
    }

    @Override
    public synchronized void removeListener(Listener listener) {
        // Removing an absent listener still rebuilds the snapshot, with the same contents.
        listeners.remove(listener);
        listenersCopy = listeners.toArray(new Listener[listeners.size()]);
    }

    @Override
    public synchronized Listener[] getListeners() {
        return listenersCopy;
    }

    @Override
    public synchronized boolean isRegistered() {
        return isRegistered;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    @Override
    public void getLoginStatus() {
        sendCommand(Params.CMD_GET_LOGIN_STATUS);
    }

    @Override
    public void checkAlive() {
        sendCommand(Params.CMD_CHECK_ALIVE);
    }

    @Override
    public void unregister() {
        // The flag is cleared even when the command is then dropped for lack of a session id.
        updateRegisterStatus(false);
        sendCommand(Params.CMD_UNREGISTER);
    }

    @Override
    public void setTestServer(String server) {
        sendCommand(Params.CMD_SET_TEST_SERVER_ADDR,
                Params.KEY_PAYLOAD, server);
    }

    public void reportAlive() {
        sendCommand(Params.CMD_REPORT_ALIVE);
    }

    /**
     * Locked because a Cipher instance holds state between calls and cannot be shared by threads
     * at once.
     */
    public synchronized Bundle decryptCommand(byte[] payload) {
        return Interact.decryptCommand(decipher, payload);
    }

    protected void updateRegisterStatus(boolean isRegistered) {
        synchronized (this) {
            // Preferences are written only when the flag actually changes, so repeated calls with
            // the same value do nothing.
            if (this.isRegistered != isRegistered) {
                this.isRegistered = isRegistered;
                SharedPreferences shPref = context.getSharedPreferences(
                        SP_CONFIG_FILENAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shPref.edit();
                editor.putBoolean(
                        getClass().getName() + '#' + KEY_REGISTER_STATUS,
                        this.isRegistered);
                if (this.isRegistered) {
                    // Besides the per-class flag, a marker key "[sessionId]#" plus the current id
                    // exists only while registered, so the session id must be set before
                    // registering.
                    editor.putBoolean(KEY_SESSION_ID + '#' + this.sessionId, true);
                } else {
                    editor.remove(KEY_SESSION_ID + '#' + this.sessionId);
                }
                editor.apply();
            }
        }
    }

    protected synchronized void setSessionId(String sessionId) {
        // A null, empty or unchanged id is ignored.
        if (sessionId != null && !sessionId.isEmpty() && !sessionId.equals(this.sessionId)) {
            // Calling unregister while this.sessionId still holds the old id makes both the
            // unregister command and the marker removal use the old session.
            if (!this.sessionId.isEmpty()) {
                // unregister first if sessionId exists and will be replaced
                unregister();
            }
            this.sessionId = sessionId;
            SharedPreferences shPref = context.getSharedPreferences(
                    SP_CONFIG_FILENAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shPref.edit();
            editor.putString(
                    getClass().getName() + '#' + KEY_SESSION_ID, this.sessionId);
            editor.apply();
        }
    }

    protected void sendCommand(String command) {
        sendCommand(Interact.createCommand(command));
    }

    protected void sendCommand(String command, String tag, String data) {
        sendCommand(Interact.createCommand(command, tag, data));
    }

    protected synchronized void sendCommand(Bundle command) {
        // Commands issued before any session id is set are discarded, not queued.
        if (!sessionId.isEmpty())
            Interact.sendCommand(context, appUniqueIdentifier,
                    sessionId, sessionKey, channelId, command);
    }

}
