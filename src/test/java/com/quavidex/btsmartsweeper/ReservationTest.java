/*
 * Checks the reservation tab and its editor against the robot. The robot holds a reservation as
 * day bits (bit 0 Monday through bit 6 Sunday), a repeat flag, a 24-hour hour and a minute; the
 * tab shows these as a day label and a 12-hour time with a morning or afternoon label, and its
 * switch turns the reservation on or off. The tests cover editing and sending, the refusals when
 * the robot is off or no day is picked, and the conversions both ways.
 */
package com.quavidex.btsmartsweeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavidex.btsmartsweeper.activity.MainActivity;
import com.quavidex.btsmartsweeper.activity.ReservationCleanActivity;
import com.quavidex.btsmartsweeper.ble.EnumDayOfWeek;
import com.quavidex.btsmartsweeper.ble.Protocol;
import com.quavidex.btsmartsweeper.customerview.NumberPickerView;
import com.quavidex.btsmartsweeper.fragment.ReservationSettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ReservationTest extends RunningApp {

    private Intent edit(MainActivity main) {
        click(main, R.id.tv_edit);
        // The edit tap must start the editor for a result; the returned intent is reused later to
        // deliver that result.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ReservationCleanActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Sets each weekday row of the editor (Sunday first) as given, tapping the rows that differ.
     */
    private static void chooseDays(ReservationCleanActivity editor, boolean... days) {
        ListView list = editor.findViewById(R.id.lv_weekday);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < days.length; i++) {
            android.view.View row = adapter.getView(i, null, list);
            // Only rows whose check state differs are clicked, since a click toggles the row.
            if (((CheckBox) row.findViewById(R.id.cb_weekday)).isChecked() != days[i]) {
                list.performItemClick(row, i, i);
            }
        }
    }

    @Test
    public void editedReservationIsShownAndSent() {
        robot.setPower(true);
        MainActivity main = launchLinked();
        click(main, R.id.rb_reservationsetting);
        // Before any edit the tab shows 12:00 morning with no repeat.
        assertEquals("12:", text(main, R.id.tv_hour));
        assertEquals(string(R.string.tv_shangwu), text(main, R.id.tv_shangxiawu));
        assertEquals(string(R.string.tv_no), text(main, R.id.tv_yes_or_no));
        // Turning the switch on sends the default: day bits 0x1F (Monday to Friday), no repeat,
        // 0:00.
        click(main, R.id.cbb_time);
        assertArrayEquals(new int[]{0x1F, 0, 0, 0}, robot.reservation());

        Intent request = edit(main);
        ReservationCleanActivity editor = Robolectric.buildActivity(ReservationCleanActivity.class, request).setup().get();
        NumberPickerView hour = editor.findViewById(R.id.numberpicker_hour);
        // The hour picker's value is one less than the hour it shows: 11 shows 12.
        assertEquals(11, hour.getValue());
        assertEquals("12", hour.getDisplayedValues()[hour.getValue()]);
        // Hour value 2 shows 3; with afternoon (value 1) and minute 30 this is 15:30.
        hour.setValue(2);
        ((NumberPickerView) editor.findViewById(R.id.numberpicker_shangxiawu)).setValue(1);
        ((NumberPickerView) editor.findViewById(R.id.numberpicker_minute)).setValue(30);
        // Rows run Sunday first, so this picks Monday and Wednesday, day bits 0x05.
        chooseDays(editor, false, true, false, true, false, false, false);
        CheckBox repeat = editor.findViewById(R.id.cbb_cycleclean);
        repeat.performClick();
        assertTrue(repeat.isChecked());
        click(editor, R.id.tv_save);
        assertTrue(editor.isFinishing());

        // Delivers the editor's result to the main screen, whose tab sends it to the robot and
        // redraws.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle(100);
        assertEquals("3:", text(main, R.id.tv_hour));
        assertEquals("30", text(main, R.id.tv_minute));
        assertEquals(string(R.string.tv_xiawu), text(main, R.id.tv_shangxiawu));
        assertEquals("Monday Wednesday", text(main, R.id.tv_selector_time));
        assertEquals(string(R.string.tv_yes), text(main, R.id.tv_yes_or_no));
        // The robot holds Monday and Wednesday, repeat on, 15:30.
        assertArrayEquals(new int[]{0x05, 1, 15, 30}, robot.reservation());

        // Switching off clears the day bits but keeps repeat, hour and minute.
        click(main, R.id.cbb_time);
        assertArrayEquals(new int[]{0, 1, 15, 30}, robot.reservation());
    }

    @Test
    public void editRefusesWithTheRobotOffAndSaveRefusesWithNoDay() {
        MainActivity main = launchLinked();
        click(main, R.id.rb_reservationsetting);
        // With the robot off, edit only shows the sleep-switch-off toast and opens nothing.
        click(main, R.id.tv_edit);
        assertEquals(string(R.string.sleepswitchstate_off), ShadowToast.getTextOfLatestToast());

        // The robot is switched on and its state re-read, so the edit tap can open the editor.
        click(main, R.id.rb_operatingmode);
        click(main, R.id.img_swich);
        click(main, R.id.rb_reservationsetting);
        robot.setPower(true);
        app.getBleApiService().mProtocol.getDeviceInfo(MAC);
        idle(100);
        ReservationCleanActivity editor = Robolectric.buildActivity(ReservationCleanActivity.class, edit(main)).setup().get();
        chooseDays(editor, false, false, false, false, false, false, false);
        // Saving with no day picked is refused with a toast, and the editor stays open.
        click(editor, R.id.tv_save);
        assertEquals(string(R.string.toast_selector_time), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void dayLabelsAndTwelveHourTimesConvertBothWays() {
        robot.setPower(true);
        MainActivity main = launchLinked();
        click(main, R.id.rb_reservationsetting);
        click(main, R.id.cbb_time);
        ReservationSettingFragment tab = (ReservationSettingFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // 12 morning maps to 0, 12 afternoon to 12 and 3 afternoon to 15; the last row shows how a
        // free list of days comes back.
        Object[][] cases = {
                // label, 12-hour, AM/PM, day bits, 24-hour, label shown back
                {string(R.string.days), 12, R.string.tv_shangwu, 0x1F, 0, string(R.string.days)},
                {string(R.string.weekend), 12, R.string.tv_xiawu, 0x60, 12, string(R.string.weekend)},
                {string(R.string.everyday), 3, R.string.tv_xiawu, 0x7F, 15, string(R.string.everyday)},
                {"Sunday Tuesday", 9, R.string.tv_shangwu, 0x42, 9, "Sunday Tuesday "},
        };
        for (Object[] c : cases) {
            Intent data = new Intent().putExtra("cycle_clean", string(R.string.tv_no)).putExtra("weekday", (String) c[0])
                    .putExtra("shangxiawu", string((Integer) c[2])).putExtra("hour", (Integer) c[1]).putExtra("minute", 5);
            tab.onActivityResult(1, Activity.RESULT_OK, data);
            // The second field is 0 because cycle_clean is tv_no in every case.
            assertArrayEquals(new int[]{(Integer) c[3], 0, (Integer) c[4], 5}, robot.reservation());
        }
        for (Object[] c : cases) {
            List<EnumDayOfWeek> days = new ArrayList<EnumDayOfWeek>();
            // Turns the day bits back into EnumDayOfWeek values by bit index, e.g. 0x42 gives bits
            // 1 and 6, Tuesday and Sunday.
            for (int bit = 0; bit < 7; bit++) {
                if (((Integer) c[3] & (1 << bit)) != 0) {
                    days.add(EnumDayOfWeek.valueof(bit));
                }
            }
            Protocol protocol = app.getBleApiService().mProtocol;
            // The double cast unboxes the hour and then narrows it to a byte; getDeviceInfo makes
            // the app read the new reservation back.
            protocol.setReservation(MAC, false, days.toArray(new EnumDayOfWeek[0]), (byte) (int) (Integer) c[4], (byte) 5);
            protocol.getDeviceInfo(MAC);
            idle(100);
            // Named groups come back as their own labels, while a free list of days comes back as
            // names ending in a space, unlike the label passed straight from the editor.
            assertEquals(c[5], text(main, R.id.tv_selector_time));
            assertEquals(c[1] + ":", text(main, R.id.tv_hour));
            assertEquals(string((Integer) c[2]), text(main, R.id.tv_shangxiawu));
        }
    }
}
