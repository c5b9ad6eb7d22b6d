/*
 * Holds the app's single Picasso instance, built by the first init call with a downloader that
 * opens each image URL through ServerRedirect.open and streams the body to Picasso. The load
 * methods and getPicasso forward to that instance, so init must run before any of them. Until then
 * getPicasso returns null and each load throws NullPointerException.
 */
package com.xiaomi.shop2.util;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.xiaomi.stubs.ServerRedirect;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The app's one Picasso, fetching images through the request setting of the stand-ins.
 */
public class PicUtil {
    private static final PicUtil sInstance = new PicUtil();
    private Picasso mPicasso;

    public static PicUtil getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Later calls keep the instance built first, so the context and downloader from that call
        // stay in use.
        if (mPicasso != null) {
            return;
        }
        mPicasso = new Picasso.Builder(context).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                HttpURLConnection connection = ServerRedirect.open(uri.toString());
                // Every status of 300 or above, redirects included, counts as a failure: the
                // connection is closed and Picasso gets a ResponseException carrying the code.
                if (connection.getResponseCode() >= 300) {
                    connection.disconnect();
                    throw new ResponseException(connection.getResponseCode() + " " + connection.getResponseMessage(),
                            networkPolicy, connection.getResponseCode());
                }
                // false marks the bytes as fetched from the network rather than a cache; the
                // length is -1 when the server sends none.
                return new Response(connection.getInputStream(), false, connection.getContentLength());
            }

            @Override
            public void shutdown() {
            }
        }).build();
    }

    public Picasso getPicasso() {
        return mPicasso;
    }

    public RequestCreator load(String path) {
        return mPicasso.load(path);
    }

    public RequestCreator load(int resourceId) {
        return mPicasso.load(resourceId);
    }

    public RequestCreator load(File file) {
        return mPicasso.load(file);
    }
}
