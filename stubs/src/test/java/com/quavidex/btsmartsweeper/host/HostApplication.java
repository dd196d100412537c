/*
 * Stand-in for the Android host's part of the app's start. A phone creates the BleApi service
 * when the application binds it; Robolectric creates no service and binds only to what was
 * registered before the bind. This subclass creates the real BleApi, registers its binder for
 * bindService, then runs the app's own onCreate unchanged. Display frames come only as the clock
 * advances (the screens run endless animations, which an eager frame loop would never finish).
 */
package com.quavidex.btsmartsweeper.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.quavidex.btsmartsweeper.BtSmartSweeperApplication;
import com.quavidex.btsmartsweeper.ble.BleApi;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

public class HostApplication extends BtSmartSweeperApplication {

    @Override
    public void onCreate() {
        ShadowChoreographer.setPaused(true);
        BleApi service = Robolectric.buildService(BleApi.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BleApi.class),
                service.onBind(new Intent(this, BleApi.class)));
        super.onCreate();
    }
}
