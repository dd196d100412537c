/*
 * Holds, for one device, the GATT characteristic used for writes and whether enabling
 * notifications succeeded. CommunciationImp creates it, and isCommunicte requires both a non-null
 * characteristic and a true flag.
 */
package com.quavidex.btsmartsweeper.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class CommunicationChannelBean {

    BluetoothGattCharacteristic mWriteCharacteristic;
    //通知是否开启成功
    boolean mNotificationSuccess;


    public CommunicationChannelBean(BluetoothGattCharacteristic mWriteCharacteristic,
                                    boolean NotificationSuccess) {

        this.mWriteCharacteristic = mWriteCharacteristic;
        this.mNotificationSuccess = NotificationSuccess;
    }


    public boolean ismNotificationSuccess() {
        return mNotificationSuccess;
    }

    /**
     * Setters allow either field to change after creation, which changes what isCommunicte reports
     * for that device.
     */
    public void setmNotificationSuccess(boolean mNotificationSuccess) {
        this.mNotificationSuccess = mNotificationSuccess;
    }

    public BluetoothGattCharacteristic getmWriteCharacteristic() {
        return mWriteCharacteristic;
    }

    public void setmWriteCharacteristic(
            BluetoothGattCharacteristic mWriteCharacteristic) {
        this.mWriteCharacteristic = mWriteCharacteristic;
    }


}
