/*
 * Completion notification with no arguments, signalled through onFinish.
 */
package cn.obvetro.speedtest.stsdk.bean;

public interface Listener {

    void onFinish();

}
