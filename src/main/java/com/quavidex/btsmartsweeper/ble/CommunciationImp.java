/*
 * Keeps one CommunicationChannelBean per device address, recording the write characteristic and
 * whether notifications were enabled. getCommunication asks BleApi for both and stores a bean only
 * when both succeed. isCommunicte then needs the adapter and connection state from BleApi plus
 * that stored bean. commucateInit and commucateInitAall drop one entry or all entries. Every map
 * access goes through a synchronized method.
 */
package com.quavidex.btsmartsweeper.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.Communciation;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理各设备的通信通道（写特征值与通知开启状态）
 */
// CHECKSTYLE:OFF
public class CommunciationImp implements Communciation<CommunicationChannelBean> {

    // CHECKSTYLE:ON

    private static final String TAG = "Communciation";
    BleApi mBleApi;
    private Map<String, CommunicationChannelBean> communicationChannelMap = new HashMap<String, CommunicationChannelBean>();

    public CommunciationImp(BleApi base) {
        this.mBleApi = base;
    }

    private synchronized void addCommunicationChannel(String addr, CommunicationChannelBean CommunicationChannelBean) {

        // A null address or bean is logged and not stored, so the map never holds a null key or
        // value.
        if (addr != null && CommunicationChannelBean != null) {
            communicationChannelMap.put(addr, CommunicationChannelBean);
        } else {
            Log.e(TAG, "addCommunicationChannel addr == null || channel == null");
        }
    }

    private synchronized void removeCommunicationChannel(String addr) {

        if (addr != null) {
        } else {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }
        // Runs even for a null address; since no null key is ever stored, that call finds nothing
        // to remove.
        communicationChannelMap.remove(addr);
    }

    @Override
    public synchronized CommunicationChannelBean getCommunicationChannel(String addr) {
        if (addr != null) {
        } else {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }
        return communicationChannelMap.get(addr);
    }

    private synchronized void removeAllCommunicationChannel() {
        communicationChannelMap.clear();
    }

    @Override
    public void commucateInitAall() {

        removeAllCommunicationChannel();
    }

    @Override
    public void commucateInit(String addr) {

        removeCommunicationChannel(addr);
    }

    /*
    * 获取写特征值并开启通知，两者都成功时保存该设备的通信通道
    */
    @Override
    public boolean getCommunication(String addr) {


        BluetoothGattCharacteristic write = mBleApi.getWriteCharateristic(addr, Protocol.BTSMARTSWEEPER_SERVICE, Protocol.BTSMARTSWEEPER_CHARATERISTIC_WRITE);
        // Called even when the write lookup returned null, so notification setup is attempted
        // either way.
        boolean notification = mBleApi.setCharateristicNotification(addr, Protocol.BTSMARTSWEEPER_SERVICE, Protocol.BTSMARTSWEEPER_CHARATERISTIC_NOTIFICATION);

        if (write != null && notification) {

            // notification is always true at this point, so a stored bean always passes the flag
            // check in isCommunicte.
            CommunicationChannelBean c = new CommunicationChannelBean(write, notification);
            addCommunicationChannel(addr, c);
            return true;
        }
        return false;

    }

    @Override
    public boolean isCommunicte(String addr) {


        // 0: 蓝牙适配器已开启；8: 已连接且服务已发现（库中的状态值）
        if ((mBleApi.getBleAdapterState() == 0 &&
                8 == mBleApi.getConnectState(addr))) {

            CommunicationChannelBean c = getCommunicationChannel(addr);
            // The null check matters because a device that was never set up, or was cleared by
            // commucateInit, has no entry.
            if (c != null && c.getmWriteCharacteristic() != null && c.ismNotificationSuccess()) {
                return true;
            }

        }
        return false;
    }


}
