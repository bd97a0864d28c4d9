/*
 * Writes SDK messages to android.util.Log under the tag "SpeedtestSdk", with one method per level.
 */
package cn.obvetro.speedtest.stsdk.util;

import android.util.Log;

/**
 * SDK log output on android.util.Log, all under one tag.
 */
public class Logger {
    private static final String TAG = "SpeedtestSdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Logs only the exception's String.valueOf text, with no stack trace; logException below
     * passes the throwable itself.
     */
    public static void logError(Exception e) {
        Log.e(TAG, String.valueOf(e));
    }

    // 带堆栈输出
    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
