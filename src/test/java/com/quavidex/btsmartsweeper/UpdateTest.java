package com.quavidex.btsmartsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.quavidex.btsmartsweeper.activity.MainActivity;
import com.quavidex.btsmartsweeper.activity.UpdateDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class UpdateTest extends RunningApp {

    @After
    public void withdrawRelease() {
        BDAutoUpdateSDK.publishRelease(null);
    }

    private UpdateDialogActivity openDialog(MainActivity main, Intent request) {
        assertEquals(UpdateDialogActivity.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateDialogActivity.class, request).setup().get();
    }

    @Test
    public void confirmDownloadsWithProgressAndInstalls() {
        BDAutoUpdateSDK.publishRelease(new AppUpdateInfo("2.0", 300000));
        MainActivity main = launch();
        Intent request = shadowOf(main).getNextStartedActivity();
        UpdateDialogActivity dialog = openDialog(main, request);
        click(dialog, R.id.tv_done);
        assertTrue(dialog.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(dialog).getResultCode(), null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(2));

        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(300000, new File(install.getData().getPath()).length());
    }

    @Test
    public void cancelChangesNothingAndNoReleaseMeansNoDialog() {
        BDAutoUpdateSDK.publishRelease(new AppUpdateInfo("2.0", 1000));
        MainActivity main = launch();
        Intent request = shadowOf(main).getNextStartedActivity();
        UpdateDialogActivity dialog = openDialog(main, request);
        click(dialog, R.id.tv_cancel);
        assertTrue(dialog.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(dialog).getResultCode(), null);
        idle(500);
        assertNull(shadowOf(main).getNextStartedActivity());

        BDAutoUpdateSDK.publishRelease(null);
        BtSmartSweeperApplication.UPDATE_IS_UPDATE = true;
        MainActivity again = launch();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
