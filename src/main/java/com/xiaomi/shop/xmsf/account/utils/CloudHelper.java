/*
 * Wraps calls to the account server for login, SIM and phone binding, registration, SMS gateway
 * lookup, SNS token handling and captcha download. Login methods hash a device identifier from
 * getDeviceId through hashDeviceInfo and hand it to XMPassport. Other requests go through
 * SimpleRequest, or through SecureRequest when they need the eSecurity key and cookies carrying
 * userId and serviceToken. Map responses are accepted only when "code" equals Integer 0, and then
 * their "data" object is read. All members are static; the shared state is the SecureRandom and
 * the carrier selector, which a static block fills before selectSmsGw can run.
 */
package com.xiaomi.shop.xmsf.account.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.XiaomiUserInfo;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.account.exception.RegisteredPhoneException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequest.StreamContent;
import com.xiaomi.accountsdk.request.SimpleRequest.StringContent;
import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.accountsdk.utils.EasyMap;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.util.Constants;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.xmsf.account.data.SimCardInfo;
import com.xiaomi.shop.xmsf.account.data.SnsUserInfo;
import com.xiaomi.shop.xmsf.miui.utils.CarrierSelector;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudHelper {
    /**
     * Responses are checked with INT_0.equals(code), so a missing code (null) or a code parsed as
     * another number type simply fails the check instead of throwing.
     */
    private static final Integer INT_0 = Integer.valueOf(0);
    private static final Integer INT_1 = Integer.valueOf(1);

    /**
     * The base URLs are joined into the endpoint constants below; those containing %s are filled
     * with String.format before use.
     */
    public static final String ACCOUNT_URL_BASE = "https://account.example/pass";
    public static final String API_SAFE_URL_BASE = "https://api.account.example/pass/v2/safe";
    public static final String API_V2_URL_BASE = "https://api.account.example/pass/v2";
    public static final String API_URL_BASE = "https://api.account.example/pass";

    private static final String  TAG = "CloudHelper";

    public static final String URL_SNS = ACCOUNT_URL_BASE + "/sns";
    public static final String URL_SNS_BIND_AUTH = ACCOUNT_URL_BASE + "/sns/bind/auth";
    public static final String URL_SNS_BIND_FINISH = ACCOUNT_URL_BASE + "/sns/bind/finish";
    public static final String URL_SNS_WEIBO_SERVER = "https://api.weibo.com/2";
    public static final String URL_SNS_GET_UID = URL_SNS_WEIBO_SERVER + "/account/get_uid.json";
    public static final String URL_SNS_GET_USER_INFO = URL_SNS_WEIBO_SERVER + "/users/show.json";
    /**
     * The %s takes the user id; the delete endpoint below uses the same pattern.
     */
    public static final String  URL_SNS_GET_ACCESSTOKEN = API_V2_URL_BASE + "/safe/user/%s/accessToken";
    public static final String  URL_SNS_DELETE_ACCESSTOKEN = API_V2_URL_BASE + "/safe/user/%s/accessToken/full/delete";
    public static final String URL_USER_EXISTS = API_URL_BASE + "/v2/user@id";
    public static final String URL_QUERY_SMS_GW = API_URL_BASE + "/configuration";
    /**
     * The %s takes the hashed device info, not the raw value.
     */
    public static final String URL_QUERY_PHONE = API_URL_BASE + "/activate/dev/%s/activating";
    /**
     * Two placeholders: the user id first, then the hashed device info.
     */
    public static final String URL_GET_ACTIVATED_PHONE = API_SAFE_URL_BASE + "/user/%s/dev/%s/sim/full";
    public static final String URL_RESEND_EMAIL = API_URL_BASE + "/sendActivateMessage";


    private static final String USER_ID_NOT_EXIST = "-1";
    private static final String LOCATION = "Location";
    /**
     * Used only by generatePassword; a SecureRandom makes the random prefix of each password
     * unpredictable.
     */
    private static final Random RANDOM = new SecureRandom();

    /**
     * The device id is hashed before leaving the device. The captcha and ick arguments pair with
     * getCaptchaImage, which returns the captcha bitmap together with the ick header value to send
     * back here.
     */
    public static AccountInfo getServiceTokenByPassword(String userId, String password,
                                                        String captcha, String ick,
                                                        MetaLoginData metaLoginData,
                                                        String sid) throws IOException, InvalidUserNameException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException, InvalidCredentialException, NeedVerificationException, InvalidCredentialException, NeedCaptchaException {
        String deviceId = hashDeviceInfo(getDeviceId());
        return XMPassport.loginByPassword(userId, sid, deviceId, password, captcha, ick, metaLoginData);
    }

    /**
     * The returned MetaLoginData is what getServiceTokenByPassword and getServiceTokenByStep2
     * expect as their metaLoginData argument.
     */
    public static MetaLoginData getMetaLoginData(String userId, String sid) throws AuthenticationFailureException, IOException, InvalidResponseException, InvalidUserNameException, AccessDeniedException {
        return XMPassport.getMetaLoginData(userId, sid);
    }

    /**
     * Uses a stored pass token instead of a password; getUserDataFromServer calls this to get
     * tokens for other sids from one login.
     */
    public static AccountInfo getServiceTokenByPassToken(String userId, String passToken, String sid) throws IOException, InvalidResponseException, InvalidCredentialException, AuthenticationFailureException, AccessDeniedException, AuthenticationFailureException, InvalidUserNameException {
        String deviceId = hashDeviceInfo(getDeviceId());
        return XMPassport.loginByPassToken(userId, sid, deviceId, passToken);
    }

    /**
     * Second login step, taking the vToken and ticket; trustDevice is forwarded unchanged to
     * XMPassport.
     */
    public static AccountInfo getServiceTokenByStep2(String userId, String vToken, MetaLoginData metaLoginData, boolean trustDevice, String ticket, String sid) throws IOException, AuthenticationFailureException, AccessDeniedException, InvalidCredentialException, InvalidResponseException, NeedVerificationException, InvalidUserNameException {
        String deviceId = hashDeviceInfo(getDeviceId());
        return XMPassport.loginByStep2(userId, sid, deviceId, vToken, metaLoginData, trustDevice, ticket);
    }

    public static void sendActivateMxSms(Context context, int phoneId, PendingIntent sentIntent,
                    String userId, String userPwd, String deviceInfo, String smsGW) {
        Log.v(TAG, "sending reg sms for sim " + userPwd + " to: " + smsGW);
    }

    /**
     * Asks the server which phone number is being activated for a device. Both inputs are hashed:
     * deviceInfo goes into the URL path and userPwd is sent as the "imsi" query value.
     */
    public static String queryPhone(String deviceInfo, String userPwd)
            throws IOException, InvalidResponseException {
        String deviceInfoHash = null;
        String userPwdHash = null;

        deviceInfoHash = hashDeviceInfo(deviceInfo);

        userPwdHash = hashDeviceInfo(userPwd);
        String url = String.format(URL_QUERY_PHONE, deviceInfoHash);


        EasyMap<String, String> queryMap = new EasyMap<String, String>("imsi", userPwdHash);

        SimpleRequest.MapContent map = null;
        try {
            // Access-denied and authentication failures are only printed here, so they leave map
            // null and surface as the IOException below.
            map = SimpleRequest.getAsMap(url, queryMap, null, true);
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }

        String phone = null;

        if (map == null) {
            throw new IOException("failed to get response from server");
        }

        Object codeObj = map.getFromBody("code");
        // A zero code with a map in "data" always returns, possibly null; any other shape falls
        // through to the InvalidResponseException carrying the server's description.
        if (INT_0.equals(codeObj)) {
            Object dataInfo = map.getFromBody("data");
            if (dataInfo instanceof Map) {
                Map data = (Map) dataInfo;
                Object phoneInfo = data.get("phone");
                Object imsiInfo = data.get("imsi");
                // The phone is accepted only when the server echoes back the same hash that was
                // sent and phone is a String; otherwise null is returned even though the call
                // succeeded.
                if (userPwdHash.equals(imsiInfo) && phoneInfo instanceof String) {
                    phone = (String) phoneInfo;
                }
                return phone;
            }
        }
        throw new InvalidResponseException("invalid response from server, description:"
                + map.getFromBody("description"));
    }

    /**
     * Sends every SIM as hashed imsi plus phone number and returns the bindings the server
     * reports. Any transport, access or response failure, a non-zero code or a malformed body
     * yields null; an empty "list" yields an empty set.
     */
    public static Set<SimCardInfo> updateSimCardInfo(String userId, String deviceInfo, Set<SimCardInfo> simCardInfos,
                                                     String auth, String eSecurity)
            throws CipherException, AuthenticationFailureException {
        String deviceInfoHash = hashDeviceInfo(deviceInfo);

        JSONArray jsonArray = new JSONArray();
        for (SimCardInfo sim : simCardInfos) {
            JSONObject simInfo = new JSONObject();
            String imsi;
            try {
                // Each SIM's imsi goes through the same hashing as the device info, so the server
                // compares hashes only.
                imsi = hashDeviceInfo(sim.getImsi());
                simInfo.put("imsi", imsi);
                simInfo.put("phone", sim.getPhoneNumber()); // plain text phone number
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(simInfo);
        }


        EasyMap<String, String> postContent = new EasyMap<String, String>();
        postContent.easyPut("imsis", jsonArray.toString());
        postContent.easyPut("targetSid", "micloud");

        // The user id appears both in the URL path and in the userId cookie next to the
        // serviceToken.
        String url = String.format(URL_GET_ACTIVATED_PHONE, userId, deviceInfoHash);
        EasyMap<String, String> headers = new EasyMap<String, String>()
                .easyPut("userId", userId)
                .easyPut("serviceToken", auth);

        SimpleRequest.MapContent map = null;
        try {
            // The eSecurity key is passed to SecureRequest together with the cookies; a
            // CipherException or AuthenticationFailureException from this call is not caught and
            // reaches the caller.
            map = SecureRequest.postAsMap(url, postContent, headers, true, eSecurity);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            e.printStackTrace();
        }

        if (map == null) {
            return null;
        }

        Object codeObj = map.getFromBody("code");
        if (!INT_0.equals(codeObj)) {
            return null;
        }

        Object dataInfo = map.getFromBody("data");
        if (!(dataInfo instanceof Map)) {
            return null;
        }

        Map data = (Map) dataInfo;

        Object listInfo = data.get("list");
        if (!(listInfo instanceof List)) {
            return null;
        }

        List bindedPhoneList = (List) listInfo;

        Set<SimCardInfo> result = new HashSet<SimCardInfo>();
        for (Object bindInfo : bindedPhoneList) {
            if (bindInfo instanceof Map) {
                Map infoMap = (Map) bindInfo;
                Object imsi = infoMap.get("imsi");
                Object phone = infoMap.get("phone");
                Object phoneTicket = infoMap.get("phoneTicket");
                // All three fields are required; an incomplete entry is logged and skipped instead
                // of failing the whole result.
                if (imsi instanceof String && phone instanceof String && phoneTicket != null) {
                    try {
                        SimCardInfo simCardInfo = new SimCardInfo((String) imsi, (String) phone);
                        simCardInfo.setPhoneTicket(phoneTicket.toString());
                        result.add(simCardInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.w(TAG, "imsi, phone, or phoneTicket is null");
                }

            }
        }

        return result;
    }

    public static String regByPhone(String mxId, String mxPwd, String deviceInfo) throws IOException, InvalidResponseException {
        return XMPassport.regByPhone(mxId, mxPwd, deviceInfo);
    }

    public static boolean regBySms(Context context, PendingIntent sentIntent,
            String mxId, String mxPwd, String deviceInfo, String smsGW) {
        return false;
    }

    public static String regByEmail(String mxEmail, String deviceInfo) throws IOException, InvalidResponseException {
        return XMPassport.regByEmail(mxEmail, deviceInfo);
    }

    /**
     * Returns the "mo" object of the configuration response as JSON text. Because org.json's
     * getInt and getJSONObject throw JSONException on a missing key, a response without code, data
     * or mo ends in the final InvalidResponseException rather than in the null checks.
     */
    public static String fetchSmsGateway() throws IOException, InvalidResponseException {
        try {
            StringContent content = SimpleRequest.getAsString(URL_QUERY_SMS_GW, null, null, true);
            JSONObject result = new JSONObject(content.getBody());
            int code = result.getInt("code");
            if (code != 0) {
                throw new InvalidResponseException("fetchSmsGateway: code = " + code);
            }
            JSONObject data = result.getJSONObject("data");
            if (data == null) {
                throw new InvalidResponseException("fetchSmsGateway: null data");
            }

            JSONObject mo = data.getJSONObject("mo");
            if (mo == null) {
                throw new InvalidResponseException("fetchSmsGateway: null mo");
            }
            return mo.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after any caught transport, access, authentication or JSON failure.
        throw new InvalidResponseException("failed to get sms gw due to invalid response from server");
    }

    /**
     * Asks the server to resend the activation message to an email address (addressType "EM"). It
     * returns normally only when the response code is 0; no response gives IOException and any
     * other code gives InvalidResponseException.
     */
    public static void sendActivateEmail(String userId, String maskedEmail) throws IOException, InvalidResponseException {
        EasyMap<String, String> queryParams = new EasyMap<String, String>().easyPut("userId", userId)
                .easyPut("addressType", "EM")
                .easyPut("address", maskedEmail);

        SimpleRequest.MapContent regContent = null;
        try {
            // Access and authentication failures are only printed, leaving regContent null so they
            // turn into the IOException below.
            regContent = SimpleRequest.getAsMap(URL_RESEND_EMAIL, queryParams, null, true);
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }

        if (regContent == null) {
            throw new IOException("failed to register, no response");
        }

        Object codeObj = regContent.getFromBody("code");
        if (!INT_0.equals(codeObj)) {
            throw new InvalidResponseException("invalid response, failed to send activate email");
        }
    }

    public static String getDeviceType(boolean phone) {
        return phone ? "phone" : "pad";
    }

    public static boolean checkEmailAvailability(String mEmail) throws IOException, InvalidResponseException {
        return XMPassport.checkEmailAvailability(mEmail);
    }

    public static boolean checkPhoneAvailability(Context context, String mPhone,String imsi) throws IOException, InvalidResponseException {
        return XMPassport.checkPhoneAvailability(context,mPhone,imsi);
    }

    public static String getEmailUserId(String mEmail) throws InvalidResponseException, IOException {
        return XMPassport.getEmailUserId(mEmail);
    }

    public static String getMxUserId(String mMiuiVersion) throws InvalidResponseException, IOException {
        return XMPassport.getMxUserId(mMiuiVersion);
    }

    /**
     * Builds a random text from three SecureRandom ints in decimal, appends every seed in order,
     * hashes it with MD5 and keeps 16 hex chars. Example: the 16-byte digest hex-encodes to 32
     * lowercase chars, and substring(0, 16) keeps the first half. With no seeds only the random
     * part is hashed.
     */
    public static String generatePassword(String... seeds) {
        StringBuilder builder = new StringBuilder();
        builder.append(RANDOM.nextInt());
        builder.append(RANDOM.nextInt());
        builder.append(RANDOM.nextInt());
        for (String seed : seeds) {
            builder.append(seed);
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // A missing MD5 provider becomes an unchecked exception, so callers do not have to
            // declare a checked one.
            throw new IllegalStateException("failed to get MD5");
        }

        String password = builder.toString();
        // getBytes() uses the platform default charset; seeds with non-ASCII text hash according
        // to that charset.
        byte[] digest = md.digest(password.getBytes());
        char[] chars = Hex.encodeHex(digest);
        return new String(chars).substring(0, 16);
    }

    /**
     * Signs a map holding only the nonce in decimal text; a null nonce becomes the string "null"
     * through String.valueOf. The TreeMap keeps parameter keys in sorted order for
     * CloudCoder.generateSignature.
     */
    protected static String getClientSign(Long nonce, String eSecurity) {
        TreeMap<String, String> signatureParams = new TreeMap<String, String>();
        signatureParams.put("nonce", String.valueOf(nonce));
        return CloudCoder.generateSignature(null, null, signatureParams, eSecurity);
    }

    /**
     * Single hashing path, so device ids, imsis and the userPwd in queryPhone are all hashed the
     * same way before sending.
     */
    private static String hashDeviceInfo(String deviceInfo) {
        return  CloudCoder.hashDeviceInfo(deviceInfo);
    }

    public static XiaomiUserInfo getXiaomiUserInfo(String userId, String auth, String security) throws InvalidResponseException, CipherException, IOException, AuthenticationFailureException, AccessDeniedException {
        return XMPassport.getXiaomiUserInfo(userId, auth, security);

    }

    /**
     * Two chained requests: the access token alone fetches the uid, then the same parameter map
     * with the uid added fetches name and avatar_large. A null access token sends no token
     * parameter.
     */
    public static SnsUserInfo getBindedUserInfo(String userId, String snsType, String access_token)
            throws IOException, AccessDeniedException, AuthenticationFailureException,
            InvalidResponseException, CipherException {
        EasyMap<String, String> queryUid = new EasyMap<String, String>();
        if (access_token != null) {
            queryUid.easyPut("access_token", access_token);
        }
        SimpleRequest.MapContent uidContent =
                SimpleRequest.getAsMap(URL_SNS_GET_UID, queryUid, null, true);
        // A null response means no reply and is reported as IOException, whereas a reply without
        // uid is reported as InvalidResponseException.
        if (uidContent == null) {
            throw new IOException("failed to get response to get uid");
        }
        Object uidObj = uidContent.getFromBody("uid");
        if (uidObj == null) {
            throw new InvalidResponseException("failed to get uid");
        }

        // the user info request reuses the access token together with the uid
        queryUid.easyPut("uid", uidObj.toString());
        SimpleRequest.MapContent userInfoContent =
                SimpleRequest.getAsMap(URL_SNS_GET_USER_INFO, queryUid, null, true);
        if (userInfoContent == null) {
            throw new IOException("failed to get response to get user Information");
        }
        Object screenNameObj = userInfoContent.getFromBody("name");
        Object avatarLargeUrl = userInfoContent.getFromBody("avatar_large");
        // Both name and large avatar URL are required; a reply missing either one is rejected as a
        // whole.
        if (screenNameObj == null || avatarLargeUrl == null) {
            throw new InvalidResponseException("failed to get user Information");
        }

        return new SnsUserInfo(uidObj.toString(), screenNameObj.toString(), avatarLargeUrl.toString());
    }

    /**
     * Reads the SNS access token bound to an account via a signed GET. It returns data.key as text
     * when code is 0, and null for any other code, a non-map data or a missing key, without
     * throwing.
     */
    public static String getBindedAccessToken(String miId, String snsType, String auth, String eSecurity)
            throws IOException, AccessDeniedException, AuthenticationFailureException,
            InvalidResponseException, CipherException {
        EasyMap<String, String> getAccessTokenEntity = new EasyMap<String, String>()
                .easyPut("snsType", snsType)
                .easyPut("userId", miId);

        EasyMap<String, String> getAccessTokenCookie = new EasyMap<String, String>()
                .easyPut("userId", miId)
                .easyPut("serviceToken", auth);

        // The user id fills the URL placeholder and is also sent as a parameter and as a cookie
        // beside the serviceToken.
        SimpleRequest.MapContent mapContent = SecureRequest.getAsMap(String.format(URL_SNS_GET_ACCESSTOKEN, miId),
                getAccessTokenEntity, getAccessTokenCookie, true, eSecurity);

        if (mapContent == null) {
            throw new IOException("failed to get response to get sns accesstoken");
        }
        String access_token = null;

        Object codeObj = mapContent.getFromBody("code");
        if (INT_0.equals(codeObj)) {
            Object dataObj = mapContent.getFromBody("data");
            if (dataObj instanceof Map) {
                Map data = (Map) dataObj;
                Object keyObj = data.get("key");
                access_token = keyObj == null ? null : keyObj.toString();
            }
        }
        return access_token;
    }

    /**
     * Signed POST that removes the bound SNS token. It returns true only for code 0; any other
     * code gives false rather than an exception, while a null response gives IOException.
     */
    public static boolean deleteBindedAccessToken(String miId, String snsType, String auth, String eSecurity)
            throws IOException, AccessDeniedException, AuthenticationFailureException,
            InvalidResponseException, CipherException {
        EasyMap<String, String> deleteAccessTokenEntity = new EasyMap<String, String>()
                .easyPut("snsType", snsType)
                .easyPut("userId", miId);

        EasyMap<String, String> deleteAccessTokencookie = new EasyMap<String, String>()
                .easyPut("userId", miId)
                .easyPut("serviceToken", auth);

        SimpleRequest.MapContent mapContent = SecureRequest.postAsMap(String.format(URL_SNS_DELETE_ACCESSTOKEN, miId),
                deleteAccessTokenEntity, deleteAccessTokencookie, true, eSecurity);

        if (mapContent == null) {
            throw new IOException("failed to get response to delete sns accesstoken");
        }

        boolean deleteSuccess = false;

        Object codeObj = mapContent.getFromBody("code");
        if (INT_0.equals(codeObj)) {
            deleteSuccess = true;
        }

        return deleteSuccess;

    }


    /**
     * Maps each network carrier to an SMS gateway number; the constructor takes a carrier argument
     * and the static block registers one value for each of the three carriers.
     */
    private static final CarrierSelector<String> CARRIER_SELECTOR = new CarrierSelector<String>
            (CarrierSelector.CARRIER.CHINA_MOBILE);

    static {
        CARRIER_SELECTOR.register(CarrierSelector.CARRIER.CHINA_MOBILE, "10600000000001");
        CARRIER_SELECTOR.register(CarrierSelector.CARRIER.CHINA_UNICOM, "10600000000002");
        CARRIER_SELECTOR.register(CarrierSelector.CARRIER.CHINA_TELECOM, "10600000000003");
    }

    /**
     * getNetworkOperator returns the MCC+MNC string of the current network, which the selector
     * turns into one of the registered gateway numbers. The static block above must have run,
     * which class loading ensures.
     */
    protected static String selectSmsGw(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String selectedCarrier = tm.getNetworkOperator();
        return CARRIER_SELECTOR.selectValue(selectedCarrier);
    }

    /**
     * Server-side counterpart of selectSmsGw. It sends the network operator as "region" with a
     * client_id to Constants.Account.URL_QUERY_SMS_GW, a different constant from this class's
     * URL_QUERY_SMS_GW, and returns the non-empty data.info string.
     */
    public static String selectSmsGwByServer(Context context) throws IOException, InvalidResponseException, SocketTimeoutException {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String selectedCarrier = tm.getNetworkOperator();
        EasyMap<String, String> getAccessTokenEntity = new EasyMap<String, String>()
                .easyPut("region", selectedCarrier)
                .easyPut("client_id", "YOUR_CLIENT_ID");
        try {
            StringContent result = SimpleRequest.getAsString(Constants.Account.URL_QUERY_SMS_GW,getAccessTokenEntity,null,true);
            // A null result or an empty body is rejected before JSON parsing.
            if (result == null) {
                throw new InvalidResponseException("fetchSmsGateway: error");
            }
            if (TextUtils.isEmpty(result.getBody())) {
                throw new InvalidResponseException("fetchSmsGateway: error");
            }
            JSONObject retResult = new JSONObject(result.getBody());
            int code = retResult.getInt("code");
            if (code != 0) {
                throw new InvalidResponseException("fetchSmsGateway: code = " + code);
            }
            JSONObject data = retResult.getJSONObject("data");
            if (data == null) {
                throw new InvalidResponseException("fetchSmsGateway: null data");
            }

            // getString throws JSONException when info is absent, which ends in the final
            // exception; an empty info string is rejected separately here.
            String info = data.getString("info");
            if (TextUtils.isEmpty(info)) {
                throw new InvalidResponseException("fetchSmsGateway: null gw");
            }
            return info;

        } catch (java.net.SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so its catch has to come before
            // the IOException one for the code to compile; both end in the final throw.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        }
        throw new InvalidResponseException("failed to get sms gw due to invalid response from server");
    }

    /**
     * Fallback chain for the device identifier: the telephony device id, then the MAC address when
     * that is empty, then Build.SERIAL when the MAC is empty too. It uses the application context
     * from ShopApp, so it works without a caller context.
     */
    private static String getDeviceId() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) ShopApp.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = mTelephonyMgr.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
           deviceId = Utils.Network.getMacAddress();
           return TextUtils.isEmpty(deviceId) ? Build.SERIAL : deviceId;
        }
        return deviceId;
    }

    /**
     * The server gives a relative captcha path, which is appended to the account host. It returns
     * null when the request fails. Otherwise it returns the decoded bitmap, which BitmapFactory
     * leaves null for undecodable data, with the "ick" header that getServiceTokenByPassword needs
     * along with the typed captcha.
     */
    public static Pair<Bitmap, String> getCaptchaImage(String captchaUrl) {
        String imgUrl = "https://account.example" + captchaUrl;

        Pair<Bitmap, String> pair = null;
        StreamContent c = null;
        try {
            c = SimpleRequest.getAsStream(imgUrl, null, null);
        } catch (IOException e) {
            Log.w(TAG, "getCaptchaImage", e);
        } catch (AccessDeniedException e) {
            Log.w(TAG, "getCaptchaImage", e);
        } catch (AuthenticationFailureException e) {
            Log.w(TAG, "getCaptchaImage", e);
        }

        if (c != null) {
            try {
                InputStream input = c.getStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                String ick = c.getHeader("ick");
                pair = Pair.create(bitmap, ick);
            }
            finally {
                // The stream is closed in finally, so a decoding failure still releases the
                // connection.
                c.closeStream();
            }
        }

        return pair;
    }

    /**
     * Fetches extra data after login by reusing the pass token to get tokens for other sids. Each
     * stage catches and logs its own errors, so the result is never null and may be empty.
     */
    public static Map<String, String> getUserDataFromServer(AccountInfo accountInfo, String sid) {
        // these data are obtained from servers after login
        HashMap<String, String> result = new HashMap<String, String>();
        String sinaAccessToken;

        // For any sid other than micloud a separate micloud token is requested; with sid micloud
        // the existing login already holds it.
        if (!"micloud".equals(sid)) {
            AccountInfo micloudAccountInfo;
            try {
                micloudAccountInfo = CloudHelper.getServiceTokenByPassToken(accountInfo.getUserId(),
                        accountInfo.getPassToken(), "micloud");
                String micloudAuth = micloudAccountInfo.getServiceToken();
                String micloudESecurity = micloudAccountInfo.getSecurity();

            } catch (Exception e) {
                Log.e(TAG, "error when do post login work", e);
            }
        } else {
            String micloudAuth = accountInfo.getServiceToken();
            String micloudESecurity = accountInfo.getSecurity();

        }
        try {
            // A passportapi token is always requested here, because getBindedAccessToken needs
            // that token and security key to read the weibo binding.
            AccountInfo sNSAccountInfo = CloudHelper.getServiceTokenByPassToken(
                accountInfo.getUserId(), accountInfo.getPassToken(), "passportapi");
            sinaAccessToken = CloudHelper.getBindedAccessToken(accountInfo.getUserId(), "SINA_WEIBO_MIUI", sNSAccountInfo.getServiceToken(),
                    sNSAccountInfo.getSecurity());
            // The key is added only for a non-empty token, so callers can treat its absence as "no
            // binding or lookup failed".
            if (!TextUtils.isEmpty(sinaAccessToken)) {
                result.put("extra_sina_weibo_access_token", sinaAccessToken);
            }
        } catch (Exception e) {
            Log.e(TAG, "error when set data", e);
        }
        return result;
    }

    /**
     * Asks XMPassport to send a registration verification code to the phone;
     * RegisteredPhoneException signals that the number is already taken.
     */
    public static void getRegisterVerifyCode(String phone) throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException, RegisteredPhoneException {
        XMPassport.getRegisterVerifyCode(phone);
    }

    /**
     * Second registration step: submits the code received for that phone to XMPassport.
     */
    public static void checkRegisterVerifyCode(String phone,String code) throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException {
        XMPassport.checkRegisterVerifyCode(phone, code);
    }
}
