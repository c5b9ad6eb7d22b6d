/*
 * Produces a device identifier. It hashes a raw device id from the configured external
 * environment, or else one read through the application context. When neither yields an id, it
 * reuses or creates a random prefixed pseudo id, kept in private shared preferences so later calls
 * return the same value. The pseudo id is returned unhashed.
 */
package com.xiaomi.passport.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.PassportUserEnviroment;
import com.xiaomi.passport.exception.IllegalDeviceException;

import java.util.UUID;

/**
 * 获取设备ID的工具类
 */
public class HashedDeviceIdUtil {

    private static final String TAG = HashedDeviceIdUtil.class.getSimpleName();

    /**
     * Only stored values starting with this prefix are reused; any other stored value is replaced.
     */
    private static final String PSEUDO_DEVICE_ID_PREFIX = "android_pseudo_";
    private static final String SP_NAME_DEVICE_ID = "deviceId";
    private static final String SP_KEY_HASHED_DEVICE_ID = "hashedDeviceId";

    /**
     * Get hashed device id, or a stored pseudo device id when none is available
     */
    public static String getHashedDeviceId() throws IllegalDeviceException {
        Application app = XMPassportSettings.getApplicationContext();
        String deviceId = null;

        // A runtime exception from either lookup or from hashing is logged, and the code falls
        // through to the pseudo id path.
        try {
            if (PassportExternal.getEnviroment() != null) {
                deviceId = PassportExternal.getEnviroment().getDeviceId();
            }
            if (TextUtils.isEmpty(deviceId) && app != null) {
                deviceId = new PassportUserEnviroment(app).getDeviceId();
            }

            if (!TextUtils.isEmpty(deviceId)) {
                return CloudCoder.hashDeviceInfo(deviceId);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "can't get deviceid.", e);
        }

        // Without an application context there is no shared preference storage for a pseudo id, so
        // the call fails.
        if (app == null) {
            throw new IllegalDeviceException("no device id");
        }

        // The class lock keeps concurrent callers in this process from each creating and saving a
        // different pseudo id.
        synchronized (HashedDeviceIdUtil.class) {
            deviceId = loadPseudoDeviceIdFromSP(app);
            if (!isPseudoDeviceId(deviceId)) {
                deviceId = createPseudoDeviceId();
                savePseudoDeviceIdToSP(app, deviceId);
            }
        }

        return deviceId;
    }

    static boolean isPseudoDeviceId(String deviceId) {
        return !TextUtils.isEmpty(deviceId) && deviceId.startsWith(PSEUDO_DEVICE_ID_PREFIX);
    }

    static String createPseudoDeviceId() {
        // Yields the prefix followed by the 36-character UUID string.
        return String.format("%s%s", PSEUDO_DEVICE_ID_PREFIX, UUID.randomUUID().toString());
    }


    /**
     * Load pseudo device Id from shared preference.
     *
     * @see HashedDeviceIdUtil#getHashedDeviceId
     */
    public static String loadPseudoDeviceIdFromSP(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_DEVICE_ID, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_HASHED_DEVICE_ID, null);
    }

    /**
     * Save pseudo device Id to shared preference.
     *
     * @see HashedDeviceIdUtil#getHashedDeviceId
     */
    static void savePseudoDeviceIdToSP(Context context, String hashedDeviceId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_DEVICE_ID, Context.MODE_PRIVATE);
        // commit writes synchronously, so the id is stored before the caller's lock is released.
        sp.edit().putString(SP_KEY_HASHED_DEVICE_ID, hashedDeviceId).commit();
    }
}
