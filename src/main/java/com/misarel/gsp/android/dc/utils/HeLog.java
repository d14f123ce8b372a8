/*
 * The SDK's log, over android.util.Log with one tag.
 */
package com.misarel.gsp.android.dc.utils;

import android.util.Log;

public class HeLog {

    private static final String TAG = "HeSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * The tag argument only becomes a prefix of the message, as in "[DataQueue] Unable to read
     * ...". Every call logs under the one TAG, so filtering the log by the caller's tag finds
     * nothing.
     */
    public static void e(String tag, String msg, Throwable t) {
        Log.e(TAG, tag + msg, t);
    }
}
