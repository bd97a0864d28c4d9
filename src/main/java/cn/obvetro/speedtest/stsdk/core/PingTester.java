/*
 * Measures latency to one server by sending pingCount (5) GET requests to its ping URL, each
 * recorded on its own copy of the server bean through HttpListener callbacks. It then takes the
 * smallest ping time as ping, and the summed absolute differences between consecutive successes
 * divided by the success count as jitter. Loss is the failed share of all five attempts. With no
 * success it returns a failed PingData carrying an SdkException.
 */
package cn.obvetro.speedtest.stsdk.core;

import cn.obvetro.speedtest.stsdk.SdkConfig;
import cn.obvetro.speedtest.stsdk.bean.KVPair;
import cn.obvetro.speedtest.stsdk.bean.PingData;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.error.SdkException;
import cn.obvetro.speedtest.stsdk.http.HttpAction;
import cn.obvetro.speedtest.stsdk.http.HttpListener;
import cn.obvetro.speedtest.stsdk.http.HttpUrlConnectionAction;
import cn.obvetro.speedtest.stsdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PingTester {

  private HttpAction client;
  private int pingCount = 5;


  public PingTester() {
    this.client = new HttpUrlConnectionAction();
  }


  public PingData measurePing(final ServerListsBean server) {
    List<ServerListsBean> pingRecord = new ArrayList<>(pingCount);

    List<KVPair> paramerters = new ArrayList<>();
    paramerters.add(new KVPair("app_id", SdkConfig.appKey));

    for (int i = 0; i < pingCount; i++) {
      try {

        // A fresh copy per request keeps each attempt's start, end and success flag apart, and
        // marking it failed first makes a request that never reports success count as an error.
        final ServerListsBean copy = server.copy();

        pingRecord.add(copy);

        copy.getPingRecord().setSuccess(false);

        client.get(server.getPingUrl(), null, paramerters, new HttpListener() {
          @Override
          public void onStart() {
            copy.getPingRecord().setStartPing(System.currentTimeMillis());
          }

          @Override
          public void onProgress(long progress) {

          }

          @Override
          public void onError(Exception exception) {
            copy.getPingRecord().setSuccess(false);

          }

          @Override
          public void onSuccess(String result) {
            copy.getPingRecord().setEndPing(System.currentTimeMillis());
            copy.getPingRecord().computePingTime();
            copy.getPingRecord().setSuccess(true);
          }
        });
      } catch (Exception e) {
        // The exception is only logged; if the copy was already added, it stays in the list and
        // counts as a failure.
        Logger.logError(e);
      }
    }

    Logger.log("pingRecord---> " + pingRecord);

    // Starts at Integer.MAX_VALUE, so the first success always replaces it.
    long minPing = Integer.MAX_VALUE;
    long sumJitter = 0l;
    int success = 0;
    int errorCount = 0;
    int lastSuccess = -1;
    for (int i = 0; i < pingRecord.size(); i++) {

      // A copy without a ping record counts as an error.
      if (pingRecord.get(i).getPingRecord() != null && pingRecord.get(i).getPingRecord().isSuccess()) {

        success++;

        if (minPing > pingRecord.get(i).getPingRecord().getPingTime()) {
          minPing = pingRecord.get(i).getPingRecord().getPingTime();
        }

        // Jitter compares each success with the success before it; failed requests are skipped.
        if (lastSuccess >= 0) {
          sumJitter += Math.abs(pingRecord.get(i).getPingRecord().getPingTime() -
                                    pingRecord.get(lastSuccess).getPingRecord().getPingTime());
        }
        lastSuccess = i;
      } else {
        errorCount++;
      }
    }

    PingData data = null;

    if (success > 0) {
      // Example: pings of 40, 50 and 45 ms plus two failures give min 40, jitter (10 + 5) / 3 = 5
      // and loss 2 / 5 = 0.4.
      data = new PingData(minPing, sumJitter / (float) success, errorCount / (float) pingCount);
      data.setSuccess(true);
    } else {
      data = new PingData(false, new SdkException());
    }

    Logger.log("pingData---> " + data);
    return data;
  }
}
