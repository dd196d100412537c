/*
 * Replacement for the maker's BLE library (not served by any registry): the per-device
 * communication channel the app keeps.
 */
package com.quavidex.blelib.ble.bleapi;

public interface Communciation<T> {
    T getCommunicationChannel(String addr);

    void commucateInitAall();

    void commucateInit(String addr);

    boolean getCommunication(String addr);

    boolean isCommunicte(String addr);
}
