/*
 * Wraps android.util.Log with one static tag built from the app's package name; init must run
 * before any logging call, since the tag is null until then.
 */
package com.renronix.android.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {
    private static final String LOG_PREFIX = "wggl_";
    private static String TAG = null;
    private static LogUtils mInstance;

    private LogUtils() {
    }

    public static LogUtils init(Context context) {
        if (mInstance == null)
            mInstance = new LogUtils();
        String packageName = context.getPackageName();
        String[] separate = packageName.split("\\.");
        // For a package a.b.c the tag becomes wggl_c; a package name with fewer than three
        // dot-separated parts throws ArrayIndexOutOfBoundsException here.
        TAG = LOG_PREFIX + separate[2];
        return mInstance;
    }

    public static void D(String message) {
        Log.d(TAG, message);
    }

    public static void E(String msg) {
        Log.e(TAG, msg);
    }

    public static void E(String msg, Throwable e) {
        Log.e(TAG, msg, e);

    }

    public static void W(String msg) {
        Log.w(TAG, msg);
    }

    public static void I(String msg) {
        Log.i(TAG, msg);
    }
}
