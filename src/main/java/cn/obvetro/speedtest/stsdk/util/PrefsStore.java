package cn.obvetro.speedtest.stsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK key/value storage on one SharedPreferences file. A missing string reads as null, a missing
 * long as 0.
 */
public class PrefsStore {
    private static final String PREFS_NAME = "speedtest_sdk";

    private SharedPreferences sharedPreferences;

    private PrefsStore(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper each call: the platform already keeps one SharedPreferences per file.
     */
    public static PrefsStore getInstance(Context context) {
        return new PrefsStore(context);
    }

    public String getString(String key) {
        // A missing key reads as null.
        return sharedPreferences.getString(key, null);
    }

    public long getLong(String key) {
        // A stored 0 and a missing key read the same.
        return sharedPreferences.getLong(key, 0);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background. A read right after still sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
