/*
 * Blocks a caller until the listener hears a network reply, an error or a cancel; the first of
 * these, under the object's monitor, sets mDone and wakes every waiter in get, and later ones are
 * ignored.
 */
package com.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the forked Volley library: a listener that a caller blocks on. It completes with the
 * first network reply (a cached reply doesn't complete it) or with the error.
 */
public class RequestFuture<T> implements Future<T>, Response.Listener<T> {
    private T mResult;
    private VolleyError mError;
    private boolean mDone;
    private boolean mCancelled;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<E>();
    }

    private RequestFuture() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public synchronized void onSuccess(T response, boolean isFromCache) {
        if (!isFromCache && !mDone) {
            mResult = response;
            mDone = true;
            notifyAll();
        }
    }

    @Override
    public synchronized void onError(VolleyError error) {
        if (!mDone) {
            mError = error;
            mDone = true;
            notifyAll();
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (mDone) {
            return false;
        }
        mCancelled = true;
        mDone = true;
        notifyAll();
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return mDone;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            return get(0, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public synchronized T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!mDone) {
            if (timeout == 0) {
                wait(0);
            } else {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new TimeoutException();
                }
                wait(left);
            }
        }
        if (mError != null) {
            throw new ExecutionException(mError);
        }
        if (mCancelled) {
            throw new InterruptedException("cancelled");
        }
        return mResult;
    }
}
