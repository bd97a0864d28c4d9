/*
 * Download and upload test contract without a reset method; DownUpRateModel implements it and adds
 * its own public reset.
 */
package cn.obvetro.speedtest.stsdk.core;

import cn.obvetro.speedtest.stsdk.SpeedtestCallback;
import cn.obvetro.speedtest.stsdk.error.SdkAccessException;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;

public interface RateTester {

    void testDownload(SpeedtestCallback callback, SpeedUnit unit) throws SdkAccessException;
    void testUpload(SpeedtestCallback callback,SpeedUnit unit) throws SdkAccessException;
}
