/*
 * Replacement for the maker's BLE library (not served by any registry): the scan callback.
 */
package com.quavidex.blelib.ble.blesdk.callback;

import android.bluetooth.BluetoothDevice;

public interface BleScanCallback {
    void onScanCallback(BluetoothDevice device, int rssi, byte[] scanRecord);
}
