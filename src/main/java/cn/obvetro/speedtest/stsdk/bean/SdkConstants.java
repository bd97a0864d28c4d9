/*
 * Integer status codes, one named for success and one for error.
 */
package cn.obvetro.speedtest.stsdk.bean;

public class SdkConstants {
    public static final int OK_CODE = 0;
    public static final int ERROR_CODE = 10020;
}
