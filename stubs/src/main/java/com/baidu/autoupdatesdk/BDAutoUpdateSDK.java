/*
 * Stand-in for Baidu's app-update SDK (its update service is a server this machine can't reach).
 * The service knows no release until a test hands it one with publishRelease; a check then
 * answers on the main thread with the release, or with install info alone once the release's
 * file is downloaded. A download writes a file of the release's size into the
 * app's cache folder off the main thread and reports on the main thread; install hands the file
 * to the system's package installer.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BDAutoUpdateSDK {
    private static final int CHUNK = 8192;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static AppUpdateInfo release;
    private static String downloadedPath;

    /**
     * What the update service offers from now on; null withdraws it.
     */
    public static synchronized void publishRelease(AppUpdateInfo info) {
        release = info;
        downloadedPath = null;
    }

    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        final AppUpdateInfo info;
        final String path;
        synchronized (BDAutoUpdateSDK.class) {
            info = release;
            path = downloadedPath;
        }
        if (info == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (path != null && new File(path).exists()) {
                    callback.onCheckUpdateCallback(null, new AppUpdateInfoForInstall(path));
                } else {
                    callback.onCheckUpdateCallback(info, null);
                }
            }
        });
    }

    public static void cpUpdateDownload(Context context, final AppUpdateInfo info,
                                        final CPUpdateDownloadCallback callback) {
        final File file = new File(context.getCacheDir(), "update-" + info.getAppVersionName() + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
                long size = info.getAppSize();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    byte[] chunk = new byte[CHUNK];
                    long written = 0;
                    int lastPercent = -1;
                    while (written < size) {
                        int n = (int) Math.min(CHUNK, size - written);
                        out.write(chunk, 0, n);
                        written += n;
                        final int percent = (int) (written * 100 / size);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            final long received = written;
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onPercent(percent, received, info.getAppSize());
                                }
                            });
                        }
                    }
                } catch (final IOException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e, e.getMessage());
                        }
                    });
                    return;
                }
                synchronized (BDAutoUpdateSDK.class) {
                    if (info == release) {
                        downloadedPath = file.getPath();
                    }
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadComplete(file.getPath());
                        callback.onStop();
                    }
                });
            }
        }).start();
    }

    public static void cpUpdateInstall(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
