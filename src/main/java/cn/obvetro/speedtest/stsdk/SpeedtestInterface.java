/*
 * Public entry point that runs download, upload and ping tests off the UI thread and reports back
 * on it. Each test method starts a new thread that authenticates, fetches the server list and uses
 * its first entry. For download and upload that server is handed to the shared speed tester; for
 * ping it is pinged and the result is uploaded. Failures are posted to the main thread: code 1
 * means authentication failed, code 2 an empty server list. The constructor must run first, since
 * it stores the credentials in SdkConfig and builds every helper.
 */
package cn.obvetro.speedtest.stsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.obvetro.speedtest.stsdk.bean.PingData;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.core.CertificationManager;
import cn.obvetro.speedtest.stsdk.core.DownUpRateModel;
import cn.obvetro.speedtest.stsdk.core.PingTester;
import cn.obvetro.speedtest.stsdk.core.ResultUploader;
import cn.obvetro.speedtest.stsdk.core.ServerListFetcher;
import cn.obvetro.speedtest.stsdk.error.SdkAccessException;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;
import cn.obvetro.speedtest.stsdk.util.CollectionUtils;
import cn.obvetro.speedtest.stsdk.util.Logger;

import java.util.List;

/**
 * 测速的入口类
 */
public class SpeedtestInterface {

    /**
     * One instance serves every download and upload call: each call sets its server just before
     * testing, and destroy resets it.
     */
    private DownUpRateModel speedTester;
    private CertificationManager keyVerifier;

    private PingTester pinger;
    private ResultUploader pingReporter;
    private Context context;
    private ServerListFetcher serverListLoader;
    /**
     * Bound to the main looper, so every runnable posted through runOnMainThread runs on the UI
     * thread.
     */
    private Handler mainHandler;

    /**
     * Writing to the static SdkConfig fields means a second instance replaces the credentials that
     * every reader of SdkConfig sees.
     */
    public SpeedtestInterface(Context context, String appKey, String appSecret){
        this.context = context;
        SdkConfig.appKey = appKey;
        SdkConfig.appSecret = appSecret;

        mainHandler = new Handler(Looper.getMainLooper());
        serverListLoader = new ServerListFetcher(this.context);
        speedTester = new DownUpRateModel();
        pinger = new PingTester();
        keyVerifier = new CertificationManager();
        pingReporter = new ResultUploader();

    }
    private void runOnMainThread(Runnable runnable){
        mainHandler.post(runnable);
    }


    /**
     * A null token removes every queued runnable, so pending callbacks never fire. Worker threads
     * already running are not stopped and can still post afterwards. Any exception here is only
     * printed.
     */
    public void destroy(){
        try {
            speedTester.reset();
            mainHandler.removeCallbacksAndMessages(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Worker-thread flow: authenticate, fetch servers, then test against the first server.
     * onStart, onProcess and onEnd are left to the speed tester, which receives the callback.
     */
    public void getDownload(final SpeedtestCallback callback, final SpeedUnit unit){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!keyVerifier.authenticate()){
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new IllegalAccessException("key is illegal access speedtest sdk!! code is 1"));
                        }
                    });
                    return;
                }
                // The first list entry becomes the test server; no ranking or fallback happens
                // here.
                List<ServerListsBean> serverList = serverListLoader.fetchServerList();
                if(!CollectionUtils.isEmpty(serverList)){

                    speedTester.setSelectedServer(serverList.get(0));
                    try {
                        // Only SdkAccessException is caught here and forwarded to onError on the
                        // main thread.
                        speedTester.testDownload(callback,unit);
                    } catch (final SdkAccessException e) {
                        e.printStackTrace();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }else{
                    Logger.log("server list is null");
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new IllegalAccessException("server list is null!! code is 2"));
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Same flow and error codes as getDownload, except that it calls testUpload.
     */
    public void getUpload(final SpeedtestCallback callback, final SpeedUnit unit){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!keyVerifier.authenticate()){
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new IllegalAccessException("key is illegal access speedtest sdk!! code is 1"));
                        }
                    });
                    return;
                }
                List<ServerListsBean> serverList = serverListLoader.fetchServerList();
                if(!CollectionUtils.isEmpty(serverList)){

                    speedTester.setSelectedServer(serverList.get(0));
                    try {
                        speedTester.testUpload(callback,unit);
                    } catch (final SdkAccessException e) {
                        e.printStackTrace();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }else{
                    Logger.log("server list is null");
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new IllegalAccessException("server list is null!! code is 2"));
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * After authentication and the server fetch, pings the first server, uploads the result, then
     * delivers it through onResult.
     */
    public void getPing(final PingCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!keyVerifier.authenticate()){
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new IllegalAccessException("key is illegal access speedtest sdk!! code is 1"));
                        }
                    });
                    return;
                }
                List<ServerListsBean> serverList = serverListLoader.fetchServerList();
                if(!CollectionUtils.isEmpty(serverList)){
                    // Runs synchronously on the worker thread; result is final so the posted
                    // runnable can capture it.
                    final PingData result = pinger.measurePing(serverList.get(0));
                    // report pingResult
                    pingReporter.uploadPingResult("["+serverList.get(0).getId()+"]",
                            result,SdkConfig.appKey);
                    // uploadPingResult returns before this post, so onResult waits for the report;
                    // the server id is sent in brackets, e.g. id 7 becomes "[7]".
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }else{
                    Logger.log("server list is null");
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new IllegalAccessException("server list is null!! code is 2"));
                        }
                    });

                }
            }
        }).start();
    }
}
