/*
 * Marker interface with no methods, implemented by PingData for ping outcomes.
 */
package cn.obvetro.speedtest.stsdk.bean;

public interface PingResult {

}
