/*
 * Exercises the app's update flow: a test publishes a release to BDAutoUpdateSDK, launches the
 * main screen, answers the UpdateDialogActivity it starts, then follows the notification, the
 * download and the install intent. The published release is static state, so it is withdrawn after
 * every test, and UPDATE_IS_UPDATE is set true again before each relaunch, as the Before method
 * does for the first launch.
 */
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

    /**
     * Starts the app with a release on offer and answers its update dialog with the button.
     */
    private MainActivity answerUpdateDialog(long size, int button) {
        // Version "2.0" with a size in bytes; BDAutoUpdateSDK writes a file of exactly that size
        // when it is downloaded.
        BDAutoUpdateSDK.publishRelease(new AppUpdateInfo("2.0", size));
        return answerUpdateDialog(launch(), button);
    }

    private static MainActivity answerUpdateDialog(MainActivity main, int button) {
        // The launch must have started the dialog as its next activity; the dialog is then built
        // from that same intent.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), request.getComponent().getClassName());
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, request).setup().get();
        click(dialog, button);
        assertTrue(dialog.isFinishing());
        // Passes the dialog's result code back to the main screen as the reply to that request
        // intent.
        shadowOf(main).receiveResult(request, shadowOf(dialog).getResultCode(), null);
        return main;
    }

    @Test
    public void confirmDownloadsWithProgressAndInstallsAndALaterStartOffersTheFile() {
        MainActivity main = answerUpdateDialog(300000, R.id.tv_done);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 2 must exist once the download has been confirmed.
        assertNotNull(shadowOf(notifications).getNotification(2));

        // BDAutoUpdateSDK downloads on its own thread, so the test polls until the install intent
        // has been started.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed to the installer holds all 300000 bytes offered.
        assertEquals(300000, new File(install.getData().getPath()).length());

        // After a restart, BDAutoUpdateSDK's check answers with install info for the file already
        // downloaded, so confirming the new dialog must start an install of the same file.
        mainController.pause().stop().destroy();
        BtSmartSweeperApplication.UPDATE_IS_UPDATE = true;
        MainActivity later = answerUpdateDialog(launch(), R.id.tv_done);
        assertEquals(install.getData(), shadowOf(later).getNextStartedActivity().getData());
    }

    @Test
    public void cancelChangesNothingAndNoReleaseMeansNoDialog() {
        MainActivity main = answerUpdateDialog(1000, R.id.tv_cancel);
        idle(500);
        assertNull(shadowOf(main).getNextStartedActivity());

        // With no release, BDAutoUpdateSDK's check returns without calling back, so the new launch
        // starts no dialog.
        BDAutoUpdateSDK.publishRelease(null);
        BtSmartSweeperApplication.UPDATE_IS_UPDATE = true;
        MainActivity again = launch();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
