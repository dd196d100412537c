/*
 * Stands in for the sweeper: setters update a private DeviceInfo, and deviceRes and getTime each
 * build a 20-byte reply frame one second later on a new Timer thread and push it into
 * Protocol.prasedata, where it is parsed like any inbound data. The device-info frame is encoded
 * from the current DeviceInfo in the bit positions Protocol decodes, and the time frame carries
 * small random values. The battery nibble is never filled, so parsed replies report battery 0.
 */
package com.quavidex.btsmartsweeper.ble;

import java.util.Timer;
import java.util.TimerTask;

public class Simulation {

	/**
	 * Receiver of every generated frame.
	 */
	Protocol mProtocol;

	public Simulation(Protocol protocol) {
		mProtocol = protocol;
	}

	private byte battery = 10;

	private String deviceType = "test01";

	/**
	 * Current simulated state, read when a device-info frame is built; reset replaces it with a
	 * new default object.
	 */
	private DeviceInfo deviceInfo = new DeviceInfo();

	public void deviceRes(String addr) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				byte[] data = new byte[20];
				data[0] = BleConstant.PROTOCOL_HEAD_FIRST; // 包头0
				data[1] = BleConstant.PROTOCOL_HEAD_SECOND; // 包头1
				data[2] = BleConstant.PROTOCOL_MACHINE_TYPE; // 版本
				data[3] = BleConstant.RES_CMD_CODE; // 命令
				// The mode nibble carries the cleaning mode, as Protocol reads it. Bit 4
				// (charging) is always set.
				data[4] = getContent0();
				data[5] = getContent1();
				data[6] = getContent2();
				data[7] = getContent3();
				data[8] = getContent4();
				data[9] = 0x00;
				// The checksum covers bytes 0..9; bytes 11..19 stay 0 and Protocol's check does
				// not look at them.
				data[10] = calCheckCode(data);
				// Runs about 1 s later on the Timer thread, so any handler message is sent from
				// that thread. The Timer is then cancelled, so its thread ends.
				mProtocol.prasedata(addr, data);
				timer.cancel();
			}
		}, 1000);
	}

	public void getTime(String addr) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				byte[] data = new byte[20];
				data[0] = BleConstant.PROTOCOL_HEAD_FIRST; // 包头0
				data[1] = BleConstant.PROTOCOL_HEAD_SECOND; // 包头1
				data[2] = BleConstant.PROTOCOL_MACHINE_TYPE; // 版本
				data[3] = BleConstant.RES_CMD_GET_TIME; // 命令
				// Math.random() lies in [0,1), so after truncation the week is 2 or 3, the hour 3
				// or 4 and the minute 5 or 6.
				data[4] = (byte) (2 + Math.random() * 2);
				data[5] = (byte) (3 + Math.random() * 2);
				data[6] = (byte) (5 + Math.random() * 2);
				data[7] = 0x00;
				data[8] = 0x00;
				data[9] = 0x00;
				data[10] = calCheckCode(data);
				mProtocol.prasedata(addr, data);
				timer.cancel();
			}
		}, 1000);
	}

	public void reset(String addr) {
		deviceInfo = new DeviceInfo();
	}

	public void setSleepSwitch(String addr, byte onoff) {
		deviceInfo.setSleepSwitchState(onoff);
	}

	public void setCleaningMode(String addr, byte clearningMode) {
		deviceInfo.setClearningMode(clearningMode);
	}

	public void setDirection(String addr, byte direction) {
		deviceInfo.setDirection(direction);
	}

	public void setAutoBackCharge(String addr, byte autoCharging) {
		deviceInfo.setAutoCharging(autoCharging);
	}

	public void setLoopClean(String addr, boolean loopClean) {
		deviceInfo.setLoopClean(loopClean);
	}

	public void setWeeks(String addr, EnumDayOfWeek[] weeks) {
		deviceInfo.setWeeks(weeks);
	}

	public void setHour(String addr, byte hour) {
		deviceInfo.setHour(hour);
	}

	public void setMinute(String addr, byte minute) {
		deviceInfo.setMinute(minute);
	}

	// 校验和只覆盖一帧的前十个字节
	private byte calCheckCode(byte[] data) {
		int checkCode = 0;
		for (int i = 0; i < 10; i++) {
			checkCode += data[i];
		}
		return (byte) checkCode;
	}

	/**
	 * Modes outside 0..3 leave the low nibble 0, which Protocol decodes as mode 0; the auto-charge
	 * and sleep bits are set only when the stored value is exactly 1.
	 */
	private byte getContent0() {
		byte content0 = 0;
		switch (deviceInfo.getClearningMode()) {
		case 0: // 定时模式
			content0 = 0x00;
			break;
		case 1: // 沿边模式
			content0 = 0x01;
			break;
		case 2: // 局部模式
			content0 = 0x02;
			break;
		case 3: // 强力模式
			content0 = 0x03;
			break;
		}
		content0 = (byte) (content0 | 0x10); // 充电状态
		if (deviceInfo.getAutoCharging() == 1) {
			content0 = (byte) (content0 | 0x40); // 自动回充
		}
		if (deviceInfo.getSleepSwitchState() == 1) {
			content0 = (byte) (content0 | 0x80); // 睡眠开关
		}
		return content0;
	}

	/**
	 * Directions outside 1..4 encode as 0, and the high nibble, which Protocol reads as battery,
	 * stays 0.
	 */
	private byte getContent1() {
		byte content1 = 0;
		switch (deviceInfo.getDirection()) {
		case 1:// 前进
			content1 = 0x01;
			break;
		case 2: // 后退
			content1 = 0x02;
			break;
		case 3: // 左转
			content1 = 0x03;
			break;
		case 4: // 右转
			content1 = 0x04;
			break;
		}
		return content1;
	}

	private byte getContent2() {
		return getReservationByte0(deviceInfo.isLoopClean(), getWeek(deviceInfo.getWeeks()));
	}

	private byte getContent3() {
		return deviceInfo.getHour();
	}

	private byte getContent4() {
		return deviceInfo.getMinute();
	}

	/**
	 * One bit per day at 1 << getValue(), and 0 for a null array.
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
		// Bit 7 is ORed in for loopClean, so a day mask that already has bit 7 set keeps it even
		// when loopClean is false.
		byte reservationByte0 = 0;
		if (loopClean) {
			reservationByte0 = (byte) 0x80;
		} else {
			reservationByte0 = (byte) 0x00;
		}
		return (byte) (reservationByte0 | weeks);
	}

}
