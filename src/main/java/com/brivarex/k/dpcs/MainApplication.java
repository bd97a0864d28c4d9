/*
 * On creation, the application reads a channel string from manifest meta-data, the app version
 * name and the SDK level, and stores them with a fixed system type in the shared AppInfo
 * singleton. The public initServices is not called here, so other code must call it after
 * onCreate. That call adds the device Android ID to AppInfo, initializes JPush, and starts
 * AliveService only when the current process name equals the package name. Most failed lookups
 * fall back to an empty string or zero instead of throwing.
 */
package com.brivarex.k.dpcs;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brivarex.k.dpcs.service.AliveService;
import com.brivarex.k.dpcs.service.AppInfo;

import java.util.List;

public class MainApplication extends Application {
    private AliveService aliveService;
    private AppInfo appInfo;
    /**
     * Null until initServices runs, since onCreate does not set it.
     */
    public String uuid;
    /**
     * Filled from the "CHAN" meta-data entry during onCreate.
     */
    public String chan;
    public String appver;
    public int sysver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("MainApplication", "onCreate");
        initAppInfo();
    }

    private void initAppInfo() {
        chan = getMetaDate("CHAN");
        appver = getAppVersion();
        sysver = getAndroidSDKVersion();
        appInfo = AppInfo.getInstance();
        appInfo.setChan(chan);
        appInfo.setAppver(appver);
        appInfo.setSysver(sysver);
        appInfo.setSystype("android");
    }

    /**
     * Depends on initAppInfo having already assigned appInfo in onCreate; before that appInfo is
     * null.
     */
    private void initAppInfoUuid(String uuid) {
        appInfo.setUuid(uuid);
    }

    /**
     * The process check keeps AliveService to the process named after the package, while JPush is
     * initialized in whichever process calls this.
     */
    public void initServices() {
        uuid = getAndroidId();
        initAppInfoUuid(uuid);
        initJpush();
        String processName = getProcessName(this, android.os.Process.myPid());
        Log.i("processName", "" + processName);
        Log.i("getPackageName", getPackageName());
        // getProcessName returns null when the process list is unavailable or has no entry for
        // this pid; that is taken as not the main process.
        if (getPackageName().equals(processName)) {
            Log.i("Alive", "getInstance");
            aliveService = AliveService.getInstance(this);
            aliveService.startAlive();
        } else {
            Log.i("not main processName", "" + processName);
        }
    }

    private void initJpush() {
        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(false);
        // 初始化 JPush
        JPushInterface.init(this);
        Log.e("JPush", "run:--------->registrationId: " + JPushInterface.getRegistrationID(this));
    }

    /**
     * Scans the running process list for a matching pid and returns its name. It returns null when
     * the list is null or no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    /**
     * A key absent from the meta-data bundle makes getString return null, which is mapped to "". A
     * failed package lookup also returns "".
     */
    public String getMetaDate(String key) {
        String chan="";
        Log.i("getMetaDate", key);
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                chan = appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (chan != null) {
            return chan;
        } else {
            return "";
        }
    }

    /**
     * Build.VERSION.SDK is a string, so "30" parses to 30. A non-numeric value leaves version at
     * 0.
     */
    public int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        Log.i("getAndroidSDKVersion", "" + version);
        return version;
    }

    /**
     * Returns the manifest versionName, or "" when the package lookup throws.
     */
    public String getAppVersion(){
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getChan() {
        return chan;
    }
}
