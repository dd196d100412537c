/*
 * An Android service built on BlePublicApi that hands itself to clients bound in the same process.
 * A client's bind receives the LocalBinder from onBind and calls getService to reach this running
 * instance directly.
 */
package com.quavidex.btsmartsweeper.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;

/**
 * 
 * 启动蓝牙模块的服务
 *
 */

public class BTSmartSweeperService extends BlePublicApi{
	/**
	 * Created once per service instance, so every onBind call returns the same binder object.
	 */
	private final IBinder binder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Local-only binder: it returns the enclosing service object itself, so bound clients share
	 * its state.
	 */
	public class LocalBinder extends Binder {
		public BTSmartSweeperService getService() {
			return BTSmartSweeperService.this;
		}
	}

	@Override
	public void commucateInit(String macAddr) {
		
	}

	@Override
	public void sendCmdAfterConnected(String macAddr) {
		
	}

	@Override
	public void prasedata(String macAddr, byte[] data) {
		
	}

	@Override
	public boolean isCommunicte(String macAddr) {
		return false;
	}

	@Override
	public boolean getCommunication(String macAddr) {
		return false;
	}

	@Override
	public void reliableWriteDataCallback(String macAddr, byte[] value,
			int status) {
		
	}

	@Override
	public void writeDataCallback(String macAddr, byte[] value) {
		
	}

	@Override
	public void commucateInitAall() {
		
	}
	
}
