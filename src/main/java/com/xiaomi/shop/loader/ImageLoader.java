package com.xiaomi.shop.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.xiaomi.shop.model.Image;
import com.xiaomi.shop2.util.ThreadPool;
import com.xiaomi.stubs.ServerRedirect;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Puts pictures named by URL into image views. Each picture is downloaded once on a background
 * thread, decoded and kept in a small memory cache; views asking for it meanwhile wait in its
 * {@link ImageLoaderItem}. A view shows its default while waiting and when the download fails,
 * and only ever gets the picture it asked for last (lists reuse their views). Views are to be
 * handed in on the main thread.
 */
public class ImageLoader {
    private static ImageLoader sInstance;

    private final LruCache<String, Bitmap> mCache;
    /** Pictures being downloaded, by URL. */
    private final HashMap<String, ImageLoaderItem> mLoading = new HashMap<String, ImageLoaderItem>();
    /** The URL each view asked for last. */
    private final WeakHashMap<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
        mCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 << 20)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    /** Shows the picture, with the resource defaultResId (none when 0) until it is there. */
    public void loadImage(ImageView view, Image image, int defaultResId) {
        if (!bind(view, image)) {
            if (defaultResId != 0) {
                view.setImageResource(defaultResId);
            } else {
                view.setImageDrawable(null);
            }
        }
    }

    /** Shows the picture, with defaultDrawable (none when null) until it is there. */
    public void loadImage(ImageView view, Image image, Drawable defaultDrawable) {
        if (!bind(view, image)) {
            view.setImageDrawable(defaultDrawable);
        }
    }

    /**
     * The picture, from the cache or, when fetchIfMissing, downloaded now (so not on the main
     * thread); null when there is none.
     */
    public Bitmap syncLoadLocalImage(Image image, boolean fetchIfMissing) {
        if (image == null || !image.isValid()) {
            return null;
        }
        Bitmap bitmap = mCache.get(image.getFileUrl());
        return bitmap == null && fetchIfMissing ? download(image.getFileUrl()) : bitmap;
    }

    /** Sets the cached picture and returns true, or queues the view for it and returns false. */
    private boolean bind(ImageView view, Image image) {
        String url = image == null || !image.isValid() ? null : image.getFileUrl();
        mViewUrls.put(view, url);
        if (url == null) {
            return false;
        }
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return true;
        }
        ImageLoaderItem item = mLoading.get(url);
        if (item == null) {
            item = new ImageLoaderItem(image, new ArrayList<ImageView>());
            mLoading.put(url, item);
            start(item);
        }
        item.add(view);
        return false;
    }

    private void start(final ImageLoaderItem item) {
        final String url = item.image.getFileUrl();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoading.remove(url);
                        if (bitmap == null) {
                            return;
                        }
                        for (ImageView view : item.views) {
                            if (url.equals(mViewUrls.get(view))) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    /** Downloads and decodes the picture and caches it; null when that fails. */
    private Bitmap download(String url) {
        try {
            HttpURLConnection connection = ServerRedirect.open(url);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    mCache.put(url, bitmap);
                }
                return bitmap;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
