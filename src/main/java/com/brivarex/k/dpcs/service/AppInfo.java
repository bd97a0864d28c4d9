/*
 * Holds one shared set of app and device details that the alive task reads on each run. The
 * setters fill it; until they do, the string fields are null and sysver is 0, and those values are
 * what gets sent.
 */
package com.brivarex.k.dpcs.service;

public class AppInfo {
    public String uuid;
    public String chan;
    public String appver;
    public int sysver;
    public String systype;

    private static AppInfo appInfo;

    private AppInfo() {
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public void setChan(String chan) {
        this.chan = chan;
    }
    public void setAppver(String appver) {
        this.appver = appver;
    }
    public void setSysver(int sysver) {
        this.sysver = sysver;
    }
    public void setSystype(String systype) {
        this.systype = systype;
    }

    // 单例模式中获取唯一的AppInfo实例
    public static synchronized AppInfo getInstance() {
        // Synchronized lazy creation, so callers racing on the first call still get the same
        // instance.
        if( appInfo == null ) {
            appInfo = new AppInfo();
        }
        return appInfo;
    }
}
