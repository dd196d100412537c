/*
 * Replacement for the maker's BLE library (not served by any registry), written on Android's own
 * Bluetooth API: scanning, connecting with reconnection, the connection states and their
 * broadcast, notifications and queued characteristic writes. Only what the app calls is here.
 */
package com.quavidex.blelib.ble.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;
import com.quavidex.blelib.ble.blesdk.callback.ConnectStateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class BlePublicApi extends Service {

    public static final String ACTION_DEVICE_CONNECT_STATUS = "ACTION_DEVICE_CONNECT_STATUS";

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_SCANNING = 4;
    public static final int STATE_COMMUNICATE = 8;

    public static final int SCAN_STARTED = 0;
    public static final int SCAN_UNAVAILABLE = 1;
    public static final int SCAN_ALREADY_RUNNING = 4;

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean needAutoReConnect = true;
    private boolean needConnectStatusBroadcast = false;
    private boolean needClearReConnectSetAfterBleOff = true;
    private int startTimeBeforConnect = 10000;

    private final Map<String, Integer> states = new HashMap<String, Integer>();
    private final Map<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();
    private final Map<String, LinkedList<byte[]>> writeQueues = new HashMap<String, LinkedList<byte[]>>();
    private final Map<String, BluetoothGattCharacteristic> writing = new HashMap<String, BluetoothGattCharacteristic>();
    private final Set<String> reConnectSet = new HashSet<String>();
    private ConnectStateCallback connectCallbackToUI;

    private ScanCallback mScanCallback;
    private BleScanCallback mBleScanCallback;

    public abstract void commucateInit(String mac);

    public abstract void commucateInitAall();

    public abstract boolean getCommunication(String mac);

    public abstract boolean isCommunicte(String mac);

    public abstract void sendCmdAfterConnected(String mac);

    public abstract void prasedata(String mac, byte[] data);

    public abstract void reliableWriteDataCallback(String mac, byte[] data, int status);

    public abstract void writeDataCallback(String mac, byte[] data);

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
        registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(adapterStateReceiver);
        stopScan(null);
        for (String mac : new ArrayList<String>(gatts.keySet())) {
            closeGatt(mac);
        }
        super.onDestroy();
    }

    public void setNeedAutoReConnect(boolean need) {
        needAutoReConnect = need;
    }

    public void setNeedConnectStatusBroadcast(boolean need) {
        needConnectStatusBroadcast = need;
    }

    public void setStartTimeBeforConnect(int ms) {
        startTimeBeforConnect = ms;
    }

    public void setNeedClearReConnectSetAfterBleOff(boolean need) {
        needClearReConnectSetAfterBleOff = need;
    }

    public void setConnectCallbackToUI(ConnectStateCallback callback) {
        connectCallbackToUI = callback;
    }

    /**
     * True when the phone has a Bluetooth adapter.
     */
    public boolean init() {
        return mAdapter != null;
    }

    /**
     * 0 when the adapter is on, 1 otherwise.
     */
    public int getBleAdapterState() {
        return mAdapter != null && mAdapter.isEnabled() ? 0 : 1;
    }

    public synchronized int getConnectState(String mac) {
        Integer state = states.get(mac);
        return state == null ? STATE_DISCONNECTED : state;
    }

    public int startScan(BleScanCallback callback) {
        return startScanFilterByService(callback, null);
    }

    public int startScanFilterByService(final BleScanCallback callback, UUID[] services) {
        BluetoothLeScanner scanner;
        ScanCallback scanCallback;
        synchronized (this) {
            if (mScanCallback != null) {
                return SCAN_ALREADY_RUNNING;
            }
            scanner = getScanner();
            if (scanner == null) {
                return SCAN_UNAVAILABLE;
            }
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    callback.onScanCallback(result.getDevice(), result.getRssi(),
                            result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                }
            };
            mScanCallback = scanCallback;
            mBleScanCallback = callback;
        }
        List<ScanFilter> filters = null;
        if (services != null) {
            filters = new ArrayList<ScanFilter>();
            for (UUID uuid : services) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
        return SCAN_STARTED;
    }

    /**
     * Stops the scan that callback started; null stops whatever scan runs.
     */
    public void stopScan(BleScanCallback callback) {
        ScanCallback scanCallback;
        synchronized (this) {
            if (mScanCallback == null || (callback != null && callback != mBleScanCallback)) {
                return;
            }
            scanCallback = mScanCallback;
            mScanCallback = null;
            mBleScanCallback = null;
        }
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    private BluetoothLeScanner getScanner() {
        if (mAdapter == null || !mAdapter.isEnabled()) {
            return null;
        }
        return mAdapter.getBluetoothLeScanner();
    }

    public void autoConnectDirectly(String mac, ConnectStateCallback callback) {
        connectCallbackToUI = callback;
        connect(mac);
    }

    public void autoConnectNotSetCallback(String mac) {
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return;
        }
        connect(mac);
    }

    /**
     * Scans up to the start time for the address, then connects its GATT.
     */
    private void connect(final String mac) {
        synchronized (this) {
            reConnectSet.add(mac);
            if (getConnectState(mac) != STATE_DISCONNECTED) {
                return;
            }
        }
        final BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            return;
        }
        setState(mac, STATE_SCANNING);
        final ScanCallback[] finder = new ScanCallback[1];
        final Runnable stopScanAndConnect = new Runnable() {
            private boolean done;

            @Override
            public void run() {
                synchronized (this) {
                    if (done) {
                        return;
                    }
                    done = true;
                }
                mHandler.removeCallbacks(this);
                BluetoothLeScanner current = getScanner();
                if (current != null) {
                    current.stopScan(finder[0]);
                }
                connectGatt(mac);
            }
        };
        finder[0] = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                stopScanAndConnect.run();
            }
        };
        mHandler.postDelayed(stopScanAndConnect, startTimeBeforConnect);
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        filters.add(new ScanFilter.Builder().setDeviceAddress(mac).build());
        scanner.startScan(filters, new ScanSettings.Builder().build(), finder[0]);
    }

    private void connectGatt(String mac) {
        synchronized (this) {
            if (getConnectState(mac) != STATE_SCANNING || mAdapter == null || !mAdapter.isEnabled()) {
                return;
            }
        }
        setState(mac, STATE_CONNECTING);
        BluetoothDevice device = mAdapter.getRemoteDevice(mac);
        BluetoothGatt gatt = device.connectGatt(this, false, new GattCallback(mac));
        synchronized (this) {
            gatts.put(mac, gatt);
        }
    }

    /**
     * A disconnection the user asked for: no reconnect to that address.
     */
    public void disconnect(String mac) {
        synchronized (this) {
            reConnectSet.remove(mac);
        }
        closeGatt(mac);
    }

    private void closeGatt(String mac) {
        BluetoothGatt gatt;
        synchronized (this) {
            gatt = gatts.remove(mac);
            writeQueues.remove(mac);
            writing.remove(mac);
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        commucateInit(mac);
        if (getConnectState(mac) != STATE_DISCONNECTED) {
            setState(mac, STATE_DISCONNECTED);
        }
    }

    private void setState(String mac, int state) {
        synchronized (this) {
            states.put(mac, state);
        }
        ConnectStateCallback callback = connectCallbackToUI;
        if (callback != null) {
            callback.onConnectStateCallback(mac, state);
        }
        if (needConnectStatusBroadcast) {
            Intent intent = new Intent(ACTION_DEVICE_CONNECT_STATUS);
            intent.putExtra("addr", mac);
            intent.putExtra("state", state);
            sendBroadcast(intent);
        }
    }

    public BluetoothGattCharacteristic getWriteCharateristic(String mac, UUID service, UUID characteristic) {
        BluetoothGatt gatt;
        synchronized (this) {
            gatt = gatts.get(mac);
        }
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    /**
     * Enables notifications of the characteristic: the GATT call and the 0x2902 descriptor.
     */
    public boolean setCharateristicNotification(String mac, UUID service, UUID characteristic) {
        BluetoothGattCharacteristic c = getWriteCharateristic(mac, service, characteristic);
        BluetoothGatt gatt;
        synchronized (this) {
            gatt = gatts.get(mac);
        }
        if (c == null || gatt == null || !gatt.setCharacteristicNotification(c, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * Queues the packets; they go out one write at a time, each after the previous write's callback.
     */
    public synchronized boolean writeData(String mac, BluetoothGattCharacteristic c, List<byte[]> packets) {
        int state = getConnectState(mac);
        if (c == null || !gatts.containsKey(mac) || (state != STATE_CONNECTED && state != STATE_COMMUNICATE)) {
            return false;
        }
        LinkedList<byte[]> queue = writeQueues.get(mac);
        if (queue == null) {
            queue = new LinkedList<byte[]>();
            writeQueues.put(mac, queue);
        }
        queue.addAll(packets);
        if (!writing.containsKey(mac)) {
            writeNext(mac, c);
        }
        return true;
    }

    private synchronized void writeNext(String mac, BluetoothGattCharacteristic c) {
        LinkedList<byte[]> queue = writeQueues.get(mac);
        BluetoothGatt gatt = gatts.get(mac);
        if (queue == null || queue.isEmpty() || gatt == null) {
            writing.remove(mac);
            return;
        }
        writing.put(mac, c);
        c.setValue(queue.poll());
        if (!gatt.writeCharacteristic(c)) {
            writing.remove(mac);
        }
    }

    private class GattCallback extends BluetoothGattCallback {
        private final String mac;

        GattCallback(String mac) {
            this.mac = mac;
        }

        private boolean isCurrent(BluetoothGatt gatt) {
            synchronized (BlePublicApi.this) {
                return gatts.get(mac) == gatt;
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (!isCurrent(gatt)) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setState(mac, STATE_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closeGatt(mac);
                boolean reconnect;
                synchronized (BlePublicApi.this) {
                    reconnect = needAutoReConnect && reConnectSet.contains(mac);
                }
                if (reconnect) {
                    connect(mac);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (isCurrent(gatt) && status == BluetoothGatt.GATT_SUCCESS && getCommunication(mac)) {
                setState(mac, STATE_COMMUNICATE);
                sendCmdAfterConnected(mac);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            prasedata(mac, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            writeDataCallback(mac, characteristic.getValue());
            writeNext(mac, characteristic);
        }
    }

    private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                commucateInitAall();
                List<String> known;
                synchronized (BlePublicApi.this) {
                    known = new ArrayList<String>(states.keySet());
                    mScanCallback = null;
                    mBleScanCallback = null;
                }
                for (String mac : known) {
                    closeGatt(mac);
                }
                synchronized (BlePublicApi.this) {
                    if (needClearReConnectSetAfterBleOff) {
                        reConnectSet.clear();
                    }
                }
            } else if (state == BluetoothAdapter.STATE_ON) {
                List<String> toConnect;
                synchronized (BlePublicApi.this) {
                    toConnect = new ArrayList<String>(reConnectSet);
                }
                for (String mac : toConnect) {
                    connect(mac);
                }
            }
        }
    };
}
