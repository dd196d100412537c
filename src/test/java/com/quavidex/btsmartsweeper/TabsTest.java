/*
 * Drives the main screen's four tabs through the RunningApp helpers: it clicks each tab button and
 * checks the pager page and title, then moves the pager itself and checks that the radio button
 * and menu colour follow, and finally presses back twice to leave.
 */
package com.quavidex.btsmartsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.quavidex.btsmartsweeper.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends RunningApp {

    @Test
    public void buttonsAndSwipesSwitchPagesAndBackTwiceExits() {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.pager);
        // Parallel arrays indexed by page: clicking buttons[0] must show page 0 with the
        // operate_mode title, buttons[3] page 3 with device_conneted.
        int[] buttons = {R.id.rb_operatingmode, R.id.rb_reservationsetting, R.id.rb_timesetting, R.id.rb_devicecontected};
        int[] titles = {R.string.operate_mode, R.string.tv_reservation_clean, R.string.time_setting, R.string.device_conneted};
        for (int page = 0; page < 4; page++) {
            click(main, buttons[page]);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(string(titles[page]), text(main, R.id.tvTitle));
        }
        // Checked after the loop's last click, so the menu bar must carry the fourth tab's colour.
        assertEquals(app.getResources().getColor(R.color.tab_4_bg), backgroundColor(main.findViewById(R.id.tab_rg_menu)));

        pager.setCurrentItem(1);
        // Half a second of main-looper time lets the work posted by the page change run before the
        // radio group is read.
        idle(500);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_reservationsetting)).isChecked());
        assertEquals(app.getResources().getColor(R.color.tab_bg), backgroundColor(main.findViewById(R.id.tab_rg_menu)));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows the exit toast and leaves the activity running; the second
        // press, with no idle in between, must finish it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(string(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
