/*
 * Wraps the SDK's private SharedPreferences file in two static fields that init sets once.
 */
package com.torsatro.qcfx.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储（TOKEN、USER_ID、USER_NAME、协议同意标记）
 */
public class PreferenceStore {
    public static PreferenceStore instance;
    public static SharedPreferences preferences;

    /**
     * Must run before any other method here, and before any direct use of preferences, because
     * both statics start out null.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("qcfx_sdk", Context.MODE_PRIVATE);
        instance = new PreferenceStore();
    }

    public String getString(String key) {
        // A missing key returns null, not an empty string.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but later reads through these preferences see
        // the value at once.
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
