/*
 * Checked subtype of IllegalAccessException that adds no fields or constructors.
 */
package cn.obvetro.speedtest.stsdk.error;

public class SdkAccessException extends IllegalAccessException {
}
