/*
 * The SDK's values kept across runs, all in one preferences file.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HeSharedPreferences {

    private static final String NAME = "he_sdk_preferences";

    /**
     * Every method opens the same named file in private mode, so any value put under a key is read
     * back by the matching getter with that key.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "" here and as false below, so an unset value cannot be told apart
     * from one stored as empty or false.
     */
    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    /**
     * apply updates the in-memory values at once and writes the file in the background, so a read
     * right after a put already sees the new value.
     */
    public static void put(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
