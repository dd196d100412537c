/*
 * Names the days of the week with values from 0 for Monday through 6 for Sunday; valueof maps an
 * int back to its day.
 */
package com.quavidex.btsmartsweeper.ble;

public enum EnumDayOfWeek {
	MONDAY(0),
	TUESDAY(1),
	WEDNESDAY(2),
	THURSDAY(3),
	FRIDAY(4),
	SATURDAY(5),
	SUNDAY(6);

	private int value;


	private EnumDayOfWeek(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static EnumDayOfWeek valueof(int value){

		switch (value) {
		case 0:
			return EnumDayOfWeek.MONDAY;
		case 1:
			return EnumDayOfWeek.TUESDAY;
		case 2:
			return EnumDayOfWeek.WEDNESDAY;
		case 3:
			return EnumDayOfWeek.THURSDAY;
		case 4:
			return EnumDayOfWeek.FRIDAY;
		case 5:
			return EnumDayOfWeek.SATURDAY;
		case 6:
			return EnumDayOfWeek.SUNDAY;
		}
		// Any int outside 0 to 6 gives null rather than an exception.
		return null;
	}

}
