/*
 * Wraps android.util.Log so callers pass a format and its arguments: message builds the text,
 * error picks out a trailing Throwable, and each level method hands both to the platform logger.
 */
package com.xiaomi.shop2.util;

/**
 * Logging with String.format arguments; a Throwable as the last argument is logged with its
 * stack.
 */
public class Log {

    /**
     * With no arguments the format is returned as it stands, so a literal '%' in a plain message
     * never reaches String.format.
     */
    private static String message(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }

    /**
     * A trailing Throwable still goes to String.format as well, which ignores an argument the
     * format does not use; null here means no stack is logged.
     */
    private static Throwable error(Object... args) {
        return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }

    public static void v(String tag, String format, Object... args) {
        android.util.Log.v(tag, message(format, args), error(args));
    }

    public static void d(String tag, String format, Object... args) {
        android.util.Log.d(tag, message(format, args), error(args));
    }

    public static void w(String tag, String format, Object... args) {
        android.util.Log.w(tag, message(format, args), error(args));
    }

    public static void e(String tag, String format, Object... args) {
        android.util.Log.e(tag, message(format, args), error(args));
    }
}
