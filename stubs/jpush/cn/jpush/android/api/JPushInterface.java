/*
 * Stand-in for the JPush push SDK's JPushInterface, which no registry here serves. It is not the
 * push service: it only records that the app initialised it, and no registration ever completes,
 * so the registration id stays empty, as the real SDK reports before it has registered.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Log.i("JPush", "init (stand-in) " + context.getPackageName() + ", debug " + debugMode);
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
