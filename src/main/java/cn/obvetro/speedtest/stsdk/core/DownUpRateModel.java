/*
 * Adapts DownUpRateModel2, built over an HttpTransfer, to the RateTester contract. The server
 * given to setSelectedServer is kept for getSelectedServer and also forwarded to the delegate.
 * Each download or upload run resets the delegate first and then hands it the callback and unit.
 */
package cn.obvetro.speedtest.stsdk.core;

import cn.obvetro.speedtest.stsdk.SpeedtestCallback;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.measure.model.HttpTransfer;
import cn.obvetro.speedtest.stsdk.error.SdkAccessException;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;

public class DownUpRateModel implements RateTester {
    private static final String TAG="DownUpRateModel";
    private DownUpRateModel2 rateTester;
    private ServerListsBean selectedServer;

    public DownUpRateModel() {
        rateTester = new DownUpRateModel2(new HttpTransfer());
    }

    public void reset(){
        rateTester.reset();
    }

    @Override
    public void testDownload(SpeedtestCallback callback, SpeedUnit unit) throws SdkAccessException {
       // Resetting here, as testUpload also does, keeps each run from starting with the delegate's
       // state from an earlier run.
       reset();
       rateTester.testDownload(callback,unit);
    }


    public void setSelectedServer(ServerListsBean server){
        this.selectedServer=server;
        rateTester.setServer(server);
    }

    public ServerListsBean getSelectedServer() {
        return selectedServer;
    }

    @Override
    public void testUpload(SpeedtestCallback callback, SpeedUnit unit) throws SdkAccessException{
        reset();
        rateTester.testUpload(callback,unit);
    }
}
