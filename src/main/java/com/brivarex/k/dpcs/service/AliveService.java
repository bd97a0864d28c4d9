/*
 * Keeps one process-wide object that repeatedly posts an alive report on a Timer. Each run of the
 * task loads the stored user info and the shared AppInfo and sends them through Req. A successful
 * reply with a positive next value changes the task's period to that many seconds. startAlive
 * creates the timer only once, and the context from the first getInstance call is the one kept for
 * every later run.
 */
package com.brivarex.k.dpcs.service;

import android.content.Context;
import android.util.Log;

import com.brivarex.k.dpcs.lib.ReschedulableTimerTask;
import com.brivarex.k.dpcs.req.Req;
import com.brivarex.k.dpcs.res.AliveRes;

import java.util.Timer;

public class AliveService {
    private static AliveService alive;
    private Context context;
    private Timer timer;
    /**
     * Starting period in milliseconds: 1000*10 = 10000, so ten seconds.
     */
    private long period = 1000*10;
    private ReschedulableTimerTask timerTask = new ReschedulableTimerTask() {
        @Override
        public void run() {
            // The user info is re-read from preferences on every run, so a uid saved after startup
            // is picked up by the next report.
            UserInfo userInfo = new UserInfo(context);
            AppInfo appInfo = AppInfo.getInstance();
            Req req = new Req();
            Log.e("timestampString", String.valueOf(System.currentTimeMillis()));
            Log.e("userInfo.uid", userInfo.uid);
            req.sendAlive(userInfo.uid, appInfo.uuid, appInfo.appver, Integer.toString(appInfo.sysver),
                    appInfo.systype, appInfo.chan, new Req.StringCallback(){
                        @Override
                        public void onSuccess(String str) {
                            AliveRes res = new AliveRes(str);
                            if(res.data != null && res.data.next>0){
                                // The reply gives next in seconds; next = 30 becomes 30000 ms.
                                // This runs on the request's worker thread, not on the timer
                                // thread.
                                period = res.data.next*1000;
                                timerTask.setPeriod(period);
                            }

                        }

                        @Override
                        public void onFaileure() {
                        }
                    });
        }
    };

    public void setPeriod(long period){
        timerTask.setPeriod(period);
    }

    public void startAlive() {
        Log.i("startAlive", "startAlive");
        if(timer==null){
            timer = new Timer();
            // Delay 0 runs the first report at once; the null check turns repeated startAlive
            // calls into no-ops.
            timer.schedule(timerTask, 0, period);
        }
    }


    private AliveService() {

    }

    private AliveService(Context thisContext) {
        this.context = thisContext;
    }


    // 单例模式中获取唯一的AliveService实例
    public static synchronized AliveService getInstance(Context thisContext) {
        // Later calls ignore their context argument and return the first instance.
        if( alive == null ) {
            alive = new AliveService(thisContext);
        }
        return alive;
    }
}
