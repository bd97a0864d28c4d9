/*
 * Sends test results as key-value parameters to a statistics endpoint through
 * HttpUrlConnectionAction. It returns the client's response, or null when building or sending the
 * request throws. uploadFullResult posts one combined record with device details. The download,
 * upload and ping variants each send a single measurement by GET, tagged with source "sdk" and
 * with SdkConfig.counter as source_id.
 */
package cn.obvetro.speedtest.stsdk.core;

import android.content.Context;
import android.os.Build;

import cn.obvetro.speedtest.stsdk.SdkConfig;
import cn.obvetro.speedtest.stsdk.bean.KVPair;
import cn.obvetro.speedtest.stsdk.bean.PingData;
import cn.obvetro.speedtest.stsdk.http.HttpAction;
import cn.obvetro.speedtest.stsdk.http.HttpUrlConnectionAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResultUploader {
  private HttpAction client;
  private Context context;
  public ResultUploader() {
    this.client = new HttpUrlConnectionAction();
  }

  /**
   * All values arrive as strings already formatted by the caller; token is sent as the network
   * value, and log and extra are sent empty.
   */
  public String uploadFullResult(String token,String nodes,String download,String upload,
                                 String ping,String jitter,String pckLoss) {
    try {
      List<KVPair> paramerters = new ArrayList<>();
      paramerters.add(new KVPair("nodes", nodes));
      paramerters.add(new KVPair("download", download));
      paramerters.add(new KVPair("upload", upload));
      paramerters.add(new KVPair("ping", ping));
      paramerters.add(new KVPair("jitter", jitter));
      paramerters.add(new KVPair("loss", pckLoss));
      paramerters.add(new KVPair("network", token));
      paramerters.add(new KVPair("os", "Android"));
      paramerters.add(new KVPair("log", ""));
      paramerters.add(new KVPair("extra", ""));
      // Device fields come from android.os.Build at call time, and the language is the default
      // locale's language code.
      paramerters.add(new KVPair("device_brand", Build.BRAND));
      paramerters.add(new KVPair("device_model", Build.MODEL));
      paramerters.add(new KVPair("system_language",Locale.getDefault().getLanguage() ));
      paramerters.add(new KVPair("system_version", Build.VERSION.RELEASE));
      // Exceptions are printed, not rethrown, so a failed post reaches the caller only as a null
      // return.
      return client.post("https://stats.example/api/v2/result/store", null,paramerters, null);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * rate is written with String.valueOf, so its unit is whatever the caller used; RateMonitor
   * passes its raw rate and the bracketed server id as nodes.
   */
  public String uploadDownloadResult(String nodes, double rate, String appKey) {
    try {
      List<KVPair> paramerters = new ArrayList<>();
      paramerters.add(new KVPair("nodes", nodes));
      paramerters.add(new KVPair("download", String.valueOf(rate)));
      paramerters.add(new KVPair("os", "Android"));
      paramerters.add(new KVPair("source", "sdk"));
      paramerters.add(new KVPair("source_id", String.valueOf(SdkConfig.counter)));

      // Unlike uploadFullResult, this sends the values with GET.
      return client.get("https://stats.example/api/v2/result/store",null,paramerters, null);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Same request shape as uploadDownloadResult, with the value sent under upload.
   */
  public String uploadUploadResult(String nodes, double rate, String appKey) {
    try {
      List<KVPair> paramerters = new ArrayList<>();
      paramerters.add(new KVPair("nodes", nodes));
      paramerters.add(new KVPair("upload", String.valueOf(rate)));
      paramerters.add(new KVPair("os", "Android"));
      paramerters.add(new KVPair("source", "sdk"));
      paramerters.add(new KVPair("source_id", String.valueOf(SdkConfig.counter)));

      return client.get("https://stats.example/api/v2/result/store",null,paramerters, null);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * ping, jitter and loss are copied from data as they are; a null data throws inside the try and
   * the method returns null.
   */
  public String uploadPingResult(String nodes, PingData data, String appKey) {
    try {
      List<KVPair> paramerters = new ArrayList<>();
      paramerters.add(new KVPair("nodes", nodes));
      paramerters.add(new KVPair("ping", String.valueOf(data.getPing())));
      paramerters.add(new KVPair("jitter", String.valueOf(data.getJitter())));
      paramerters.add(new KVPair("loss", String.valueOf(data.getPckLoss())));
      paramerters.add(new KVPair("os", "Android"));
      paramerters.add(new KVPair("source", "sdk"));
      paramerters.add(new KVPair("source_id", String.valueOf(SdkConfig.counter)));

      return client.get("https://stats.example/api/v2/result/store",null,paramerters, null);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

}
