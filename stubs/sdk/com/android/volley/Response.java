package com.android.volley;

/**
 * Stand-in for the forked Volley library: the callbacks a request reports to, always on the main
 * thread. onStart comes first, then onSuccess (once from the cache, once from the network, as
 * the request allows) or onError, then onFinish.
 */
public class Response {

    public interface Listener<T> {
        void onStart();

        void onSuccess(T response, boolean isFromCache);

        void onError(VolleyError error);

        void onFinish();
    }

    public static abstract class SimpleListener<T> implements Listener<T> {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(VolleyError error) {
        }

        @Override
        public void onFinish() {
        }
    }
}
