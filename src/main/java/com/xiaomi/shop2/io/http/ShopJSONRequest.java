/*
 * Builder collects URL, params, headers, cache-key exclusions, result type, listener, tag, caching
 * and priority, and build() passes them to a private constructor. The constructor keeps the
 * Builder's own maps and set, so adding params to the Builder after build() still changes the
 * request. When the request is sent, getHeaders adds the current login cookie and getBody
 * form-encodes the params. getCacheKey makes a key from the URL and the sorted params, and
 * parseResponse unwraps the envelope and converts its data field, with a type token taking
 * precedence over a class.
 */
package com.xiaomi.shop2.io.http;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A POST of form parameters to the shop API, with the login cookies when logged in. The reply is the envelope
 * {"code":0,"result":"ok","description":"","data":...}; a code other than 0 is an error with the
 * description, and "data" becomes the result: as text for String, as a JSONObject, or as the
 * given class or type.
 */
public class ShopJSONRequest<T> extends Request<T> {
    private final Map<String, String> mParams;
    private final Map<String, String> mHeaders;
    private final Set<String> mIgnoreCacheKeys;
    private final Class<?> mClass;
    private final TypeReference<?> mTypeToken;

    private ShopJSONRequest(Builder<T> builder) {
        super(builder.mUrl, builder.mListener);
        mParams = builder.mParams;
        mHeaders = builder.mHeaders;
        mIgnoreCacheKeys = builder.mIgnoreCacheKeys;
        mClass = builder.mClass;
        mTypeToken = builder.mTypeToken;
        setTag(builder.mTag);
        setShouldCache(builder.mShouldCache);
        setPriority(builder.mPriority);
    }

    public static <T> Builder<T> builder() {
        return new Builder<T>();
    }

    @Override
    public Map<String, String> getHeaders() {
        // The headers are copied so the cookie never lands in the stored header map. The cookie is
        // read on every call, so the current login state applies.
        Map<String, String> headers = new HashMap<String, String>(mHeaders);
        String cookies = com.xiaomi.shop.request.Request.getLoginCookies();
        if (cookies != null) {
            headers.put("Cookie", cookies);
        }
        return headers;
    }

    @Override
    public byte[] getBody() {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            // Uri.Builder percent-encodes each key and value. A null value is sent empty, so
            // {a=null} becomes "a=".
            form.appendQueryParameter(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        String query = form.build().getEncodedQuery();
        // With no params the encoded query is null and the body is empty. getBytes uses the
        // default charset.
        return (query == null ? "" : query).getBytes();
    }

    @Override
    public String getCacheKey() {
        // TreeMap sorts by key, so the key does not depend on insertion or hash order. For
        // example, URL u with {b=2, a=1, t=9} and t ignored gives "u{a=1, b=2}".
        Map<String, String> keyParams = new TreeMap<String, String>(mParams);
        keyParams.keySet().removeAll(mIgnoreCacheKeys);
        return getUrl() + keyParams;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T parseResponse(byte[] data) throws Exception {
        JSONObject envelope = new JSONObject(new String(data, "UTF-8"));
        // A missing code counts as -1, so a reply without one is also an error.
        if (envelope.optInt("code", -1) != 0) {
            throw new VolleyError(envelope.optString("description"));
        }
        Object value = envelope.opt("data");
        // A JSON null and an absent data field both become null text.
        String text = value == null || value == JSONObject.NULL ? null : value.toString();
        if (mTypeToken != null) {
            // A type token wins over any class, and null data gives null without parsing.
            return text == null ? null : (T) JSON.parseObject(text, mTypeToken);
        }
        if (mClass == null || mClass == String.class) {
            // With no class set, or String, the data's JSON text is returned as is; an object
            // arrives as its JSON string.
            return (T) text;
        }
        if (mClass == JSONObject.class) {
            // Data that isn't an object, such as an array, a string or null, becomes an empty
            // JSONObject rather than null.
            return (T) (value instanceof JSONObject ? value : new JSONObject());
        }
        return text == null ? null : (T) JSON.parseObject(text, mClass);
    }

    public static class Builder<T> {
        private String mUrl;
        private final Map<String, String> mParams = new HashMap<String, String>();
        private final Map<String, String> mHeaders = new HashMap<String, String>();
        private final Set<String> mIgnoreCacheKeys = new HashSet<String>();
        private Class<?> mClass;
        private TypeReference<?> mTypeToken;
        private Response.Listener<T> mListener;
        /**
         * By default a request is cached, has normal priority and has no tag.
         */
        private boolean mShouldCache = true;
        private Object mTag;
        private Request.Priority mPriority = Request.Priority.NORMAL;

        public Builder<T> setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder<T> addParams(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        /** Adds every parameter of the map; null adds none. */
        public Builder<T> addParams(Map<String, String> params) {
            if (params != null) {
                mParams.putAll(params);
            }
            return this;
        }

        public Builder<T> addHeader(String key, String value) {
            mHeaders.put(key, value);
            return this;
        }

        /** Leaves a parameter out of the cache key, for values that change between equal requests. */
        public Builder<T> addIgnoreCacheKey(String key) {
            mIgnoreCacheKeys.add(key);
            return this;
        }

        public Builder<T> setClass(Class<?> clazz) {
            mClass = clazz;
            return this;
        }

        public Builder<T> setTypeToken(TypeReference<?> typeToken) {
            mTypeToken = typeToken;
            return this;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public Builder<T> setListner(Response.Listener listener) {
            mListener = listener;
            return this;
        }

        public Builder<T> setShouldCache(boolean shouldCache) {
            mShouldCache = shouldCache;
            return this;
        }

        public Builder<T> setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public Builder<T> setPriority(Request.Priority priority) {
            mPriority = priority;
            return this;
        }

        public ShopJSONRequest<T> build() {
            return new ShopJSONRequest<T>(this);
        }
    }
}
