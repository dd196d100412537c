/*
 * Holds the app-wide link to the BLE service and relays what the device reports. On creation it
 * reads the stored MAC address, starts the BleApi service and binds to it. When the binding
 * connects it initialises the service, auto-connects to that address and hands the protocol a
 * Handler. The Handler receives device info and time as messages and rebroadcasts each as an
 * Intent, which screens such as BaseActivity listen for. The latest device info is cached so
 * callers can read it through getDeviceInfo.
 */
package com.quavidex.btsmartsweeper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.quavidex.btsmartsweeper.ble.BleApi;
import com.quavidex.btsmartsweeper.ble.BleConstant;
import com.quavidex.btsmartsweeper.ble.DeviceInfo;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;

public class BtSmartSweeperApplication extends Application {
    static BtSmartSweeperApplication mBtSmartSweeperApplication;
    private static BleApi mBleApi = null;

    public static boolean UPDATE_IS_UPDATE = true;

    private String macAddr;
    private DeviceInfo deviceinfo;
    private byte[] time;
    private int battery;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read before binding, because onServiceConnected uses it to auto-connect.
        macAddr = SharePreferecnceUtil.getMacAddress(getApplicationContext());
        mBtSmartSweeperApplication = this;
        Intent startService = new Intent(this, BleApi.class);
        // Starting the service as well as binding it means it keeps running after the binding
        // ends.
        startService(startService);
        bindBleService();
    }

    /**
     * Receives the protocol's messages once onServiceConnected passes it to setHandler. Only
     * device info and time are rebroadcast; any other message type is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BleConstant.MSG_WHAT_DEVICEINFO:
                    // Cached before broadcasting so getDeviceInfo returns the last report even to
                    // screens that were not registered when it arrived.
                    deviceinfo = (DeviceInfo) msg.obj;
                    Intent intent = new Intent("getdeviceinfo");
                    intent.putExtra("deviceinfo", deviceinfo);
                    sendBroadcast(intent);
                    break;
                case BleConstant.MSG_WHAT_TIME:
                    time = (byte[])msg.obj;
                    Intent intent2 = new Intent("getTime");
                    intent2.putExtra("time" ,time);
                    sendBroadcast(intent2);
                    break;
            }
        }
    };

    private ServiceConnection onServicecon = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mBleApi = ((BleApi.LocalBinder) rawBinder).getService();
            // If init fails, a toast is shown and no connection is attempted.
            if (!mBleApi.init()) {
                Toast.makeText(getApplicationContext(), R.string.ble_servic_init_error, Toast.LENGTH_SHORT).show();
            } else {
                mBleApi.autoConnectNotSetCallback(macAddr);
            }
            // Runs on both branches, so the Handler is attached even when init failed.
            mBleApi.mProtocol.setHandler(mHandler);
        }

        public void onServiceDisconnected(ComponentName classname) {
            // getBleApiService returns null from here until the service reconnects, so callers
            // must check for null.
            mBleApi = null;
        }
    };

    public BleApi getBleApiService() {
        return mBleApi;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceinfo;
    }

    public static BtSmartSweeperApplication getApplication() {
        if (mBtSmartSweeperApplication == null) {
            mBtSmartSweeperApplication = new BtSmartSweeperApplication();
        }
        return mBtSmartSweeperApplication;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unbindService(onServicecon);
        mBleApi = null;
    }

    public void bindBleService() {
        Intent bindIntent = new Intent(this, BleApi.class);
        // bindService returns false when the service cannot be bound; the connection callback then
        // never runs and mBleApi stays null.
        if (!bindService(bindIntent, onServicecon, Context.BIND_AUTO_CREATE)) {
            mBleApi = null;
            Toast.makeText(this, R.string.ble_servic_init_error, Toast.LENGTH_LONG).show();
        }
    }
}
