/*
 * Drives the clock tab against the robot. The tab shows the robot's weekday and a 12-hour time
 * with a morning or afternoon label, advances it once a minute, and passes edits from
 * TimeSettingActivity back to the robot as a 24-hour time. The tests check the display, both
 * directions of the conversion, roll-over across hours, noon and the week, and that the minute
 * timer thread ends when another tab is chosen.
 */
package com.quavidex.btsmartsweeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.quavidex.btsmartsweeper.activity.MainActivity;
import com.quavidex.btsmartsweeper.activity.TimeSettingActivity;
import com.quavidex.btsmartsweeper.ble.Protocol;
import com.quavidex.btsmartsweeper.customerview.NumberPickerView;
import com.quavidex.btsmartsweeper.fragment.TimeSettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;

public class ClockTest extends RunningApp {

    private MainActivity main;
    /**
     * Timer threads alive before the tab opens, so a later check can tell whether the tab's own
     * timer has stopped.
     */
    private Set<Thread> timersBeforeTab;

    private TimeSettingFragment openClockTab() {
        robot.setPower(true);
        main = launchLinked();
        timersBeforeTab = timerThreads();
        click(main, R.id.rb_timesetting);
        // ViewPager fragments are tagged android:switcher:<pager id>:<index>; index 2 is the clock
        // tab.
        return (TimeSettingFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
    }

    private void assertClock(String weekday, String hour, String minute, int halfDay) {
        assertEquals(weekday, text(main, R.id.tv_weekday));
        assertEquals(hour, text(main, R.id.tv_hour));
        assertEquals(minute, text(main, R.id.tv_minute));
        assertEquals(string(halfDay), text(main, R.id.tv_shangxiawu));
    }

    /**
     * What the fragment's minute timer does once a minute.
     */
    private static void minutePasses(TimeSettingFragment tab) throws Exception {
        // Reaches the fragment's private handler and sends message 2 directly, so a minute passes
        // without waiting a real minute.
        java.lang.reflect.Field handler = TimeSettingFragment.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(tab)).sendEmptyMessage(2);
        idle(10);
    }

    private void robotClock(int weekday, int hour, int minute) {
        Protocol protocol = app.getBleApiService().mProtocol;
        protocol.setTime(MAC, (byte) weekday, (byte) hour, (byte) minute);
        // getTime asks the robot for its clock so the tab redraws from the reply.
        protocol.getTime(MAC);
        idle(100);
    }

    @Test
    public void theTabShowsTheRobotsClockAndSavesANewOne() throws Exception {
        TimeSettingFragment tab = openClockTab();
        assertClock("Monday", "8:", "00", R.string.tv_shangwu);
        minutePasses(tab);
        // One tick moves 8:00 to 8:01, and the editor opened below starts from that ticked time.
        assertClock("Monday", "8:", "01", R.string.tv_shangwu);

        click(main, R.id.tv_edit);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Main is paused and stopped while the editor is in front and restarted only after the
        // result is delivered, as when the editor covers it.
        mainController.pause().stop();
        TimeSettingActivity editor = Robolectric.buildActivity(TimeSettingActivity.class, request).setup().get();
        NumberPickerView weekday = editor.findViewById(R.id.numberpicker_weekday);
        NumberPickerView hour = editor.findViewById(R.id.numberpicker_hour);
        NumberPickerView minute = editor.findViewById(R.id.numberpicker_minute);
        // Weekday value 0 is Monday; the hour is checked by its displayed text, and minute value 1
        // carries the tick.
        assertEquals(0, weekday.getValue());
        assertEquals("8", hour.getDisplayedValues()[hour.getValue()]);
        assertEquals(1, minute.getValue());
        // Weekday 4 (Friday), afternoon, hour value 2 (shown as 3) and minute 45 must reach the
        // robot as weekday 5 at 15:45, since the robot counts Monday as 1.
        weekday.setValue(4);
        ((NumberPickerView) editor.findViewById(R.id.numberpicker_shangxiawu)).setValue(1);
        hour.setValue(2);
        minute.setValue(45);
        click(editor, R.id.tv_time_save);

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertArrayEquals(new int[]{5, 15, 45}, robot.clock());
        mainController.restart().resume();
        idle(500);
        // After resuming, the tab shows the robot's new clock in 12-hour form.
        assertClock("Friday", "3:", "45", R.string.tv_xiawu);
    }

    @Test
    public void twelveAndTwentyFourHourClocksConvertBothWays() {
        TimeSettingFragment tab = openClockTab();
        // Each case: 12-hour hour, index into halfDays (0 morning, 1 afternoon), expected 24-hour
        // hour, expected label; 12 morning is 0, 12 afternoon stays 12, 3 afternoon is 15.
        int[][] cases = {{12, 0, 0, R.string.tv_shangwu}, {12, 1, 12, R.string.tv_xiawu}, {3, 1, 15, R.string.tv_xiawu}};
        String[] halfDays = {string(R.string.tv_shangwu), string(R.string.tv_xiawu)};
        for (int[] c : cases) {
            tab.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("weekday", "Tuesday")
                    .putExtra("shangxiawu", halfDays[c[1]]).putExtra("hour", c[0]).putExtra("minute", 7));
            // Tuesday reaches the robot as weekday 2.
            assertArrayEquals(new int[]{2, c[2], 7}, robot.clock());
        }
        // Reverse direction: the robot reports Wednesday (3) at each 24-hour time and the tab must
        // show the matching 12-hour form.
        for (int[] c : cases) {
            robotClock(3, c[2], 7);
            assertClock("Wednesday", c[0] + ":", "07", c[3]);
        }
    }

    @Test
    public void theMinuteTickRollsOverAndStopsWhenTheTabCloses() throws Exception {
        TimeSettingFragment tab = openClockTab();
        Object[][] cases = {
                // robot's weekday, hour, minute; then what the tab shows a minute later
                {1, 8, 5, "Monday", "8:", "06", R.string.tv_shangwu},
                {1, 8, 59, "Monday", "9:", "00", R.string.tv_shangwu},
                {1, 11, 59, "Monday", "12:", "00", R.string.tv_xiawu},
                {1, 12, 59, "Monday", "1:", "00", R.string.tv_xiawu},
                {7, 23, 59, "Monday", "12:", "00", R.string.tv_shangwu},
        };
        // Rows cover a plain minute, an hour change, 11:59 into 12:00 with the afternoon label,
        // 12:59 into 1:00, and Sunday (7) at 23:59 wrapping to Monday 12:00 morning.
        for (Object[] c : cases) {
            robotClock((Integer) c[0], (Integer) c[1], (Integer) c[2]);
            minutePasses(tab);
            assertClock((String) c[3], (String) c[4], (String) c[5], (Integer) c[6]);
        }

        // Leaving the tab must stop its minute timer: no timer thread beyond the earlier snapshot
        // may remain.
        click(main, R.id.rb_operatingmode);
        waitUntil(() -> timersBeforeTab.containsAll(timerThreads()));
    }
}
