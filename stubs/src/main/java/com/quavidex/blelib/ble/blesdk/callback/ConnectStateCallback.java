/*
 * Replacement for the maker's BLE library (not served by any registry): the connection-state
 * callback. States: 0 disconnected, 1 connecting, 2 connected, 4 scanning for the address,
 * 8 connected with the communication channel ready.
 */
package com.quavidex.blelib.ble.blesdk.callback;

public interface ConnectStateCallback {
    void onConnectStateCallback(String addr, int state);
}
