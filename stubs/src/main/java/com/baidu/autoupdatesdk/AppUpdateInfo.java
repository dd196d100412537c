/*
 * Stand-in for Baidu's app-update SDK (its update service is a server this machine can't reach):
 * a release the service offers.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private final String appVersionName;
    private final long appSize;

    public AppUpdateInfo(String appVersionName, long appSize) {
        this.appVersionName = appVersionName;
        this.appSize = appSize;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    /**
     * Size in bytes.
     */
    public long getAppSize() {
        return appSize;
    }
}
