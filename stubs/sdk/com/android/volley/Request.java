package com.android.volley;

import com.xiaomi.stubs.ServerRedirect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the forked Volley library: one HTTP request whose body subclasses build and whose
 * reply they parse. {@link RequestQueue} runs it.
 */
public abstract class Request<T> {

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    private final String mUrl;
    private final Response.Listener<T> mListener;
    private Object mTag;
    private boolean mShouldCache = true;
    private volatile boolean mCanceled;

    protected Request(String url, Response.Listener<T> listener) {
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public Response.Listener<T> getListener() {
        return mListener;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public boolean shouldCache() {
        return mShouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    /** The queue runs requests in the order they come, whatever their priority. */
    public void setPriority(Priority priority) {
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** The key its reply is cached under. */
    public String getCacheKey() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    /** The POST body, or null for a GET. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Turns the reply's bytes into the result, throwing when they don't hold one. */
    protected abstract T parseResponse(byte[] data) throws Exception;

    /** Sends the request and returns the reply's body. */
    byte[] performRequest() throws VolleyError {
        try {
            HttpURLConnection connection = ServerRedirect.open(mUrl);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new VolleyError("HTTP " + status, status, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new VolleyError(e.toString(), 0, e);
        }
    }
}
