package com.xiaomi.accountsdk.account;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.XiaomiUserInfo;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.account.exception.RegisteredPhoneException;
import com.xiaomi.accountsdk.account.exception.TokenExpiredException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.EasyMap;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the sign-in SDK's XMPassport: logins (password, pass token, second step),
 * registration by phone (with an SMS code) or e-mail, and account look-ups, as calls to the
 * sign-in service (here the stub server's AccountApi). Its replies are the envelope
 * {"code":0,"result":"ok","description":"","data":...}; a refusal's code says why (the CODE_ values,
 * the same in AccountApi). A login's data holds userId, passToken, serviceToken, security and
 * location (the STS URL that logs the service in once), or, when a second step is needed,
 * step1Token, sign, qs and callback.
 */
public class XMPassport {
    private static final String URL_ACCOUNT = "https://account.example/pass";
    private static final String URL_API = "https://api.account.example/pass";

    private static final int CODE_INVALID_USER = 70002;
    private static final int CODE_PHONE_REGISTERED = 70008;
    private static final int CODE_WRONG_VCODE = 70014;
    private static final int CODE_INVALID_CREDENTIAL = 70016;
    /** The service wants a captcha; the description is the captcha image's path. */
    private static final int CODE_NEED_CAPTCHA = 87001;
    /** The service wants its notice page seen first; the description is the page's URL. */
    private static final int CODE_NEED_NOTIFICATION = 81003;
    private static final int CODE_BAD_REQUEST = 400;
    /** The user id the look-up answers for a name no account has. */
    private static final String NO_USER = "-1";

    public static MetaLoginData getMetaLoginData(String userId, String sid)
            throws IOException, InvalidResponseException, InvalidUserNameException,
            AccessDeniedException, AuthenticationFailureException {
        Map data = data(SimpleRequest.getAsMap(URL_ACCOUNT + "/serviceLogin",
                new EasyMap<String, String>("sid", sid), null, true));
        return new MetaLoginData(string(data, "sign"), string(data, "qs"), string(data, "callback"));
    }

    public static AccountInfo loginByPassword(String user, String sid, String deviceId,
            String password, String captCode, String ick, MetaLoginData meta)
            throws IOException, InvalidResponseException, InvalidUserNameException,
            InvalidCredentialException, NeedVerificationException, NeedCaptchaException,
            AccessDeniedException, AuthenticationFailureException {
        try {
            return loginByPasswordOrNotice(user, sid, deviceId, password, captCode, ick, meta);
        } catch (NeedNotificationException e) {
            throw new InvalidResponseException("the service asks for its notice page first");
        }
    }

    /** A password login for callers that can show the service's notice page when it asks for it. */
    public static AccountInfo loginByPasswordOrNotice(String user, String sid, String deviceId,
            String password, String captCode, String ick, MetaLoginData meta)
            throws IOException, InvalidResponseException, InvalidUserNameException,
            InvalidCredentialException, NeedVerificationException, NeedCaptchaException,
            NeedNotificationException, AccessDeniedException, AuthenticationFailureException {
        EasyMap<String, String> params = new EasyMap<String, String>("user", user)
                .easyPut("password", password).easyPut("sid", sid).easyPut("deviceId", deviceId)
                .easyPut("captCode", captCode).easyPut("ick", ick).easyPut("_sign", meta.sign)
                .easyPut("qs", meta.qs).easyPut("callback", meta.callback);
        SimpleRequest.MapContent content = SimpleRequest.postAsMap(URL_ACCOUNT + "/serviceLoginAuth2",
                params, null, true);
        if (code(content) == CODE_NEED_CAPTCHA) {
            throw new NeedCaptchaException(String.valueOf(content.getFromBody("description")));
        }
        if (code(content) == CODE_NEED_NOTIFICATION) {
            throw new NeedNotificationException(String.valueOf(content.getFromBody("description")));
        }
        Map data = loginData(content);
        if (data.get("step1Token") != null) {
            throw new NeedVerificationException(new MetaLoginData(string(data, "sign"),
                    string(data, "qs"), string(data, "callback")), string(data, "step1Token"));
        }
        return accountInfo(data);
    }

    public static AccountInfo loginByPassToken(String userId, String sid, String deviceId,
            String passToken) throws IOException, InvalidResponseException,
            InvalidUserNameException, InvalidCredentialException, AccessDeniedException,
            AuthenticationFailureException {
        EasyMap<String, String> params = new EasyMap<String, String>("sid", sid)
                .easyPut("deviceId", deviceId);
        EasyMap<String, String> cookies = new EasyMap<String, String>("userId", userId)
                .easyPut("passToken", passToken);
        return accountInfo(loginData(SimpleRequest.getAsMap(URL_ACCOUNT + "/tokenLogin",
                params, cookies, true)));
    }

    /** Opens the service's notice page; once seen, it answers the user id and a pass token. */
    public static AccountInfo loginByNotice(String notificationUrl) throws IOException,
            InvalidResponseException, InvalidUserNameException, InvalidCredentialException,
            AccessDeniedException, AuthenticationFailureException {
        return accountInfo(loginData(SimpleRequest.getAsMap(notificationUrl, null, null, true)));
    }

    /** The second step: the verification code for the step-1 token; trustDevice skips it later. */
    public static AccountInfo loginByStep2(String user, String sid, String deviceId, String vcode,
            MetaLoginData meta, boolean trustDevice, String step1Token)
            throws IOException, InvalidResponseException, InvalidUserNameException,
            InvalidCredentialException, NeedVerificationException, AccessDeniedException,
            AuthenticationFailureException {
        EasyMap<String, String> params = new EasyMap<String, String>("user", user)
                .easyPut("code", vcode).easyPut("trust", String.valueOf(trustDevice))
                .easyPut("step1Token", step1Token).easyPut("sid", sid).easyPut("deviceId", deviceId)
                .easyPut("_sign", meta.sign).easyPut("qs", meta.qs).easyPut("callback", meta.callback);
        SimpleRequest.MapContent content = SimpleRequest.postAsMap(URL_ACCOUNT + "/loginStep2",
                params, null, true);
        if (code(content) == CODE_WRONG_VCODE) {
            throw new NeedVerificationException(meta, null);
        }
        return accountInfo(loginData(content));
    }

    /** Asks for an SMS code to register the phone with. */
    public static void getRegisterVerifyCode(String phone) throws IOException,
            InvalidResponseException, RegisteredPhoneException, AccessDeniedException,
            AuthenticationFailureException {
        SimpleRequest.MapContent content = SimpleRequest.postAsMap(URL_API + "/sendPhoneRegTicket",
                new EasyMap<String, String>("phone", phone), null, true);
        if (code(content) == CODE_PHONE_REGISTERED) {
            throw new RegisteredPhoneException(String.valueOf(content.getFromBody("description")));
        }
        data(content);
    }

    public static void checkRegisterVerifyCode(String phone, String vcode) throws IOException,
            InvalidResponseException, AccessDeniedException, AuthenticationFailureException {
        data(SimpleRequest.postAsMap(URL_API + "/verifyPhoneRegTicket",
                new EasyMap<String, String>("phone", phone).easyPut("ticket", vcode), null, true));
    }

    /** Registers the phone with the password and the SMS code sent to it; answers the user id. */
    public static String regByPhone(String phone, String password, String vcode)
            throws IOException, InvalidResponseException {
        return string(data(send(true, URL_API + "/regByPhone", new EasyMap<String, String>("phone", phone)
                .easyPut("password", password).easyPut("ticket", vcode))), "userId");
    }

    /**
     * Registers the phone with the password and the ticket that proved it (the SMS code); a wrong or
     * used ticket is a TokenExpiredException. Answers the user id.
     */
    public static String regByPhoneWithToken(String phone, String password, String ticketToken,
            String region) throws IOException, InvalidResponseException, InvalidParameterException,
            TokenExpiredException, AccessDeniedException, AuthenticationFailureException {
        SimpleRequest.MapContent content = SimpleRequest.postAsMap(URL_API + "/regByPhone",
                new EasyMap<String, String>("phone", phone).easyPut("password", password)
                        .easyPut("ticket", ticketToken).easyPut("region", region), null, true);
        if (code(content) == CODE_WRONG_VCODE) {
            throw new TokenExpiredException(String.valueOf(content.getFromBody("description")));
        }
        if (code(content) == CODE_BAD_REQUEST) {
            throw new InvalidParameterException(String.valueOf(content.getFromBody("description")));
        }
        return string(data(content), "userId");
    }

    /** Registers the e-mail address with the password; answers the new user id. */
    public static String regByEmail(String email, String password)
            throws IOException, InvalidResponseException {
        return string(data(send(true, URL_API + "/regByEmail", new EasyMap<String, String>("email", email)
                .easyPut("password", password))), "userId");
    }

    public static boolean checkEmailAvailability(String email)
            throws IOException, InvalidResponseException {
        return NO_USER.equals(getEmailUserId(email));
    }

    /** Whether no account has the phone yet (the SIM's IMSI plays no part here). */
    public static boolean checkPhoneAvailability(Context context, String phone, String imsi)
            throws IOException, InvalidResponseException {
        return NO_USER.equals(userIdOf(phone));
    }

    /** The id of the account with this e-mail address, or "-1". */
    public static String getEmailUserId(String email) throws IOException, InvalidResponseException {
        return userIdOf(email);
    }

    /** The user id the service gives the next account registered from this client version. */
    public static String getMxUserId(String clientVersion)
            throws IOException, InvalidResponseException {
        return string(data(send(false, URL_API + "/v2/newUserId",
                new EasyMap<String, String>("version", clientVersion))), "userId");
    }

    public static XiaomiUserInfo getXiaomiUserInfo(String userId, String serviceToken, String security)
            throws IOException, InvalidResponseException, CipherException, AccessDeniedException,
            AuthenticationFailureException {
        Map data = data(SecureRequest.getAsMap(URL_API + "/v2/safe/user/profile",
                new EasyMap<String, String>("userId", userId),
                new EasyMap<String, String>("userId", userId).easyPut("serviceToken", serviceToken),
                true, security));
        return new XiaomiUserInfo(string(data, "userId"), string(data, "userName"));
    }

    private static String userIdOf(String user) throws IOException, InvalidResponseException {
        return string(data(send(false, URL_API + "/v2/user@id",
                new EasyMap<String, String>("user", user))), "userId");
    }

    /** A request for callers that take no access errors: those count as I/O failures. */
    private static SimpleRequest.MapContent send(boolean post, String url, Map<String, String> params)
            throws IOException {
        try {
            return post ? SimpleRequest.postAsMap(url, params, null, true)
                    : SimpleRequest.getAsMap(url, params, null, true);
        } catch (AccessDeniedException e) {
            throw new IOException(e);
        } catch (AuthenticationFailureException e) {
            throw new IOException(e);
        }
    }

    /** A login reply's data; an unknown user or a wrong credential is thrown as such. */
    private static Map loginData(SimpleRequest.MapContent content) throws InvalidResponseException,
            InvalidUserNameException, InvalidCredentialException {
        String description = String.valueOf(content.getFromBody("description"));
        if (code(content) == CODE_INVALID_USER) {
            throw new InvalidUserNameException(description);
        }
        if (code(content) == CODE_INVALID_CREDENTIAL) {
            throw new InvalidCredentialException(description, null);
        }
        return data(content);
    }

    /** The reply's data; a failure code or a reply without data is an InvalidResponseException. */
    private static Map data(SimpleRequest.MapContent content) throws InvalidResponseException {
        Object data = content.getFromBody("data");
        if (code(content) != 0 || !(data instanceof Map)) {
            throw new InvalidResponseException("code " + content.getFromBody("code") + ": "
                    + content.getFromBody("description"));
        }
        return (Map) data;
    }

    private static int code(SimpleRequest.MapContent content) {
        Object code = content.getFromBody("code");
        return code instanceof Integer ? (Integer) code : -1;
    }

    private static AccountInfo accountInfo(Map data) {
        return new AccountInfo(string(data, "userId"), string(data, "passToken"),
                string(data, "psecurity"), string(data, "serviceToken"), string(data, "security"),
                string(data, "location"));
    }

    private static String string(Map data, String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }
}
