/*
 * Stand-in for the sweeping robot (a device), through Robolectric's Bluetooth shadows. It turns
 * Bluetooth on and advertises its name and service fff0; on each GATT connection it offers
 * characteristic fff4 (write and notify), reads every written 11-byte frame, keeps its state and
 * answers the device-info (0x0B) and clock (0x0C) requests with notifications. What a person can do
 * to a robot (battery, charging, a fault, carrying it out of range) is settable.
 */
package com.quavidex.btsmartsweeper.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Fakes a sweeping robot through Robolectric's Bluetooth shadows: the constructor turns on the
 * adapter, names the device, hooks its GATT connections and adds a scan result whose advertisement
 * carries flags, the full name and 16-bit service fff0. Each connection made while in range gets
 * the fff0 service with characteristic fff4, and a wrapper around the app's callback passes each
 * written value to receive before forwarding the write. Frames are 11 bytes: 0xAA 0x55 header,
 * command in byte 3, payload from byte 4, and byte 10 the low byte of the sum of bytes 0 to 9.
 * Answers and connection reports are posted to the main looper, so they arrive when that looper
 * runs. leaveRange disconnects every link and refuses later connections. State shared by these
 * paths is read and written under the object's lock.
 */
public class Robot {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothGatt> links = new ArrayList<BluetoothGatt>();
    private final List<byte[]> received = new ArrayList<byte[]>();
    private boolean inRange = true;

    private boolean power;
    private int mode;
    private int returnToCharge;
    private int direction;
    private int weekday = 1;
    private int hour = 8;
    private int minute;
    private int days;
    private boolean loop;
    private int reservationHour;
    private int reservationMinute;
    private int battery = 4;
    private boolean charging;
    private int errorCode;

    public Robot(String name, String address) {
        this.name = name;
        this.address = address;
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        ScanRecord record = ScanRecord.parseFromBytes(advertisement());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos()));
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(name.length() + 1);
        out.write(0x09);
        out.write(name.getBytes(), 0, name.length());
        out.write(new byte[]{3, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, 4);
        return out.toByteArray();
    }

    private void onNewGattConnection(BluetoothGatt gatt) {
        if (!inRange) {
            return;
        }
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] answer = receive(c.getValue().clone());
                app.onCharacteristicWrite(g, c, status);
                if (answer != null) {
                    notifyApp(g, app, answer);
                }
            }
        });
        synchronized (this) {
            links.add(gatt);
        }
        main.post(() -> shadow.notifyConnection(address));
    }

    private void notifyApp(final BluetoothGatt gatt, final BluetoothGattCallback app, final byte[] frame) {
        main.post(() -> {
            BluetoothGattCharacteristic notification = new BluetoothGattCharacteristic(CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notification.setValue(frame);
            app.onCharacteristicChanged(gatt, notification);
        });
    }

    /**
     * Reads one written frame and keeps its state; returns the answer to send, or null.
     */
    private synchronized byte[] receive(byte[] f) {
        if (f.length != 11 || f[0] != (byte) 0xAA || f[1] != 0x55 || f[10] != checksum(f)) {
            return null;
        }
        received.add(f);
        switch (f[3]) {
            case 1:
                power = f[4] == 1;
                break;
            case 2:
                mode = f[4];
                break;
            case 3:
                returnToCharge = f[4];
                break;
            case 4:
                direction = f[4];
                break;
            case 5:
                weekday = f[4];
                hour = f[5];
                minute = f[6];
                break;
            case 6:
                days = f[4] & 0x7F;
                loop = (f[4] & 0x80) != 0;
                reservationHour = f[5];
                reservationMinute = f[6];
                break;
            case 0x0B:
                return frame(0x20, (mode & 0x0F) | (charging ? 0x10 : 0) | (returnToCharge == 1 ? 0x40 : 0) | (power ? 0x80 : 0),
                        (direction & 0x07) | (battery << 4), days | (loop ? 0x80 : 0), reservationHour, reservationMinute, errorCode);
            case 0x0C:
                return frame(0x0D, weekday, hour, minute);
            default:
                break;
        }
        return null;
    }

    public static byte[] frame(int command, int... payload) {
        byte[] f = new byte[11];
        f[0] = (byte) 0xAA;
        f[1] = 0x55;
        f[2] = 0x01;
        f[3] = (byte) command;
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = (byte) payload[i];
        }
        f[10] = checksum(f);
        return f;
    }

    private static byte checksum(byte[] f) {
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            sum += f[i];
        }
        return (byte) sum;
    }

    /**
     * The robot is carried out of range: every link drops and no new one comes up.
     */
    public void leaveRange() {
        List<BluetoothGatt> dropped;
        synchronized (this) {
            inRange = false;
            dropped = new ArrayList<BluetoothGatt>(links);
            links.clear();
        }
        for (BluetoothGatt gatt : dropped) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    public synchronized void setBattery(int level) {
        battery = level;
    }

    public synchronized void setCharging(boolean charging) {
        this.charging = charging;
    }

    public synchronized void setErrorCode(int code) {
        errorCode = code;
    }

    public synchronized void setPower(boolean on) {
        power = on;
    }

    /**
     * Every valid frame the robot received, in order.
     */
    public synchronized List<byte[]> received() {
        return new ArrayList<byte[]>(received);
    }

    public synchronized boolean isOn() {
        return power;
    }

    public synchronized int mode() {
        return mode;
    }

    public synchronized int returnToCharge() {
        return returnToCharge;
    }

    public synchronized int direction() {
        return direction;
    }

    /**
     * {weekday 1..7, hour 0..23, minute}.
     */
    public synchronized int[] clock() {
        return new int[]{weekday, hour, minute};
    }

    /**
     * {days in bits 0..6 Monday first, loop 0/1, hour, minute}.
     */
    public synchronized int[] reservation() {
        return new int[]{days, loop ? 1 : 0, reservationHour, reservationMinute};
    }
}
