/*
 * Sends one form-encoded POST and keeps its outcome. Parameters gathered by addParam are sent by
 * the first getStatus or requestJSON call, which runs perform once and stores its status and the
 * parsed JSON body. Later calls return the stored values without sending again. Both accessors are
 * synchronized, so concurrent callers share that one send. getLoginCookies builds the Cookie
 * header from LoginManager.
 */
package com.xiaomi.shop.request;

import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.shop.util.Constants;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.stubs.ServerRedirect;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One POST of form parameters to the shop API, sent on the first {@link #getStatus()} (so off the
 * main thread). A logged-in user's id and service token go along as the cookies HostManager
 * names.
 */
public class Request {
    public static final int STATUS_OK = 0;
    public static final int STATUS_NETWORK_UNAVAILABLE = 1;
    public static final int STATUS_SERVER_ERROR = 2;
    public static final int STATUS_DATA_ERROR = 3;

    private final String mUrl;
    /**
     * Insertion order is kept, so the form lists the parameters in the order they were added;
     * adding a key again replaces its value.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    /**
     * -1 means not sent yet, so a request is sent at most once, even when that send failed.
     */
    private int mStatus = -1;
    private JSONObject mJson;

    public Request(String url) {
        mUrl = url;
    }

    public void addParam(String key, String value) {
        // Null becomes empty so that the encoder in perform always gets a string; addParam("a",
        // null) sends "a=".
        mParams.put(key, value == null ? "" : value);
    }

    /** Sends the request if it wasn't yet; {@link #STATUS_OK} when a JSON reply came back. */
    public synchronized int getStatus() {
        if (mStatus == -1) {
            mStatus = perform();
        }
        return mStatus;
    }

    /** The reply, or null when there is none. */
    public synchronized JSONObject requestJSON() {
        getStatus();
        return mJson;
    }

    private int perform() {
        try {
            HttpURLConnection connection = ServerRedirect.open(mUrl);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String cookies = getLoginCookies();
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                // '&' goes only between pairs, so {a=1, b=x y} is sent as "a=1&b=x+y".
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status but 200 leaves mJson null, so requestJSON then returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return STATUS_SERVER_ERROR;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The body must be a single JSON object; an array or a non-JSON body gives
            // STATUS_DATA_ERROR.
            mJson = new JSONObject(body.toString("UTF-8"));
            return STATUS_OK;
        } catch (IOException e) {
            // Connect, write and read failures all land here, 15-second timeouts included.
            return STATUS_NETWORK_UNAVAILABLE;
        } catch (JSONException e) {
            return STATUS_DATA_ERROR;
        }
    }

    /** The logged-in user's id and service token as a Cookie header value; null when logged out. */
    public static String getLoginCookies() {
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager == null || !loginManager.hasLogin()) {
            return null;
        }
        ExtendedAuthToken token = loginManager.getExtendedAuthToken(Constants.Account.DEFAULT_SERVICE_ID);
        // The user id is always sent; the URL-encoded token is appended only when it is non-empty.
        String cookies = HostManager.Parameters.Keys.USER_ID + "=" + loginManager.getUserId();
        if (token != null && !TextUtils.isEmpty(token.authToken)) {
            try {
                cookies += "; " + HostManager.Parameters.Keys.SERVICE_TOKEN + "=" + URLEncoder.encode(token.authToken, "UTF-8");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return cookies;
    }
}
