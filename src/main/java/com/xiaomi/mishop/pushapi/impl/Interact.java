package com.xiaomi.mishop.pushapi.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * The wire side of the push channel: commands are Bundles with their name under
 * {@link Params#KEY_CMD}, sent to the package's PushService with the session they belong to; the
 * service answers by broadcast with the reply Bundle marshalled and AES-encrypted with the
 * session key.
 */
class Interact {
    static final String PUSH_SERVICE = "com.xiaomi.mishop.push.PushService";
    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    static Bundle createCommand(String command) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.KEY_CMD, command);
        return bundle;
    }

    static Bundle createCommand(String command, String tag, String data) {
        Bundle bundle = createCommand(command);
        bundle.putString(tag, data);
        return bundle;
    }

    /** A random 16-character AES key. */
    static String generateCryptKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    /** The reply Bundle, or null when the payload can't be decrypted or read. */
    static Bundle decryptCommand(Cipher decipher, byte[] payload) {
        if (decipher == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] data = decipher.doFinal(payload);
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return parcel.readBundle(Interact.class.getClassLoader());
        } catch (Exception e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    static void sendCommand(Context context, String appUniqueIdentifier, String sessionId, String sessionKey,
            int channelId, Bundle command) {
        Intent intent = new Intent(Params.ACTION_REQUEST);
        intent.setClassName(context.getPackageName(), PUSH_SERVICE);
        intent.putExtra(Params.SESSION_APP_UNIQUE_IDENTIFIER, appUniqueIdentifier);
        intent.putExtra(Params.SESSION_ID, sessionId);
        intent.putExtra(Params.SESSION_KEY, sessionKey);
        intent.putExtra(Params.SESSION_CHANNEL_ID, channelId);
        intent.putExtra(Params.SESSION_PAYLOAD, command);
        context.startService(intent);
    }
}
