/*
 * Covers pairing from the main screen's pairing button. With Bluetooth on, the scanner lists the
 * robot by name, and tapping it connects, saves its address and reopens the main screen, which
 * then shows the connected state. With Bluetooth off, a dialog asks first: cancel starts nothing,
 * confirm asks the system to enable Bluetooth and, once that succeeds, opens the scanner, whose
 * cancel button closes it.
 */
package com.quavidex.btsmartsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavidex.btsmartsweeper.activity.MainActivity;
import com.quavidex.btsmartsweeper.activity.ScannerActivity;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

public class PairingTest extends RunningApp {

    /**
     * Set by openScanner, which each test calls, so closeScanner can tear the scanner down after
     * every test.
     */
    private ActivityController<ScannerActivity> scanner;

    @After
    public void closeScanner() {
        scanner.pause().stop().destroy();
    }

    private ScannerActivity openScanner(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early if the main screen started anything other than the scanner.
        assertEquals(ScannerActivity.class.getName(), intent.getComponent().getClassName());
        scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup();
        return scanner.get();
    }

    @Test
    public void robotFoundByNameIsConnectedAndSaved() {
        MainActivity main = launch();
        click(main, R.id.btn_StartPairing);
        ScannerActivity list = openScanner(main);
        ListView devices = ((PullToRefreshListView) list.findViewById(R.id.lv_device)).getRefreshableView();
        // Waits for the scan to fill the list beyond a single child before reading the device
        // name.
        waitUntil(() -> devices.getChildCount() > 1);
        assertEquals(NAME, text(list, R.id.tv_device));

        click(list, R.id.RelativeLayout1);
        // The test waits for the scanner to finish before checking the saved address and the
        // intent back to the main screen.
        waitUntil(list::isFinishing);
        assertEquals(MAC, SharePreferecnceUtil.getMacAddress(app));
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        MainActivity returned = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        waitUntil(() -> string(R.string.ble_connected).equals(text(returned, R.id.tv_state)));
    }

    @Test
    public void withBluetoothOffTheDialogAsksAndTheAnswerOpensTheScanner() {
        MainActivity main = launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(main, R.id.btn_StartPairing);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_cancle).performClick();
        // Cancel must start neither the enable request nor the scanner.
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.btn_StartPairing);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_done).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Bluetooth is switched on before the result arrives, so the main screen goes on to open
        // the scanner.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        ScannerActivity list = openScanner(main);

        click(list, R.id.tv_cancel);
        assertTrue(list.isFinishing());
    }
}
