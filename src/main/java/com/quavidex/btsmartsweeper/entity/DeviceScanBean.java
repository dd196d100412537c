/*
 * Holds one scan hit: the Bluetooth device, its signal strength and its raw advertisement bytes.
 * Address and name are read from the device on each call, and setRssi lets a repeated sighting
 * update the strength.
 */
package com.quavidex.btsmartsweeper.entity;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的设备
 */
public class DeviceScanBean {
	private BluetoothDevice device;
	private int rssi;
	private byte[] scanRecord;

	public DeviceScanBean(BluetoothDevice device, int rssi, byte[] scanRecord) {
		this.device = device;
		this.rssi = rssi;
		this.scanRecord = scanRecord;
	}

	public String getMacAddress() {
		return device.getAddress();
	}

	/**
	 * Null when the device advertises no name.
	 */
	public String getDeviceName() {
		return device.getName();
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
}
