/*
 * Builds fixed-length command frames for the sweeper, writes them through BleApi to the channel's
 * write characteristic, and turns inbound byte chunks back into DeviceInfo objects or time triples
 * posted to a Handler. Each command method fills header, machine type and command code, adds its
 * payload from byte 4 on, puts a byte checksum in the last slot, and maps the boolean write result
 * to 0 for success or 1 for failure. Inbound bytes go through prasedata into praseHistoryData,
 * which joins the new chunk onto bytes held back from the previous call, finds valid frames and
 * dispatches them by command byte to praseDeviceInfo or praseTime. The Handler must be set before
 * replies arrive, otherwise each parsed result is dropped with an error log.
 */
package com.quavidex.btsmartsweeper.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Protocol {
	private final static String TAG = "Protocol";
	/**
	 * Used both to write frames and, through its mCommunciation field, to look up the per-address
	 * channel that supplies the write characteristic.
	 */
	BleApi mBleApi;

	public final static UUID BTSMARTSWEEPER_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public final static UUID BTSMARTSWEEPER_CHARATERISTIC_WRITE = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	public final static UUID BTSMARTSWEEPER_CHARATERISTIC_NOTIFICATION = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

	public Protocol(BleApi bleApi) {
		mBleApi = bleApi;
		// The Simulation gets this instance so the frames it generates come back in through
		// prasedata.
		mSimulation = new Simulation(this);
	}

	/**
	 * Receiver of every parsed result; null until setHandler is called.
	 */
	private Handler mHandler;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * The requests are sent 500 ms after the call, on a new Timer thread, not on the caller's
	 * thread; the Timer is cancelled after that one run, so its thread ends.
	 */
	void sendCmdAfterConnected(String addr) {
		Timer timer = new Timer();
		timer.schedule(new DelaySendCmdAfterConnected(addr, timer), 500);
	}

	/**
	 * One-shot task that keeps the address and its own Timer so it can cancel that Timer once it
	 * has run.
	 */
	private class DelaySendCmdAfterConnected extends TimerTask {

		String addr;
		Timer timer;

		public DelaySendCmdAfterConnected(String macAddr, Timer timer) {
			addr = macAddr;
			this.timer = timer;
		}

		@Override
		public void run() {
			// Sends the device-info request twice and then the time request twice, in that order;
			// the return codes of all four calls are discarded.
			getDeviceInfo(addr);
			getDeviceInfo(addr);
			getTime(addr);
			getTime(addr);
			timer.cancel();
		}

	}

	public int getBattery(String addr) {
		return 0;
	}

	public int getDeviceType(String addr) {
		return 0;
	}
	
	public int setDeviceReset(String addr) {
		return 0;
	}

	/**
	 * 睡眠开关
	 * 
	 * @return 0表示成功；1表示失败
	 */
	public int setSleepSwitch(String addr, byte onoff) {
		Log.e("setSleepSwitch", "onoff:" + onoff);
		// Frame layout used by every command here: bytes 0 and 1 header, byte 2 machine type, byte
		// 3 command code, payload from byte 4, unused bytes left 0, and the checksum over all
		// earlier bytes in the last byte.
		byte[] cmdByte = new byte[BleConstant.PROTOCOL_WHOLE_LENGTH];
		cmdByte[0] = BleConstant.PROTOCOL_HEAD_FIRST; // 包头0
		cmdByte[1] = BleConstant.PROTOCOL_HEAD_SECOND; // 包头1
		cmdByte[2] = BleConstant.PROTOCOL_MACHINE_TYPE; // 版本
		cmdByte[3] = BleConstant.CMD_SET_SLEEP_SWITCH; // 命令
		cmdByte[4] = onoff;
		cmdByte[cmdByte.length - 1] = calCheckCode(cmdByte); // 校验和0
		ArrayList<byte[]> cmd = new ArrayList<byte[]>();
		cmd.add(cmdByte);
		// When onoff equals DATA_SET_SLEEP_SWITCH_ON the same frame is written a second time and
		// only that second write decides the return value; any other value is written once.
		boolean result = mBleApi.writeData(addr, getCharacteristic(addr), cmd); 
		if (onoff == BleConstant.DATA_SET_SLEEP_SWITCH_ON) {
			result = mBleApi.writeData(addr, getCharacteristic(addr), cmd);
		}
		return !result?1:0;
	}

	/**
	 * 扫地模式
	 * 
	 * @return 0表示成功；1表示失败
	 */
	public int setCleaningMode(String addr, byte mode) {
		byte[] cmdByte = new byte[BleConstant.PROTOCOL_WHOLE_LENGTH];
		cmdByte[0] = BleConstant.PROTOCOL_HEAD_FIRST; // 包头0
		cmdByte[1] = BleConstant.PROTOCOL_HEAD_SECOND; // 包头1
		cmdByte[2] = BleConstant.PROTOCOL_MACHINE_TYPE; // 版本
		cmdByte[3] = BleConstant.CMD_SET_CLEANING_MODE; // 命令
		// The mode byte is sent as given with no range check; in replies praseDeviceInfo reads
		// modes 0..3 from the low nibble of byte 4.
		cmdByte[4] = mode;
		cmdByte[cmdByte.length - 1] = calCheckCode(cmdByte); // 校验和0
		ArrayList<byte[]> cmd = new ArrayList<byte[]>();
		cmd.add(cmdByte);
		boolean result = mBleApi.writeData(addr, getCharacteristic(addr), cmd);
		return !result?1:0;
	}
	
	/**
	 * 方向
	 * 
	 * @return 0表示成功；1表示失败
	 */
	public int setDirection(String addr, byte direction) {
		byte[] cmdByte = new byte[BleConstant.PROTOCOL_WHOLE_LENGTH];
		cmdByte[0] = BleConstant.PROTOCOL_HEAD_FIRST; // 包头0
		cmdByte[1] = BleConstant.PROTOCOL_HEAD_SECOND; // 包头1
		cmdByte[2] = BleConstant.PROTOCOL_MACHINE_TYPE; // 版本
		cmdByte[3] = BleConstant.CMD_SET_DIRECTION; // 命令
		// Sent unchecked; replies report directions 1..4 in the low three bits of byte 5.
		cmdByte[4] = direction;
		cmdByte[cmdByte.length - 1] = calCheckCode(cmdByte); // 校验和0
		ArrayList<byte[]> cmd = new ArrayList<byte[]>();
		cmd.add(cmdByte);
		boolean result = mBleApi.writeData(addr, getCharacteristic(addr), cmd);
		return !result?1:0;
	}

	/**
	 * 自动回充
	 * 
	 * @return 0表示成功；1表示失败
	 */
	public int setAutoBackCharge(String addr, byte backCharge) {
		byte[] cmdByte = new byte[BleConstant.PROTOCOL_WHOLE_LENGTH];
		cmdByte[0] = BleConstant.PROTOCOL_HEAD_FIRST; // 包头0
		cmdByte[1] = BleConstant.PROTOCOL_HEAD_SECOND; // 包头1
		cmdByte[2] = BleConstant.PROTOCOL_MACHINE_TYPE; // 版本
		cmdByte[3] = BleConstant.CMD_SET_AUTO_BACK_CHARGE; // 命令
		// The raw byte is sent; in replies the auto-charge state comes back as bit 0x40 of byte 4.
		cmdByte[4] = backCharge;
		cmdByte[cmdByte.length - 1] = calCheckCode(cmdByte); // 校验和0
		ArrayList<byte[]> cmd = new ArrayList<byte[]>();
		cmd.add(cmdByte);
		boolean result = mBleApi.writeData(addr, getCharacteristic(addr), cmd);
		return !result?1:0;
	}

	/**
	 * 设置预约信息
	 * 
	 * @param weeks
	 *            选中的天
	 * @param hour
	 *            小时
	 * @param minute
	 *            分钟
	 * @return 0表示成功；1表示失败
	 */
	public int setReservation(String addr, boolean loopClean, EnumDayOfWeek[] weeks, byte hour, byte minute) {
		byte[] cmdByte = new byte[BleConstant.PROTOCOL_WHOLE_LENGTH];
		cmdByte[0] = BleConstant.PROTOCOL_HEAD_FIRST; // 包头0
		cmdByte[1] = BleConstant.PROTOCOL_HEAD_SECOND; // 包头1
		cmdByte[2] = BleConstant.PROTOCOL_MACHINE_TYPE; // 版本
		cmdByte[3] = BleConstant.CMD_SET_RESERVATION; // 命令
		// Byte 4 packs the day mask from getWeek with the loop-clean flag in bit 7, so loopClean
		// true with no days gives 0x80; bytes 5 and 6 carry hour and minute unchanged.
		cmdByte[4] = getReservationByte0(loopClean, getWeek(weeks));
		cmdByte[5] = hour;
		cmdByte[6] = minute;
		cmdByte[cmdByte.length - 1] = calCheckCode(cmdByte); // 校验和0
		ArrayList<byte[]> cmd = new ArrayList<byte[]>();
		cmd.add(cmdByte);
		boolean result = mBleApi.writeData(addr, getCharacteristic(addr), cmd);
		return !result?1:0;
	}

	/**
	 * 设置时间
	 * 
	 * @param week
	 *            一周的某一天
	 * @param hour
	 *            小时
	 * @param minute
	 *            分钟
	 * @return 0表示成功；1表示失败
	 */
	public int setTime(String addr, byte week, byte hour, byte minute) {
		byte[] cmdByte = new byte[BleConstant.PROTOCOL_WHOLE_LENGTH];
		cmdByte[0] = BleConstant.PROTOCOL_HEAD_FIRST; // 包头0
		cmdByte[1] = BleConstant.PROTOCOL_HEAD_SECOND; // 包头1
		cmdByte[2] = BleConstant.PROTOCOL_MACHINE_TYPE; // 版本
		cmdByte[3] = BleConstant.CMD_SET_TIME; // 命令
		// Week, hour and minute go out as raw bytes in positions 4..6, the same positions
		// praseTime reads from a time reply.
		cmdByte[4] = week;
		cmdByte[5] = hour;
		cmdByte[6] = minute;
		cmdByte[cmdByte.length - 1] = calCheckCode(cmdByte); // 校验和0
		ArrayList<byte[]> cmd = new ArrayList<byte[]>();
		cmd.add(cmdByte);
		boolean result = mBleApi.writeData(addr, getCharacteristic(addr), cmd);
		return !result?1:0;
	}

	/**
	 * 请求设备状态信息
	 * 
	 * @return 0表示成功；1表示失败
	 */
	public int getDeviceInfo(String addr) {
		byte[] cmdByte = new byte[BleConstant.PROTOCOL_WHOLE_LENGTH];
		cmdByte[0] = BleConstant.PROTOCOL_HEAD_FIRST; // 包头0
		cmdByte[1] = BleConstant.PROTOCOL_HEAD_SECOND; // 包头1
		cmdByte[2] = BleConstant.PROTOCOL_MACHINE_TYPE; // 版本
		cmdByte[3] = BleConstant.CMD_GET_DEVICE_INFO; // 命令
		// Request with no payload; the answer arrives later through prasedata and is recognised by
		// RES_CMD_CODE in byte 3.
		cmdByte[cmdByte.length - 1] = calCheckCode(cmdByte); // 校验和0
		ArrayList<byte[]> cmd = new ArrayList<byte[]>();
		cmd.add(cmdByte);
		boolean result = mBleApi.writeData(addr, getCharacteristic(addr), cmd);
		return !result?1:0;
	}

	/**
	 * 请求设备时间信息
	 * 
	 * @return 0表示成功；1表示失败
	 */
	public int getTime(String addr) {
		byte[] cmdByte = new byte[BleConstant.PROTOCOL_WHOLE_LENGTH];
		cmdByte[0] = BleConstant.PROTOCOL_HEAD_FIRST; // 包头0
		cmdByte[1] = BleConstant.PROTOCOL_HEAD_SECOND; // 包头1
		cmdByte[2] = BleConstant.PROTOCOL_MACHINE_TYPE; // 版本
		cmdByte[3] = BleConstant.CMD_GET_TIME; // 命令
		// Request with no payload; the answer arrives later through prasedata and is recognised by
		// RES_CMD_GET_TIME in byte 3.
		cmdByte[cmdByte.length - 1] = calCheckCode(cmdByte); // 校验和0
		ArrayList<byte[]> cmd = new ArrayList<byte[]>();
		cmd.add(cmdByte);
		boolean result = mBleApi.writeData(addr, getCharacteristic(addr), cmd);
		return !result?1:0;
	}

	public void reliableWriteDataCallback(String macAddr, byte[] data, int result) {
		Log.i(TAG, "reliableWriteDataCallback =" + result);
		// data must hold at least one byte, since data[0] is read for the log.
		Log.i(TAG, "reliableWriteDataCallback:" + data[0]);

	}

	public void writeDataCallback(String macAddr, byte[] data) {
		// Only logs the written bytes in hex; nothing is parsed from write confirmations.
		Log.i(TAG, "writeDataCallback: " + byteArrayToString(data));

	}

	/**
	 * Fake device bound to this Protocol; its generated frames enter through prasedata.
	 */
	Simulation mSimulation;

	void prasedata(String macAddr, byte[] data) {
		// Entry point for inbound bytes: logs them in hex and hands them to praseHistoryData,
		// which handles frames split across calls and several frames in one call.
		Log.e("prasedata", byteArrayToString(data));
		praseHistoryData(macAddr, data);
	}

	/**
	 * 解析设备Info响应
	 */
	private void praseDeviceInfo(String addr, byte[] data) {
		// Byte 4 holds mode (low nibble), charging (0x30), auto charge (0x40) and sleep (0x80);
		// byte 5 direction (low 3 bits) and battery; byte 6 loop flag and days; bytes 7..9 hour,
		// minute and error code. Example: byte 4 = 0x82 gives mode 2 with sleep on, and charging
		// stays unset because 0x82 & 0x30 is 0.
		DeviceInfo deviceInfo = new DeviceInfo();
		byte content0 = data[4];
		// Low-nibble values 4..15 match no case and leave the mode as a new DeviceInfo has it.
		switch (content0 & 0x0F) {
		case 0: // 定时模式
			deviceInfo.setClearningMode((byte) 0);
			break;
		case 1: // 沿边模式
			deviceInfo.setClearningMode((byte) 1);
			break;
		case 2: // 局部模式
			deviceInfo.setClearningMode((byte) 2);
			break;
		case 3: // 强力模式
			deviceInfo.setClearningMode((byte) 3);
			break;
		}
		// Either bit 4 or bit 5 counts as charging.
		if ((content0 & 0x30) != 0) { // 充电状态
			deviceInfo.setCharging((byte) 1);
		}
		if ((content0 & 0x40) != 0) { // 自动回充
			deviceInfo.setAutoCharging((byte) 1);
		}
		if ((content0 & 0x80) != 0) { // 睡眠开关
			deviceInfo.setSleepSwitchState((byte) 1);
		}
		byte content1 = data[5];
		// Values 0 and 5..7 leave the direction as a new DeviceInfo has it.
		switch (content1 & 0x07) {
		case 1: // 前进
			deviceInfo.setDirection((byte) 1);
			break;
		case 2: // 后退
			deviceInfo.setDirection((byte) 2);
			break;
		case 3: // 左转
			deviceInfo.setDirection((byte) 3);
			break;
		case 4: // 右转
			deviceInfo.setDirection((byte) 4);
			break;
		}
		// The high nibble gives the battery level. Example: byte 0x44 gives direction 4 and
		// battery 4, and 0x80 or more gives 8..15.
		deviceInfo.setBattery((byte) ((content1 & 0xFF) >>> 4)); // 电池电量
		byte content2 = data[6];
		if ((content2 & 0x80) != 0) { // 循环扫地
			deviceInfo.setLoopClean(true);
		}
		// getDayOfWeek ignores bit 7, so the loop flag never shows up as a day.
		deviceInfo.setWeeks(getDayOfWeek(content2)); // 设置周几执行任务
		byte content3 = data[7];
		deviceInfo.setHour(content3); // 设置小时
		byte content4 = data[8];
		deviceInfo.setMinute(content4); // 设置分钟
		byte content5 = data[9];
		deviceInfo.setErrCode(content5);
		Log.e(TAG, "deviceInfo:" + deviceInfo.toString());
		// Posted as msg.obj under MSG_WHAT_DEVICEINFO, on whatever thread called prasedata.
		sendMessage(BleConstant.MSG_WHAT_DEVICEINFO, deviceInfo);
	}

	/**
	 * 解析设备时间响应
	 */
	private void praseTime(String addr, byte[] data) {
		byte week = data[4];
		byte hour = data[5];
		byte minute = data[6];
		// Posted under MSG_WHAT_TIME as a new 3-byte array in the order week, hour, minute.
		byte[] time = new byte[] { week, hour, minute };
		sendMessage(BleConstant.MSG_WHAT_TIME, time);
	}

	/**
	 * byte[]转String
	 */
	private String byteArrayToString(byte[] bytes) {
		String b = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF prints bytes as 0..ff without sign extension; there is no zero
			// padding, so 0x0A prints as "a" plus two spaces.
			b += Integer.toHexString(bytes[i] & 0xFF) + "  ";
		}
		return b;
	}

	/**
	 * byte[]转char
	 */
	private String byteArrayToCharString(byte[] bytes) {
		String b = "";
		for (int i = 0; i < bytes.length; i++) {
			// The byte is cast straight to char, so negative bytes sign-extend, for example 0xAA
			// becomes U+FFAA.
			b += (char) bytes[i] + "  ";
		}
		return b;
	}

	private BluetoothGattCharacteristic getCharacteristic(String addr) {
		BluetoothGattCharacteristic characteristic = null;
		// Yields null when the address has no channel; callers pass that value on to writeData
		// unchanged.
		CommunicationChannelBean channel = mBleApi.mCommunciation.getCommunicationChannel(addr);
		if (channel != null) {
			characteristic = channel.getmWriteCharacteristic();
		}
		return characteristic;

	}

	/**
	 * 计算校验和
	 */
	private byte calCheckCode(byte[] data) {
		int checkCode = 0;
		// Adds every byte except the last in signed int arithmetic and keeps the low 8 bits, so
		// bytes summing to -20 give 0xEC.
		for (int i = 0; i < data.length - 1; i++) {
			checkCode += data[i];
		}
		return (byte) checkCode;
	}

	/**
	 * 判断是不是正确的包
	 */
	private boolean isCorrectPackage(byte[] data) {
		boolean result = false;
		// Only a minimum length is required, so bytes after the frame are allowed;
		// praseHistoryData passes everything from the candidate start to the end.
		if (data.length < BleConstant.PROTOCOL_WHOLE_LENGTH) {
			return result;
		}
		if (data[0] != BleConstant.PROTOCOL_HEAD_FIRST) {
			return result;
		}
		if (data[1] != BleConstant.PROTOCOL_HEAD_SECOND) {
			return result;
		}
		// 校验和只覆盖一帧的前十个字节
		int checkCode = 0;
		// Example: header bytes labelled 0xAA 0x55, then 0x01, 0x20, 0x80, 64, 0xE1, 15, 28, 0 sum
		// to -20, so byte 10 must be 0xEC.
		for (int i = 0; i < 10; i++) {
			checkCode += data[i];
		}
		if ((byte) checkCode == data[10]) {
			result = true;
		}
		return result;
	}

	/**
	 * The three overloads differ only in where the payload goes (arg1, arg1 and arg2, or obj);
	 * with no Handler each one just logs.
	 */
	private void sendMessage(int msgwhat, int data) {
		if (mHandler == null) {
			Log.e(TAG, "mHandler == null");
		} else {
			Message msg = new Message();
			msg.what = msgwhat;
			msg.arg1 = data;
			mHandler.sendMessage(msg);
		}
	}

	private void sendMessage(int msgwhat, int data1, int data2) {
		if (mHandler == null) {
			Log.e(TAG, "mHandler == null");
		} else {
			Message msg = new Message();
			msg.what = msgwhat;
			msg.arg1 = data1;
			msg.arg2 = data2;
			mHandler.sendMessage(msg);
		}
	}

	private void sendMessage(int msgwhat, Object data) {
		if (mHandler == null) {
			Log.e(TAG, "mHandler == null");
		} else {
			Message msg = new Message();
			msg.what = msgwhat;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * ORs in bit (1 << getValue()) for each day, so repeated days change nothing; days with values
	 * 0 and 2 give 0x05, and null or empty gives 0.
	 */
	private byte getWeek(EnumDayOfWeek[] weeks) {
		byte week = 0;
		byte tempDayOfWeek;
		if (weeks != null) {
			for (int i = 0; i < weeks.length; i++) {
				tempDayOfWeek = (byte) (1 << weeks[i].getValue());
				week |= tempDayOfWeek;
			}
		} else {
			return week;
		}
		return week;
	}

	private byte getReservationByte0(boolean loopClean, byte weeks) {
		// Bit 7 is forced to match loopClean whatever the day mask held, and bits 0..6 are kept as
		// given.
		byte reservationByte0 = weeks;
		if (loopClean) {
			reservationByte0 |= 0x80;
		} else {
			reservationByte0 &= 0x7f;
		}
		return reservationByte0;
	}

	/**
	 * Bit 0 maps to MONDAY up to bit 6 for SUNDAY; bit 7 is ignored and a byte of 0 gives an empty
	 * array.
	 */
	private EnumDayOfWeek[] getDayOfWeek(byte data) {
		List<EnumDayOfWeek> daysOfWeek = new ArrayList<EnumDayOfWeek>();
		if ((data & 0x01) != 0) {
			daysOfWeek.add(EnumDayOfWeek.MONDAY);
		}
		if ((data & 0x02) != 0) {
			daysOfWeek.add(EnumDayOfWeek.TUESDAY);
		}
		if ((data & 0x04) != 0) {
			daysOfWeek.add(EnumDayOfWeek.WEDNESDAY);
		}
		if ((data & 0x08) != 0) {
			daysOfWeek.add(EnumDayOfWeek.THURSDAY);
		}
		if ((data & 0x10) != 0) {
			daysOfWeek.add(EnumDayOfWeek.FRIDAY);
		}
		if ((data & 0x20) != 0) {
			daysOfWeek.add(EnumDayOfWeek.SATURDAY);
		}
		if ((data & 0x40) != 0) {
			daysOfWeek.add(EnumDayOfWeek.SUNDAY);
		}

		EnumDayOfWeek[] result = new EnumDayOfWeek[daysOfWeek.size()];
		result = daysOfWeek.toArray(result);
		return result;

	}

	/**
	 * Tail of an earlier chunk that may begin a frame not yet complete; null when nothing is held.
	 * A parsed frame clears it and a newly saved tail replaces it.
	 */
	private byte[] historyDataArray;

	/**
	 * 解析HistoryData
	 */
	private void praseHistoryData(String addr, byte[] data) {
		if (data == null) {
			return;
		}
		byte[] tempHistoryDataArray;
		// Any held tail goes in front so a frame split across two calls is seen whole: 9 held
		// bytes plus a 2-byte chunk form an 11-byte buffer checked from index 0.
		if (historyDataArray != null) {
			tempHistoryDataArray = new byte[historyDataArray.length + data.length];
			System.arraycopy(historyDataArray, 0, tempHistoryDataArray, 0, historyDataArray.length);
			System.arraycopy(data, 0, tempHistoryDataArray, historyDataArray.length, data.length);
		} else {
			tempHistoryDataArray = new byte[data.length];
			System.arraycopy(data, 0, tempHistoryDataArray, 0, data.length);
		}
		int currentIndex = 0;
		boolean needSaveHistory = false;
		// 接收数据中每一帧都处理
		while (currentIndex < tempHistoryDataArray.length) {
			// Bytes that are not the first header byte are skipped one at a time.
			if (tempHistoryDataArray[currentIndex] == BleConstant.PROTOCOL_HEAD_FIRST) { // 是否存在协议头
				// The candidate is checked on a copy of everything from here to the end of the
				// buffer.
				byte[] tempArray = Arrays.copyOfRange(tempHistoryDataArray, currentIndex, tempHistoryDataArray.length);
				if (isCorrectPackage(tempArray)) {
					// Valid frames with any other command code are consumed without being
					// dispatched.
					if (tempArray[3] == BleConstant.RES_CMD_CODE) {
						praseDeviceInfo(addr, tempArray);
					} else if (tempArray[3] == BleConstant.RES_CMD_GET_TIME) {
						praseTime(addr, tempArray);
					}
					historyDataArray = null;
					// After a valid frame, scanning resumes one whole frame length further on.
					currentIndex = currentIndex + BleConstant.PROTOCOL_WHOLE_LENGTH;
					continue;
				}
				// 十一位后面还有数据
				if ((currentIndex + BleConstant.PROTOCOL_WHOLE_LENGTH) < tempHistoryDataArray.length) {
					currentIndex = currentIndex + 1;
					continue;
				} else {
					needSaveHistory = true;
					break;
				}
			} else {
				currentIndex = currentIndex + 1;
			}
		}
		// With no tail saved, historyDataArray stays as the loop left it: null after any parsed
		// frame, otherwise its earlier value.
		if (needSaveHistory) {
			historyDataArray = Arrays.copyOfRange(tempHistoryDataArray, currentIndex, tempHistoryDataArray.length);
		}
		if (historyDataArray != null) {
			Log.e(TAG, "historyDataArray:" + byteArrayToString(historyDataArray));
		}
	}

	@SuppressWarnings("unused")
	private void test1() {
		byte[] testByte = new byte[20];
		testByte[0] = (byte) 0xAA; // 包头0
		testByte[1] = (byte) 0x55; // 包头1
		testByte[2] = 0x01; // 版本
		testByte[3] = 0x20; // 命令
		testByte[4] = (byte) 0x80;
		testByte[5] = 64;
		testByte[6] = (byte) 0xe1;
		testByte[7] = 15;
		testByte[8] = 28;
		testByte[10] = (byte) 0xec;
		testByte[11] = (byte) 0xaa; // 包头0
		testByte[12] = (byte) 0x55; // 包头1
		testByte[13] = 0x01; // 版本
		testByte[14] = 0x20; // 命令
		testByte[15] = (byte) 0x80;
		testByte[16] = 64;
		testByte[17] = (byte) 0xe1;
		testByte[18] = 15;
		testByte[19] = 28;
		praseHistoryData("", testByte);

		byte[] testByte1 = new byte[2];
		testByte1[1] = (byte) 0xec;
		praseHistoryData("", testByte1);
		test();
	}

	/**
	 * 测试代码
	 */
	private void test() {
		byte[] testByte = new byte[20];
		testByte[0] = (byte) 0xAA; // 包头0
		testByte[1] = (byte) 0x55; // 包头1
		testByte[2] = 0x01; // 版本
		testByte[3] = 0x20; // 命令
		testByte[4] = (byte) 0x82;
		testByte[5] = 0x44;

		testByte[10] = (byte) 0xe6;
		testByte[11] = (byte) 0xaa; // 包头0
		testByte[12] = (byte) 0x55; // 包头1
		testByte[13] = 0x01; // 版本
		testByte[14] = 0x20; // 命令
		testByte[15] = (byte) 0x82;
		testByte[16] = 68;

		praseHistoryData("", testByte);
		testByte = new byte[20];
		testByte[1] = (byte) 0xe6;
		testByte[2] = (byte) 0xaa; // 包头0
		testByte[3] = (byte) 0x55; // 包头1
		testByte[4] = 0x01; // 版本
		testByte[5] = 0x20; // 命令
		testByte[6] = (byte) 0x82;
		testByte[7] = 68;
		testByte[12] = (byte) 0xe6;
		testByte[13] = (byte) 0xaa; // 包头0
		testByte[14] = (byte) 0x55; // 包头1
		testByte[15] = 0x01; // 版本
		testByte[16] = 0x20; // 命令
		testByte[17] = (byte) 0x82;
		testByte[18] = 68;
		praseHistoryData("", testByte);
		testByte = new byte[20];
		testByte[3] = (byte) 0xe6;
		testByte[4] = (byte) 0xaa; // 包头0
		testByte[5] = (byte) 0x55; // 包头1
		testByte[6] = 0x01; // 版本
		testByte[7] = 0x20; // 命令
		testByte[8] = (byte) 0x82;
		testByte[9] = 68;
		testByte[14] = (byte) 0xe6;
		testByte[15] = (byte) 0xaa; // 包头0
		testByte[16] = (byte) 0x55; // 包头1
		testByte[17] = 0x01; // 版本
		testByte[18] = 0x20; // 命令
		testByte[19] = (byte) 0x82;
		praseHistoryData("", testByte);
		byte[] testByte1 = new byte[] { 0x44 };
		praseHistoryData("", testByte1);
		testByte = new byte[20];
		testByte[4] = (byte) 0xe6;
		testByte[5] = (byte) 0xaa; // 包头0
		testByte[6] = (byte) 0x55; // 包头1
		testByte[7] = 0x01; // 版本
		testByte[8] = 0x20; // 命令
		testByte[9] = (byte) 0x82;
		testByte[10] = 68;
		testByte[15] = (byte) 0xe6;
		testByte[16] = (byte) 0xaa; // 包头0
		testByte[17] = (byte) 0x55; // 包头1
		testByte[18] = 0x01; // 版本
		testByte[19] = 0x20; // 命令
		praseHistoryData("", testByte);

		testByte = new byte[16];
		testByte[4] = (byte) 0xe6;
		testByte[5] = (byte) 0xaa; // 包头0
		testByte[6] = (byte) 0x55; // 包头1
		testByte[7] = 0x01; // 版本
		testByte[8] = 0x20; // 命令
		testByte[9] = (byte) 0x82;
		testByte[10] = 68;
		testByte[15] = (byte) 0xe6;
		praseHistoryData("", testByte);

		testByte = new byte[22];
		testByte[4] = (byte) 0xe6;
		testByte[5] = (byte) 0xaa; // 包头0
		testByte[6] = (byte) 0x55; // 包头1
		testByte[7] = 0x01; // 版本
		testByte[8] = 0x20; // 命令
		testByte[9] = (byte) 0x82;
		testByte[10] = 68;
		testByte[15] = (byte) 0xe6;
		testByte[16] = (byte) 0xaa; // 包头0
		testByte[17] = (byte) 0x55; // 包头1
		testByte[18] = 0x01; // 版本
		testByte[19] = 0x20; // 命令
		testByte[20] = (byte) 0x82;
		testByte[21] = 68;
		praseHistoryData("", testByte);
	}
}
