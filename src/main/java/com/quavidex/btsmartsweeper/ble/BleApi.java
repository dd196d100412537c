/*
 * Extends the library's BlePublicApi: onCreate applies the reconnect, broadcast and scan settings,
 * then builds a CommunciationImp that tracks each device's write characteristic and notification
 * state, and a Protocol that handles commands and incoming data. The overridden library callbacks
 * only forward. Channel setup and checks go to mCommunciation, while post-connect, received-data
 * and write callbacks go to mProtocol. Both fields are assigned only in onCreate, so these
 * callbacks depend on it having run first. A client that binds receives a LocalBinder whose
 * getService hands back this instance.
 */
package com.quavidex.btsmartsweeper.ble;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;
import com.quavidex.blelib.ble.bleapi.Communciation;
import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;

import java.util.UUID;

/**
 * BLE基础功能实现类，通过继承BlePublicApi的方式实现BluetoothLE功能。
 */
public class BleApi extends BlePublicApi {

    public static final String BLEAPI_BTSMARTAUDIO_VERSION = "V1.0.0";

    private static final String TAG = "BlePublicApi";
    /**
     * Created with the instance, so onBind returns this same binder on every call.
     */
    private final IBinder binder = new LocalBinder();//Binder

    /** 下面两个成员不用管，用默认值即可 */
    private static final boolean NEED_AUTO_RECONNECT = true;//断开连接后是否自动重连
    private static final boolean NEED_CONNECT_STATUS_BROADCAST = true;//连接状态是否需要广播方式
    private static final int SCAN_TIME_BEFORE_CONNECT = 10000;//搜BLE进行连接的时候需要搜多久

    Communciation<CommunicationChannelBean> mCommunciation;
    public Protocol mProtocol;//指令处理类

    @Override
    public IBinder onBind(final Intent intent) {
        Log.e(TAG,"onbind");
        return binder;
    }


    @Override
    public void onCreate() {

        super.onCreate();

        // Pushes the three constants above into the base class; the fourth setting is passed
        // literally as false instead of through a constant.
        super.setNeedAutoReConnect(NEED_AUTO_RECONNECT);
        super.setNeedConnectStatusBroadcast(NEED_CONNECT_STATUS_BROADCAST);
        super.setStartTimeBeforConnect(SCAN_TIME_BEFORE_CONNECT);
        super.setNeedClearReConnectSetAfterBleOff(false);

        Log.e(TAG, "oncreat");


        // Given this instance so it can look up characteristics and query adapter and connection
        // state through it.
        mCommunciation = new CommunciationImp(this);//提供与硬件交换消息的方法
        mProtocol = new Protocol(this);//指令解析
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void commucateInit(String mac) {
        mCommunciation.commucateInit(mac);
    }
    @Override
    public void commucateInitAall() {
        mCommunciation.commucateInitAall();
    }
    @Override
    public boolean getCommunication(String mac) {
        return mCommunciation.getCommunication(mac);
    }
    @Override
    public boolean isCommunicte( String mac) {
        return mCommunciation.isCommunicte(mac);
    }
    @Override
    public void sendCmdAfterConnected(String mac) {
        mProtocol.sendCmdAfterConnected(mac);
    }
    @Override
    public void prasedata(String mac, byte[] srcData) {
        mProtocol.prasedata(mac, srcData);
    }
    @Override
    public void reliableWriteDataCallback(String mac, byte[] data, int status) {
        mProtocol.reliableWriteDataCallback(mac, data, status);
    }
    @Override
    public void writeDataCallback(String mac, byte[] data) {
        mProtocol.writeDataCallback(mac, data);
    }
    /**
     * Limits the scan to devices matching Protocol.BTSMARTSWEEPER_SERVICE and returns whatever int
     * the base scan call returns.
     */
    public int startScanFilterByService(final BleScanCallback scb) {
        return super.startScanFilterByService(scb, new UUID[]{Protocol.BTSMARTSWEEPER_SERVICE});
    }

    public class LocalBinder extends Binder {
        public BleApi getService() {
            return BleApi.this;
        }
    }
}
