/*
 * Contract for resetting and running download and upload rate tests that report through a callback
 * in a chosen speed unit and may throw SdkAccessException.
 */
package cn.obvetro.speedtest.stsdk.core;

import cn.obvetro.speedtest.stsdk.SpeedtestCallback;
import cn.obvetro.speedtest.stsdk.error.SdkAccessException;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;

public interface RateTestController {
    void reset();
    void testDownload(SpeedtestCallback callback, SpeedUnit unit) throws SdkAccessException;
    void testUpload(SpeedtestCallback callback,SpeedUnit unit) throws SdkAccessException;
}
