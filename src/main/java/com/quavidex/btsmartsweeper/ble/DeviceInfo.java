/*
 * Serializable holder for the state of one device: battery, charging, sleep switch, direction,
 * cleaning mode, auto charging, a set of weekdays with an hour, minute and loop flag, and an error
 * code. Setters store values as given with no range checks. The byte fields start at 0 and
 * loopClean starts at false.
 */
package com.quavidex.btsmartsweeper.ble;

import java.io.Serializable;
import java.util.Arrays;

public class DeviceInfo implements Serializable{

	private byte battery = 0;
	private byte charging = 0;
	private byte sleepSwitchState = 0;
	private byte direction = 0;
	private byte clearningMode = 0;
	private byte autoCharging = 0;

	/**
	 * Starts as null; setWeeks keeps the given array reference rather than a copy, so later
	 * changes to that array show through getWeeks.
	 */
	private EnumDayOfWeek[] weeks;
	private boolean loopClean = false;
	/**
	 * Stored as bytes, so values are limited to -128 to 127; nothing here checks that they form a
	 * valid time.
	 */
	private byte hour = 0;
	private byte minute = 0;
	private byte errCode = 0;

	public byte getBattery() {
		return battery;
	}

	public void setBattery(byte battery) {
		this.battery = battery;
	}

	public byte getCharging() {
		return charging;
	}

	public void setCharging(byte charging) {
		this.charging = charging;
	}

	public byte getSleepSwitchState() {
		return sleepSwitchState;
	}

	public void setSleepSwitchState(byte sleepSwitchState) {
		this.sleepSwitchState = sleepSwitchState;
	}

	public byte getDirection() {
		return direction;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public byte getClearningMode() {
		return clearningMode;
	}

	public void setClearningMode(byte clearningMode) {
		this.clearningMode = clearningMode;
	}

	public byte getAutoCharging() {
		return autoCharging;
	}

	public void setAutoCharging(byte autoCharging) {
		this.autoCharging = autoCharging;
	}

	public EnumDayOfWeek[] getWeeks() {
		return weeks;
	}

	public void setWeeks(EnumDayOfWeek[] weeks) {
		this.weeks = weeks;
	}

	public boolean isLoopClean() {
		return loopClean;
	}

	public void setLoopClean(boolean loopClean) {
		this.loopClean = loopClean;
	}

	public byte getHour() {
		return hour;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public byte getMinute() {
		return minute;
	}

	public void setMinute(byte minute) {
		this.minute = minute;
	}

	public byte getErrCode() {
		return errCode;
	}

	public void setErrCode(byte errCode) {
		this.errCode = errCode;
	}

	@Override
	public String toString() {
		// battery is not included in this text; a null weeks array prints as null through
		// Arrays.toString.
		return "DeviceInfo [charging=" + charging + ", sleepSwitchState="
				+ sleepSwitchState + ", direction=" + direction
				+ ", clearningMode=" + clearningMode + ", autoCharging="
				+ autoCharging + ", weeks=" + Arrays.toString(weeks)
				+ ", loopClean=" + loopClean + ", hour=" + hour + ", minute="
				+ minute + ", errCode=" + errCode + "]";
	}


}
