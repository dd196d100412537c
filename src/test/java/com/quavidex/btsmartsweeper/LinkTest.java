/*
 * Checks how both main tabs follow the Bluetooth link: the state text and battery icon on each
 * tab, the disconnect text once the robot leaves range, the charging animation, and that an
 * explicit disconnect clears the saved address and no reconnection follows.
 */
package com.quavidex.btsmartsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.quavidex.btsmartsweeper.activity.MainActivity;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;

import org.junit.Test;

public class LinkTest extends RunningApp {

    @Test
    public void bothTabsFollowTheLinkAndShowTheBattery() {
        robot.setBattery(2);
        MainActivity main = launchLinked();
        waitUntil(() -> string(R.string.ble_connected).equals(text(main, R.id.tv_state)));
        assertEquals(R.drawable.white_battery_two, imageOf(visible(main, R.id.img_battery)));
        click(main, R.id.rb_devicecontected);
        assertEquals(string(R.string.ble_connected), text(main, R.id.tv_state));
        // The device tab uses the plain icon set where the operating tab uses the white one, both
        // picked from the same battery level 2.
        assertEquals(R.drawable.battery_two, imageOf(visible(main, R.id.img_battery)));

        robot.leaveRange();
        idle(100);
        assertEquals(string(R.string.diconnect), text(main, R.id.tv_state));
        click(main, R.id.rb_operatingmode);
        assertEquals(string(R.string.diconnect), text(main, R.id.tv_state));
    }

    @Test
    public void aChargingRobotShowsTheChargingAnimation() {
        robot.setCharging(true);
        MainActivity main = launchLinked();
        ImageView battery = visible(main, R.id.img_battery);
        assertEquals(R.drawable.white_battery_zero, imageOf(battery));
        // While charging, the image is the empty white icon and the animation in the background
        // must be running.
        assertTrue(((AnimationDrawable) battery.getBackground()).isRunning());
    }

    @Test
    public void disconnectForgetsTheRobotAndDoesNotReconnect() {
        MainActivity main = launchLinked();
        click(main, R.id.rb_devicecontected);
        click(main, R.id.btn_disconnect);
        assertEquals("", SharePreferecnceUtil.getMacAddress(app));
        assertEquals(View.VISIBLE, visible(main, R.id.layout_pairing).getVisibility());
        assertEquals(app.getResources().getColor(R.color.tab_4_bg), backgroundColor(main.findViewById(R.id.tab_rg_menu)));
        // Fifteen seconds of idle time give any retry a chance to run; the connect state must
        // still be 0.
        idle(15000);
        assertEquals(0, app.getBleApiService().getConnectState(MAC));
    }
}
