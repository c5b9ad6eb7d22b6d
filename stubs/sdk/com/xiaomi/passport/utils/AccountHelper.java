package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.account.exception.TokenExpiredException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.exception.IllegalDeviceException;

import java.io.IOException;

/**
 * Stand-in for the sign-in SDK's AccountHelper: the device's account and the logins of its screens,
 * made with XMPassport from this device (HashedDeviceIdUtil's id). A login's answer carries both
 * the service token and the STS URL, so the getStsUrl and getServiceToken calls are the same
 * logins; the caller reads the part it wants.
 */
public class AccountHelper {
    private static final String TAG = "AccountHelper";
    private static final String ACCOUNT_TYPE = "com.xiaomi";
    private static final String URL_ACCOUNT = "https://account.example";

    /** The device's account, or null when it has none. */
    public static Account getXiaomiAccount(Context context) {
        Account[] accounts = MiAccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * With needProcessNotification the service's demand for its notice page is a
     * NeedNotificationException; without it, a failed login (InvalidResponseException).
     */
    public static AccountInfo getServiceTokenByPassword(String userId, String password, String captCode,
            String captIck, String serviceId, boolean needProcessNotification) throws IOException,
            InvalidResponseException, NeedVerificationException, AuthenticationFailureException,
            IllegalDeviceException, NeedCaptchaException, InvalidCredentialException, AccessDeniedException,
            InvalidUserNameException, NeedNotificationException {
        MetaLoginData meta = XMPassport.getMetaLoginData(userId, serviceId);
        String deviceId = HashedDeviceIdUtil.getHashedDeviceId();
        if (needProcessNotification) {
            return XMPassport.loginByPasswordOrNotice(userId, serviceId, deviceId, password, captCode, captIck, meta);
        }
        return XMPassport.loginByPassword(userId, serviceId, deviceId, password, captCode, captIck, meta);
    }

    public static AccountInfo getServiceTokenByStep2(String userId, String vcode, MetaLoginData metaLoginData,
            boolean trust, String step1Token, String serviceId) throws InvalidResponseException, IOException,
            IllegalDeviceException, InvalidCredentialException, NeedVerificationException, AccessDeniedException,
            InvalidUserNameException, AuthenticationFailureException {
        return XMPassport.loginByStep2(userId, serviceId, HashedDeviceIdUtil.getHashedDeviceId(), vcode,
                metaLoginData, trust, step1Token);
    }

    public static AccountInfo getServiceTokenByPassToken(String userId, String passToken, String serviceId)
            throws InvalidCredentialException, IllegalDeviceException, IOException, InvalidResponseException,
            AccessDeniedException, InvalidUserNameException, AuthenticationFailureException {
        return XMPassport.loginByPassToken(userId, serviceId, HashedDeviceIdUtil.getHashedDeviceId(), passToken);
    }

    public static AccountInfo getStsUrlByPassword(String userId, String password, String serviceId,
            String captCode, String captIck) throws IOException, InvalidResponseException,
            NeedVerificationException, AuthenticationFailureException, IllegalDeviceException,
            NeedCaptchaException, InvalidCredentialException, AccessDeniedException, InvalidUserNameException,
            NeedNotificationException {
        return getServiceTokenByPassword(userId, password, captCode, captIck, serviceId, true);
    }

    public static AccountInfo getStsUrlByStep2(String userId, String vcode, MetaLoginData metaLoginData,
            boolean trust, String step1Token, String serviceId) throws InvalidResponseException, IOException,
            IllegalDeviceException, InvalidCredentialException, NeedVerificationException, AccessDeniedException,
            InvalidUserNameException, AuthenticationFailureException {
        return getServiceTokenByStep2(userId, vcode, metaLoginData, trust, step1Token, serviceId);
    }

    public static AccountInfo getStsUrlByPassToken(String userId, String passToken, String serviceId)
            throws InvalidCredentialException, IllegalDeviceException, IOException, InvalidResponseException,
            AccessDeniedException, InvalidUserNameException, AuthenticationFailureException {
        return getServiceTokenByPassToken(userId, passToken, serviceId);
    }

    /** The captcha image at the service's path with its "ick" (the key sent back with the code), or null. */
    public static Pair<Bitmap, String> getCaptchaImage(String captchaUrl) {
        try {
            SimpleRequest.StreamContent content = SimpleRequest.getAsStream(URL_ACCOUNT + captchaUrl, null, null);
            try {
                return Pair.create(BitmapFactory.decodeStream(content.getStream()), content.getHeader("ick"));
            } finally {
                content.closeStream();
            }
        } catch (Exception e) {
            Log.w(TAG, "getCaptchaImage", e);
            return null;
        }
    }

    /** Registers the phone with the password and the ticket that proved it; answers the new user id. */
    public static String regByPhoneWithToken(String phone, String password, String ticketToken, String region)
            throws IOException, InvalidResponseException, InvalidParameterException, AccessDeniedException,
            AuthenticationFailureException, TokenExpiredException {
        return XMPassport.regByPhoneWithToken(phone, password, ticketToken, region);
    }
}
