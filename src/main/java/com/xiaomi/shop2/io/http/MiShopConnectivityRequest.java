/*
 * Carries a caller-built byte body, labelled as protobuf, and hands back the reply bytes without
 * decoding them. Callers fill a Builder with URL, body, cache flag and listener, then call
 * build(). The private constructor reads those values once, so changing the Builder afterwards
 * does not alter a request already built.
 */
package com.xiaomi.shop2.io.http;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A POST of a protobuf connectivity report; the result is the reply's raw bytes.
 */
public class MiShopConnectivityRequest extends Request<byte[]> {
    private final byte[] mRequestBody;

    private MiShopConnectivityRequest(Builder builder) {
        super(builder.mUrl, builder.mListener);
        mRequestBody = builder.mRequestBody;
        // Caching stays off unless the builder asked for it, because the Builder's flag starts as
        // false.
        setShouldCache(builder.mShouldCache);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public byte[] getBody() {
        // The builder's bytes are sent as given; an unset body stays null.
        return mRequestBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-protobuf";
    }

    @Override
    protected byte[] parseResponse(byte[] data) {
        // The listener receives exactly the bytes the server returned.
        return data;
    }

    public static class Builder {
        private String mUrl;
        private byte[] mRequestBody;
        private boolean mShouldCache;
        private Response.Listener<byte[]> mListener;

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setShouldCache(boolean shouldCache) {
            mShouldCache = shouldCache;
            return this;
        }

        public Builder setRequestBody(byte[] requestBody) {
            mRequestBody = requestBody;
            return this;
        }

        public Builder setListner(Response.Listener<byte[]> listener) {
            mListener = listener;
            return this;
        }

        public MiShopConnectivityRequest build() {
            return new MiShopConnectivityRequest(this);
        }
    }
}
