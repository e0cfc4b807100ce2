/*
 * Thin static wrappers over android.util.Log for debug, info, warning and error messages, the last
 * optionally with a throwable; every call uses one fixed tag, and the private constructor keeps
 * the class from being instantiated.
 */
package io.didomi.sdk;

/**
 * Logging of the consent SDK, under the "Didomi" tag.
 */
public final class Log {
    private static final String TAG = "Didomi";

    private Log() {
    }

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void warn(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        android.util.Log.e(TAG, message, throwable);
    }
}
