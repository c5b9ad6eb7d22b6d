/*
 * Each added request first gets onStart. Then, on a four-thread pool, a cached reply is delivered
 * with a true flag if the request caches and its file parses, and the network is asked anyway,
 * followed by the fresh result or an error and then onFinish. Cache files are named by the hex
 * hash of the cache key. A callback is skipped once its request is cancelled, and a request leaves
 * mCurrent only after its callbacks are posted.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.RequestFuture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the forked Volley library: runs requests on worker threads, keeps replies of
 * cacheable requests in a folder, and reports to each request's listener on the main thread (a
 * {@link RequestFuture} is completed directly, since its caller blocks on it).
 */
public class RequestQueue {
    private final File mCacheDir;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> mCurrent = Collections.synchronizedSet(new HashSet<Request<?>>());

    public RequestQueue(File cacheDir) {
        mCacheDir = cacheDir;
        mCacheDir.mkdirs();
    }

    public <T> Request<T> add(final Request<T> request) {
        mCurrent.add(request);
        deliver(request, new Runnable() {
            @Override
            public void run() {
                request.getListener().onStart();
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
                mCurrent.remove(request);
            }
        });
        return request;
    }

    /** Cancels every request whose tag is the given one. */
    public void cancelAll(Object tag) {
        synchronized (mCurrent) {
            for (Request<?> request : mCurrent) {
                if (request.getTag() != null && request.getTag().equals(tag)) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void perform(final Request<T> request) {
        final Response.Listener<T> listener = request.getListener();
        File cacheFile = new File(mCacheDir, Integer.toHexString(request.getCacheKey().hashCode()));
        if (request.shouldCache() && cacheFile.exists()) {
            try {
                final T cached = request.parseResponse(read(cacheFile));
                deliver(request, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(cached, true);
                    }
                });
            } catch (Exception e) {
                cacheFile.delete();
            }
        }
        Runnable result;
        try {
            byte[] data = request.performRequest();
            final T response = request.parseResponse(data);
            if (request.shouldCache()) {
                write(cacheFile, data);
            }
            result = new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(response, false);
                }
            };
        } catch (final Exception e) {
            result = new Runnable() {
                @Override
                public void run() {
                    listener.onError(e instanceof VolleyError ? (VolleyError) e : new VolleyError(e.toString(), 0, e));
                }
            };
        }
        deliver(request, result);
        deliver(request, new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
            }
        });
    }

    private void deliver(final Request<?> request, final Runnable callback) {
        if (request.getListener() == null) {
            return;
        }
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    callback.run();
                }
            }
        };
        if (request.getListener() instanceof RequestFuture) {
            guarded.run();
        } else {
            mMainHandler.post(guarded);
        }
    }

    private static byte[] read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            for (int n; offset < data.length && (n = in.read(data, offset, data.length - offset)) > 0; ) {
                offset += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    private static void write(File file, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            file.delete();
        }
    }
}
