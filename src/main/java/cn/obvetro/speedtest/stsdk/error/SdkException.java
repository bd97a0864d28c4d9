/*
 * Checked exception type with no added state or constructors.
 */
package cn.obvetro.speedtest.stsdk.error;

public class SdkException extends Exception {
}
