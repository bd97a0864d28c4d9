/*
 * Holds the SDK credentials in static fields shared across the whole process; the
 * SpeedtestInterface constructor overwrites them.
 */
package cn.obvetro.speedtest.stsdk;

import android.text.TextUtils;

public class SdkConfig {

    public static String appKey = "--------------------";
    public static String appSecret  = "--------------------";

    public static int counter = 0;

    /**
     * Returns false when either value is null or empty, as TextUtils.isEmpty treats both alike.
     */
    public static boolean hasCredentials(){
        if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret))
            return false;
        return true;
    }
}
