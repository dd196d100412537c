/*
 * Exercises the operating controls against the robot and checks the bytes it receives. The power
 * switch toggles the robot and refuses with a toast when the robot is out of range or none is
 * saved; mode buttons send a mode and mark it with a label and a ring; the direction pad drives
 * only while pressed; and each command frame is checked byte by byte.
 */
package com.quavidex.btsmartsweeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quavidex.btsmartsweeper.activity.MainActivity;
import com.quavidex.btsmartsweeper.host.Robot;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

public class OperatingTest extends RunningApp {

    private byte[] lastFrame() {
        List<byte[]> frames = robot.received();
        // Most recent frame the robot received; needs at least one to have been sent.
        return frames.get(frames.size() - 1);
    }

    @Test
    public void theSwitchTurnsTheRobotOnAndOff() {
        MainActivity main = launchLinked();
        click(main, R.id.img_swich);
        assertTrue(robot.isOn());
        // Switching on is sent as command 1 with payload 1.
        assertArrayEquals(Robot.frame(1, 1), lastFrame());
        click(main, R.id.img_swich);
        assertFalse(robot.isOn());

        robot.leaveRange();
        idle(100);
        // Frame count before the refused tap; it must not grow.
        int sent = robot.received().size();
        click(main, R.id.img_swich);
        assertEquals(string(R.string.ble_diconnect), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, robot.received().size());
    }

    @Test
    public void theSwitchWithNoRobotSavedSaysUnbound() {
        MainActivity main = launch();
        click(main, R.id.rb_operatingmode);
        click(main, R.id.img_swich);
        assertEquals(string(R.string.unbind), ShadowToast.getTextOfLatestToast());
        assertTrue(robot.received().isEmpty());
    }

    @Test
    public void modesAreSentAndShown() {
        robot.setPower(true);
        MainActivity main = launchLinked();
        // Each row: button, its ring, its label and the mode number the robot should hold.
        int[][] modes = {
                {R.id.img_auto_clean, R.id.img_auto_clean_ring, R.string.auto_clean, 1},
                {R.id.img_enphhasis_clean, R.id.img_enphhasis_clean_ring, R.string.focus_clean, 2},
                {R.id.img_around_clean, R.id.img_around_clean_ring, R.string.border_clean, 3},
        };
        for (int[] mode : modes) {
            click(main, mode[0]);
            assertEquals(mode[3], robot.mode());
            assertEquals(string(mode[2]), text(main, R.id.tv_mode));
            assertEquals(View.VISIBLE, ring(main, mode[0], mode[1]).getVisibility());
        }
        // Tapping the active mode again cancels it: mode 0, empty label and a hidden ring.
        click(main, R.id.img_around_clean);
        assertEquals(0, robot.mode());
        assertEquals("", text(main, R.id.tv_mode));
        assertEquals(View.INVISIBLE, ring(main, R.id.img_around_clean, R.id.img_around_clean_ring).getVisibility());

        click(main, R.id.img_auto_clean);
        // Stop also leaves mode 0 but, unlike cancelling, shows the stop label and its own ring.
        click(main, R.id.img_stop_clean);
        assertEquals(0, robot.mode());
        assertEquals(string(R.string.stop_clean), text(main, R.id.tv_mode));
        assertEquals(View.VISIBLE, ring(main, R.id.img_stop_clean, R.id.img_stop_clean_ring).getVisibility());

        // Return to charge toggles: the first tap sets it to 1, the second back to 0 with the
        // label cleared.
        click(main, R.id.img_back_electricize);
        assertEquals(1, robot.returnToCharge());
        assertEquals(string(R.string.return_charge), text(main, R.id.tv_mode));
        assertEquals(View.VISIBLE, ring(main, R.id.img_back_electricize, R.id.img_back_electricize_ring).getVisibility());
        click(main, R.id.img_back_electricize);
        assertEquals(0, robot.returnToCharge());
        assertEquals("", text(main, R.id.tv_mode));
    }

    /**
     * The ring around a mode button the user sees.
     */
    private static View ring(MainActivity main, int button, int ring) {
        // Searches only within the parent of the visible button rather than the whole activity.
        return ((View) visible(main, button).getParent()).findViewById(ring);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (10, 10) with no meta state, sent straight to the view so its
        // touch handling sees a press or a release.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void theDirectionPadDrivesWhilePressed() {
        robot.setPower(true);
        MainActivity main = launchLinked();
        Set<Thread> timers = timerThreads();
        // Up is pressed twice to check that a second press after a release still drives;
        // directions are up 1, down 2, left 3, right 4, and 0 on release.
        int[] pads = {R.id.layout_up, R.id.layout_up, R.id.layout_down, R.id.layout_left, R.id.layout_right};
        int[] directions = {1, 1, 2, 3, 4};
        for (int i = 0; i < pads.length; i++) {
            View pad = visible(main, pads[i]);
            touch(pad, MotionEvent.ACTION_DOWN);
            assertEquals(directions[i], robot.direction());
            touch(pad, MotionEvent.ACTION_UP);
            assertEquals(0, robot.direction());
        }
        // Any timer started while a pad was held must be gone after release.
        waitUntil(() -> timers.containsAll(timerThreads()));
    }

    @Test
    public void framesReachTheRobotWithHeaderVersionPayloadAndChecksum() {
        launchLinked();
        com.quavidex.btsmartsweeper.ble.Protocol protocol = app.getBleApiService().mProtocol;
        int before = robot.received().size();
        protocol.setSleepSwitch(MAC, (byte) 1);
        protocol.setCleaningMode(MAC, (byte) 2);
        protocol.setAutoBackCharge(MAC, (byte) 1);
        protocol.setDirection(MAC, (byte) 3);
        protocol.setTime(MAC, (byte) 7, (byte) 23, (byte) 59);
        // The reservation byte sets bit 7 for repeat, bit 6 for Sunday and bit 0 for Monday,
        // giving 0xC1.
        protocol.setReservation(MAC, true, new com.quavidex.btsmartsweeper.ble.EnumDayOfWeek[]{
                com.quavidex.btsmartsweeper.ble.EnumDayOfWeek.MONDAY, com.quavidex.btsmartsweeper.ble.EnumDayOfWeek.SUNDAY},
                (byte) 6, (byte) 30);
        protocol.getDeviceInfo(MAC);
        protocol.getTime(MAC);
        List<byte[]> frames = robot.received().subList(before, robot.received().size());
        // Each frame is 11 bytes: header AA 55, version 1, command, six payload bytes and a
        // checksum, the low byte of command plus payload without header or version; for the time
        // frame 5+7+23+59=94, for the reservation 6+0xC1+6+30=235=0xEB.
        byte[][] expected = {
                {(byte) 0xAA, 0x55, 1, 1, 1, 0, 0, 0, 0, 0, 2},
                {(byte) 0xAA, 0x55, 1, 1, 1, 0, 0, 0, 0, 0, 2},
                {(byte) 0xAA, 0x55, 1, 2, 2, 0, 0, 0, 0, 0, 4},
                {(byte) 0xAA, 0x55, 1, 3, 1, 0, 0, 0, 0, 0, 4},
                {(byte) 0xAA, 0x55, 1, 4, 3, 0, 0, 0, 0, 0, 7},
                {(byte) 0xAA, 0x55, 1, 5, 7, 23, 59, 0, 0, 0, 94},
                {(byte) 0xAA, 0x55, 1, 6, (byte) 0xC1, 6, 30, 0, 0, 0, (byte) 0xEB},
                {(byte) 0xAA, 0x55, 1, 0x0B, 0, 0, 0, 0, 0, 0, 11},
                {(byte) 0xAA, 0x55, 1, 0x0C, 0, 0, 0, 0, 0, 0, 12},
        };
        // Eight calls give nine frames: the sleep-switch frame appears twice before the
        // cleaning-mode frame.
        assertEquals(expected.length, frames.size());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals("frame " + i, expected[i], frames.get(i));
        }
    }
}
