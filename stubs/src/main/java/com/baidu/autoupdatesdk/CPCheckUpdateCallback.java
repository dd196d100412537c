/*
 * Stand-in for Baidu's app-update SDK: the answer to an update check.
 */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo appInfo, AppUpdateInfoForInstall installInfo);
}
