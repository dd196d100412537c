/*
 * Checks what the main screen shows right after launch. With no robot saved, the Bluetooth service
 * exists, the device tab is selected, the pairing panel is shown and the tab bar has the tab_4_bg
 * colour. With a robot saved, the operating tab is selected, the link comes up by itself, and the
 * robot's battery level picks the icon, here level 3 giving white_battery_three.
 */
package com.quavidex.btsmartsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.quavidex.btsmartsweeper.activity.MainActivity;

import org.junit.Test;

public class AppStartTest extends RunningApp {

    @Test
    public void withNothingSavedOpensOnThePairingPanel() {
        MainActivity main = launch();
        assertNotNull(app.getBleApiService());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_devicecontected)).isChecked());
        assertEquals(View.VISIBLE, visible(main, R.id.layout_pairing).getVisibility());
        assertEquals(app.getResources().getColor(R.color.tab_4_bg), backgroundColor(main.findViewById(R.id.tab_rg_menu)));
    }

    @Test
    public void withTheRobotSavedConnectsByItselfAndShowsItsBattery() {
        robot.setBattery(3);
        MainActivity main = launchLinked();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_operatingmode)).isChecked());
        waitUntil(() -> string(R.string.ble_connected).equals(text(main, R.id.tv_state)));
        assertEquals(R.drawable.white_battery_three, imageOf(visible(main, R.id.img_battery)));
    }
}
