package com.android.volley;

/**
 * Stand-in for the forked Volley library: the error handed to {@link Response.Listener#onError}.
 */
public class VolleyError extends Exception {
    public final int statusCode;

    public VolleyError(String message) {
        this(message, 0, null);
    }

    public VolleyError(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
