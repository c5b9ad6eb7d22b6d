package com.xiaomi.accountsdk.request;

import com.alibaba.fastjson.JSON;
import com.xiaomi.stubs.ServerRedirect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the sign-in SDK's SimpleRequest: one GET or POST of form parameters with cookies
 * (through ServerRedirect), whose reply is read as text, as a map of its JSON or as a stream.
 * HTTP 403 is AccessDeniedException, 401 AuthenticationFailureException, any other non-200 an
 * IOException.
 */
public class SimpleRequest {

    /** A reply read as text. */
    public static class StringContent {
        private final String mBody;

        StringContent(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }

    /** A reply read as a JSON object: nested objects are maps, arrays lists, whole numbers Integers. */
    public static class MapContent {
        private final Map<String, Object> mBody;

        MapContent(Map<String, Object> body) {
            mBody = body;
        }

        public Object getFromBody(String key) {
            return mBody.get(key);
        }
    }

    /** A reply still to be read, with its headers. */
    public static class StreamContent {
        private final HttpURLConnection mConnection;
        private final InputStream mStream;

        StreamContent(HttpURLConnection connection) throws IOException {
            mConnection = connection;
            mStream = connection.getInputStream();
        }

        public InputStream getStream() {
            return mStream;
        }

        public String getHeader(String name) {
            return mConnection.getHeaderField(name);
        }

        public void closeStream() {
            try {
                mStream.close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
    }

    public static StringContent getAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return read(open(false, url, params, cookies), readBody);
    }

    public static MapContent getAsMap(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return toMap(getAsString(url, params, cookies, readBody));
    }

    public static MapContent postAsMap(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return toMap(read(open(true, url, params, cookies), readBody));
    }

    public static StreamContent getAsStream(String url, Map<String, String> params,
            Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return new StreamContent(open(false, url, params, cookies));
    }

    private static HttpURLConnection open(boolean post, String url, Map<String, String> params,
            Map<String, String> cookies)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        String form = encode(params, "&");
        HttpURLConnection connection = ServerRedirect.open(post || form.isEmpty() ? url
                : url + (url.contains("?") ? "&" : "?") + form);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", encode(cookies, "; "));
        }
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new AccessDeniedException("access denied: " + url);
        }
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new AuthenticationFailureException("authentication failed: " + url);
        }
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status + ": " + url);
        }
        return connection;
    }

    /** "k=v" pairs, URL-encoded, joined by the separator; null values are left out. */
    private static String encode(Map<String, String> pairs, String separator) throws IOException {
        StringBuilder text = new StringBuilder();
        if (pairs != null) {
            for (Map.Entry<String, String> pair : pairs.entrySet()) {
                if (pair.getValue() != null) {
                    text.append(text.length() == 0 ? "" : separator)
                            .append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        }
        return text.toString();
    }

    private static StringContent read(HttpURLConnection connection, boolean readBody) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; readBody && (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return new StringContent(body.toString("UTF-8"));
    }

    private static MapContent toMap(StringContent content) throws IOException {
        if (content.getBody().isEmpty()) {
            return new MapContent(Collections.<String, Object>emptyMap());
        }
        try {
            return new MapContent(JSON.parseObject(content.getBody()));
        } catch (RuntimeException e) {
            throw new IOException("reply is not a JSON object", e);
        }
    }
}
