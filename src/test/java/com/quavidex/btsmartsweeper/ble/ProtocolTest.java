/*
 * Checks how BleApi turns notification bytes from the robot into messages: each test builds frames
 * with Robot.frame, feeds them to prasedata and reads what Protocol posts to a handler on the main
 * looper. The handler stores copies because a Message may be recycled once handled, so the tests
 * assert on the copies' what and obj fields.
 */
package com.quavidex.btsmartsweeper.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavidex.btsmartsweeper.host.HostApplication;
import com.quavidex.btsmartsweeper.host.Robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The robot's replies as Protocol parses them, fed to BleApi as raw notification bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ProtocolTest {
    private static final String MAC = "00:11:22:33:44:55";
    private final List<Message> messages = new ArrayList<Message>();
    private BleApi bleApi;

    @Before
    public void setUp() {
        // Only onCreate has run; mProtocol is reached directly from this package so its handler
        // can be replaced.
        bleApi = Robolectric.buildService(BleApi.class).create().get();
        bleApi.mProtocol.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = new Message();
                copy.copyFrom(msg);
                messages.add(copy);
            }
        });
    }

    /**
     * Every notification goes through prasedata in order under the same address, and the main
     * looper is idled once at the end so all posted messages are handled before the assertions.
     */
    private void feed(byte[]... notifications) {
        for (byte[] n : notifications) {
            bleApi.prasedata(MAC, n);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins arrays end to end in argument order; for example two stray bytes and an 11-byte frame
     * give a 13-byte array.
     */
    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] p : parts) {
            length += p.length;
        }
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, at, p.length);
            at += p.length;
        }
        return all;
    }

    @Test
    public void deviceInfoFrameGivesEveryField() {
        // mode 3, charging, return to charge, power; direction 4, battery 2; Monday, Sunday, loop;
        // 15:07; error 18
        feed(Robot.frame(0x20, 0x03 | 0x10 | 0x40 | 0x80, 0x04 | (2 << 4), 0x01 | 0x40 | 0x80, 15, 7, 18));
        // Exactly one message, with what 1, must carry the parsed DeviceInfo.
        assertEquals(1, messages.size());
        assertEquals(1, messages.get(0).what);
        DeviceInfo info = (DeviceInfo) messages.get(0).obj;
        assertEquals(3, info.getClearningMode());
        assertEquals(1, info.getCharging());
        assertEquals(1, info.getAutoCharging());
        assertEquals(1, info.getSleepSwitchState());
        assertEquals(4, info.getDirection());
        assertEquals(2, info.getBattery());
        assertTrue(info.isLoopClean());
        assertEquals(Arrays.asList(EnumDayOfWeek.MONDAY, EnumDayOfWeek.SUNDAY), Arrays.asList(info.getWeeks()));
        assertEquals(15, info.getHour());
        assertEquals(7, info.getMinute());
        assertEquals(18, info.getErrCode());
    }

    @Test
    public void timeFrameGivesWeekHourMinute() {
        // A 0x0D frame with three data bytes arrives as message 2 whose obj holds those bytes
        // unchanged.
        feed(Robot.frame(0x0D, 3, 21, 45));
        assertEquals(2, messages.get(0).what);
        assertArrayEquals(new byte[]{3, 21, 45}, (byte[]) messages.get(0).obj);
    }

    @Test
    public void framesAreReassembledAcrossNotifications() {
        byte[] time = Robot.frame(0x0D, 5, 6, 7);
        // The second byte 0x30 is 3 << 4, so the high nibble gives battery 3, the same way 2 << 4
        // gave battery 2 in the first test.
        byte[] info = Robot.frame(0x20, 0x81, 0x30, 0, 8, 0, 0);
        // split over two notifications, then two frames in one with bytes before the header
        feed(Arrays.copyOfRange(time, 0, 6), Arrays.copyOfRange(time, 6, 11));
        feed(concat(new byte[]{0x12, 0x34}, info, time));
        // Three messages in order: the time frame rebuilt from its 6-byte and 5-byte pieces, then
        // the info frame and the time frame found after the stray bytes of the joined
        // notification.
        assertEquals(3, messages.size());
        assertArrayEquals(new byte[]{5, 6, 7}, (byte[]) messages.get(0).obj);
        assertEquals(3, ((DeviceInfo) messages.get(1).obj).getBattery());
        assertEquals(2, messages.get(2).what);
    }

    @Test
    public void frameWithWrongChecksumIsIgnored() {
        byte[] bad = Robot.frame(0x0D, 1, 2, 3);
        // Index 10 is the frame's last byte; changing it must make the parser drop this frame
        // without losing the good frame fed after it.
        bad[10]++;
        feed(bad, Robot.frame(0x0D, 4, 5, 6));
        assertEquals(1, messages.size());
        assertArrayEquals(new byte[]{4, 5, 6}, (byte[]) messages.get(0).obj);
    }
}
