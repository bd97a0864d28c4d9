/*
 * Receives a ping run's outcome: either the measured PingData or the exception that stopped it.
 */
package cn.obvetro.speedtest.stsdk;

import cn.obvetro.speedtest.stsdk.bean.PingData;

/**
 * ping 回调
 */
public interface PingCallback {

    void onResult(PingData result);
    void onError(Exception e);
}
