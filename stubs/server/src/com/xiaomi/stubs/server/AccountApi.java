package com.xiaomi.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The sign-in service that the sign-in SDK stand-in (XMPassport) calls, under /pass/. Its accounts
 * are data's "accounts" (userId, userName, password, serviceToken, security, and optionally
 * step2Code: the verification code a device not yet trusted must give as the login's second step;
 * notice: a notice page the user must see before the next password login goes through, whose URL
 * the refusal names and whose answer is the user id with a pass token). A login answers the
 * account's tokens (plus a pass token, made at its first login) and its STS URL: the service's
 * callback with a one-time ticket (data's "stsTickets": ticket to user id) that /sts answers with
 * the user id and service token. Registrations add accounts. The SMS codes sent for phone
 * registrations are kept in data's "smsCodes" (phone to code): that is where the text the SMS
 * would carry can be read. After three wrong passwords an account's login needs a captcha: the
 * image at /pass/getCode shows its code, and its "ick" header names it for the next try (data's
 * "captchas": ick to code). The refusal codes are XMPassport's.
 */
class AccountApi {
    static final int CODE_INVALID_USER = 70002;
    static final int CODE_REGISTERED = 70008;
    static final int CODE_WRONG_VCODE = 70014;
    static final int CODE_INVALID_CREDENTIAL = 70016;
    static final int CODE_NEED_CAPTCHA = 87001;
    static final int CODE_NEED_NOTIFICATION = 81003;
    static final int CODE_BAD_REQUEST = 400;
    static final int CAPTCHA_AFTER_FAILURES = 3;

    static void register(final ShopServer server) {
        final String secret = UUID.randomUUID().toString();
        // step-1 token of a login waiting for its second step -> the account's user id
        final Map<String, String> step1Tokens = new HashMap<String, String>();
        final SecureRandom random = new SecureRandom();

        server.route("/pass/serviceLogin", call -> meta(secret, call.param("sid")));

        server.route("/pass/serviceLoginAuth2", call -> {
            checkSign(secret, call);
            JSONObject account = find(server, call.param("user"));
            if (account.getIntValue("failedLogins") >= CAPTCHA_AFTER_FAILURES) {
                String code = server.map("captchas").getString(String.valueOf(call.param("ick")));
                server.map("captchas").remove(String.valueOf(call.param("ick")));
                if (code == null || !code.equals(call.param("captCode"))) {
                    // a new path each time, so the app loads the new picture
                    throw new ShopServer.ApiError(CODE_NEED_CAPTCHA,
                            "/pass/getCode?icodeType=login&t=" + UUID.randomUUID());
                }
            }
            if (!account.getString("password").equals(call.param("password"))) {
                account.put("failedLogins", account.getIntValue("failedLogins") + 1);
                throw new ShopServer.ApiError(CODE_INVALID_CREDENTIAL, "wrong password");
            }
            account.remove("failedLogins");
            if (account.getBooleanValue("notice")) {
                String ticket = UUID.randomUUID().toString();
                server.map("noticeTickets").put(ticket, account.getString("userId"));
                throw new ShopServer.ApiError(CODE_NEED_NOTIFICATION,
                        "https://account.example/pass/notice?ticket=" + ticket);
            }
            JSONArray trusted = account.getJSONArray("trustedDevices");
            if (account.getString("step2Code") != null
                    && (trusted == null || !trusted.contains(call.param("deviceId")))) {
                String step1Token = UUID.randomUUID().toString();
                step1Tokens.put(step1Token, account.getString("userId"));
                return meta(secret, call.param("sid")).fluentPut("step1Token", step1Token);
            }
            return login(server, account, call.param("sid"));
        });

        server.route("/pass/notice", call -> {
            String userId = (String) server.map("noticeTickets").remove(call.param("ticket"));
            JSONObject account = server.accountById(userId);
            if (account == null) {
                throw new ShopServer.ApiError(CODE_INVALID_CREDENTIAL, "notice not valid");
            }
            account.remove("notice");
            return new JSONObject().fluentPut("userId", account.getString("userId"))
                    .fluentPut("passToken", passToken(account));
        });

        server.route("/sts", call -> {
            String userId = (String) server.map("stsTickets").remove(call.param("ticket"));
            JSONObject account = server.accountById(userId);
            if (account == null) {
                throw new ShopServer.ApiError(CODE_INVALID_CREDENTIAL, "ticket not valid");
            }
            return new JSONObject().fluentPut("userId", account.getString("userId"))
                    .fluentPut("serviceToken", account.getString("serviceToken"));
        });

        server.route("/pass/getCode", call -> {
            String ick = UUID.randomUUID().toString();
            String code = String.format("%04d", random.nextInt(10000));
            server.map("captchas").put(ick, code);
            return new ShopServer.Raw("image/png", ShopServer.textPng(code)).header("ick", ick);
        });

        server.route("/pass/loginStep2", call -> {
            checkSign(secret, call);
            JSONObject account = find(server, call.param("user"));
            if (!account.getString("userId").equals(step1Tokens.get(call.param("step1Token")))) {
                throw new ShopServer.ApiError(CODE_INVALID_CREDENTIAL, "log in again");
            }
            if (!account.getString("step2Code").equals(call.param("code"))) {
                throw new ShopServer.ApiError(CODE_WRONG_VCODE, "wrong verification code");
            }
            step1Tokens.remove(call.param("step1Token"));
            if ("true".equals(call.param("trust"))) {
                if (account.getJSONArray("trustedDevices") == null) {
                    account.put("trustedDevices", new JSONArray());
                }
                account.getJSONArray("trustedDevices").add(call.param("deviceId"));
            }
            return login(server, account, call.param("sid"));
        });

        server.route("/pass/tokenLogin", call -> {
            JSONObject account = find(server, call.cookies.get("userId"));
            String passToken = account.getString("passToken");
            if (passToken == null || !passToken.equals(call.cookies.get("passToken"))) {
                throw new ShopServer.ApiError(CODE_INVALID_CREDENTIAL, "pass token not valid");
            }
            return login(server, account, call.param("sid"));
        });

        server.route("/pass/v2/user@id", call -> {
            JSONObject account = lookUp(server, call.param("user"));
            return new JSONObject().fluentPut("userId", account == null ? "-1" : account.getString("userId"));
        });

        server.route("/pass/v2/newUserId", call -> new JSONObject().fluentPut("userId", nextUserId(server)));

        server.route("/pass/v2/safe/user/profile", call -> {
            JSONObject account = call.account();
            return new JSONObject().fluentPut("userId", account.getString("userId"))
                    .fluentPut("userName", account.getString("userName"));
        });

        server.route("/pass/sendPhoneRegTicket", call -> {
            String phone = call.param("phone");
            checkFree(server, phone);
            server.map("smsCodes").put(phone, String.format("%06d", random.nextInt(1000000)));
            return new JSONObject();
        });

        server.route("/pass/verifyPhoneRegTicket", call -> {
            checkSmsCode(server, call);
            return new JSONObject();
        });

        server.route("/pass/regByPhone", call -> {
            checkSmsCode(server, call);
            JSONObject account = addAccount(server, call.param("phone"), call.param("password"));
            server.map("smsCodes").remove(call.param("phone"));
            return new JSONObject().fluentPut("userId", account.getString("userId"));
        });

        server.route("/pass/regByEmail", call -> {
            JSONObject account = addAccount(server, call.param("email"), call.param("password"));
            return new JSONObject().fluentPut("userId", account.getString("userId"));
        });
    }

    /** What a login for the service sends back: its signature, query and callback. */
    private static JSONObject meta(String secret, String sid) {
        return new JSONObject().fluentPut("sign", sign(secret, sid)).fluentPut("qs", "?sid=" + sid)
                .fluentPut("callback", callback(sid));
    }

    private static String callback(String sid) {
        return "https://account.example/sts?sid=" + sid;
    }

    private static String sign(String secret, String sid) {
        return UUID.nameUUIDFromBytes((secret + sid).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static void checkSign(String secret, ShopServer.Call call) throws ShopServer.ApiError {
        if (!sign(secret, call.param("sid")).equals(call.param("_sign"))) {
            throw new ShopServer.ApiError(CODE_BAD_REQUEST, "login data not from this service");
        }
    }

    /** A login's answer: the account's tokens, with its pass token and the service's STS URL. */
    private static JSONObject login(ShopServer server, JSONObject account, String sid) {
        String ticket = UUID.randomUUID().toString();
        server.map("stsTickets").put(ticket, account.getString("userId"));
        return new JSONObject().fluentPut("userId", account.getString("userId"))
                .fluentPut("passToken", passToken(account))
                .fluentPut("serviceToken", account.getString("serviceToken"))
                .fluentPut("security", account.getString("security"))
                .fluentPut("location", callback(sid) + "&ticket=" + ticket);
    }

    /** The account's pass token, made now if it has none. */
    private static String passToken(JSONObject account) {
        if (account.getString("passToken") == null) {
            account.put("passToken", UUID.randomUUID().toString());
        }
        return account.getString("passToken");
    }

    /** The account with this user name or id, or null. */
    private static JSONObject lookUp(ShopServer server, String user) {
        for (Object item : server.data.getJSONArray("accounts")) {
            JSONObject account = (JSONObject) item;
            if (account.getString("userName").equals(user) || account.getString("userId").equals(user)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject find(ShopServer server, String user) throws ShopServer.ApiError {
        JSONObject account = lookUp(server, user);
        if (account == null) {
            throw new ShopServer.ApiError(CODE_INVALID_USER, "no such user");
        }
        return account;
    }

    private static void checkFree(ShopServer server, String userName) throws ShopServer.ApiError {
        if (lookUp(server, userName) != null) {
            throw new ShopServer.ApiError(CODE_REGISTERED, userName + " already has an account");
        }
    }

    private static void checkSmsCode(ShopServer server, ShopServer.Call call) throws ShopServer.ApiError {
        String code = server.map("smsCodes").getString(call.param("phone"));
        if (code == null || !code.equals(call.param("ticket"))) {
            throw new ShopServer.ApiError(CODE_WRONG_VCODE, "wrong SMS code");
        }
    }

    private static String nextUserId(ShopServer server) {
        long max = 0;
        for (Object account : server.data.getJSONArray("accounts")) {
            max = Math.max(max, Long.parseLong(((JSONObject) account).getString("userId")));
        }
        return String.valueOf(max + 1);
    }

    private static JSONObject addAccount(ShopServer server, String userName, String password)
            throws ShopServer.ApiError {
        checkFree(server, userName);
        if (userName == null || password == null || password.isEmpty()) {
            throw new ShopServer.ApiError(CODE_BAD_REQUEST, "user name and password needed");
        }
        JSONObject account = new JSONObject(true).fluentPut("userId", nextUserId(server))
                .fluentPut("userName", userName).fluentPut("password", password)
                .fluentPut("serviceToken", UUID.randomUUID().toString())
                .fluentPut("security", UUID.randomUUID().toString());
        server.data.getJSONArray("accounts").add(account);
        return account;
    }
}
