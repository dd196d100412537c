/*
 * Static getter/setter pairs that persist settings in SharedPreferences: the saved device MAC
 * address, reservation weekdays, morning/afternoon, cycle clean, hour, minute and a checkbox flag.
 * Each pair opens its own preference file, named by one constant, and reads or writes one key
 * inside it. A getter and its setter must use the same file and key, or the getter keeps returning
 * its default. Getters fall back to defaults when nothing is stored, and no default is ever
 * written back.
 */
package com.quavidex.btsmartsweeper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavidex.btsmartsweeper.R;

/**
 * 
 * 储存到手机
 *
 */
public class SharePreferecnceUtil {
	/**
	 * Preference file used only by getMacAddress and setMacAddress.
	 */
	private static final String SWEEPER_NAME = "SWEEPER_NAME";
	private static final String SWEEPER_MAC_ADDR	= "SWEEPER_MAC_ADDR";
	//星期
	private static final String RESERVATIONWEEKDAYS = "RESERVATIONWEEKDAYS";
	private static final String RESERVATIONWEEKDAY = "RESERVATIONWEEKDAY";
	private static final String WEEKDAYS = "WEEKDAYS";
	private static final String WEEKDAY = "WEEKDAY";
	//上下午
	private static final String RESERVATIONMORNINGAFTERNOON = "RESERVATIONMORNINGAFTERNOON";
	private static final String RESERVATIONMORNINGAFTERNOONSTATE = "RESERVATIONMORNINGAFTERNOONSTATE";
	//循环清扫
	private static final String CYCLECLEAN = "CYCLECLEAN";
	private static final String CYCLECLEANSTATE = "CYCLECLEANSTATE";
	//预约小时
	private static final String RESERVATIONHOUR = "RESERVATIONHOUR";
	private static final String RESERVATIONHOURSTATE = "RESERVATIONHOURSTATE";
	//预约分钟
	private static final String RESERVATIONMINUTE = "RESERVATIONMINUTE";
	private static final String RESERVATIONMINUTESTATE = "RESERVATIONMINUTESTATE";
	
	//CheckBox
	private static final String CHECKBOX = "CHECKBOX";
	private static final String CHECKBOXSTATE = "CHECKBOXSTATE";
	/******************************默认值*****************************************/
	private static final String HOURDEFULT = "8:";
	private static final String MINUTEDEFULT = "00";
	
	
	/**
	 * Returns an empty string, not null, when no address has been saved.
	 */
	public static String getMacAddress(Context context){
		SharedPreferences sp = context.getSharedPreferences(SWEEPER_NAME, Context.MODE_PRIVATE);
		return sp.getString(SWEEPER_MAC_ADDR, "");
	}
	
	public static void setMacAddress(Context context,String macAddr){
		SharedPreferences sp = context.getSharedPreferences(SWEEPER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SWEEPER_MAC_ADDR,macAddr);
		// commit() writes synchronously on the calling thread before returning. This is the same
		// in every setter here.
		editor.commit();
	}
	/************************************预约时间************************************/
	/**
	 * 预约星期
	 * @param context
	 * @return
	 */
	public static String getReservationWeekdays(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SharePreferecnceUtil.RESERVATIONWEEKDAYS, Context.MODE_PRIVATE);
		// The default is resolved from R.string.days on each read, so it follows the current
		// locale until a value is saved.
		String weekdays = sp.getString(RESERVATIONWEEKDAY, context.getResources().getString(R.string.days));
		return weekdays;
	}

	public static void setReservationWeekdays(Context context, String weedays) {
		SharedPreferences sp = context.getSharedPreferences(SharePreferecnceUtil.RESERVATIONWEEKDAYS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(RESERVATIONWEEKDAY, weedays);
		editor.commit();
	}
	
	public static String getWeekdays(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SharePreferecnceUtil.WEEKDAYS, Context.MODE_PRIVATE);
		// Uses the same default as getReservationWeekdays but reads a different file, so the two
		// values can diverge once either is set.
		String weekdays = sp.getString(WEEKDAY, context.getResources().getString(R.string.days));
		return weekdays;
	}

	public static void setWeekdays(Context context, String weedays) {
		SharedPreferences sp = context.getSharedPreferences(SharePreferecnceUtil.WEEKDAYS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WEEKDAY, weedays);
		editor.commit();
	}
	/**
	 * 获取预约时间上下午
	 * 
	 * @param context
	 * @return
	 */
	public static String getReservationMorningAfternoon(Context context) {
		SharedPreferences sp = context.getSharedPreferences(RESERVATIONMORNINGAFTERNOON, Context.MODE_PRIVATE);
		// Stores whatever text the caller passes. A value saved under one language stays in that
		// language, while the tv_shangwu default follows the current locale.
		String state = sp.getString(RESERVATIONMORNINGAFTERNOONSTATE, context.getResources().getString(R.string.tv_shangwu));
		return state;
	}

	public static void setReservationMorningAfternoon(Context context, String state) {
		SharedPreferences sp = context.getSharedPreferences(RESERVATIONMORNINGAFTERNOON, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(RESERVATIONMORNINGAFTERNOONSTATE, state);
		editor.commit();
	}
	/************************************设置页面************************************/
	/*************************循环清扫*************************************************/
	public static String getCycleCleanState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CYCLECLEAN, Context.MODE_PRIVATE);
		// The state is kept as a display string, with tv_no as the default, rather than as a
		// boolean.
		String state = sp.getString(CYCLECLEANSTATE, context.getResources().getString(R.string.tv_no));
		return state;
	}

	public static void setCycleCleanState(Context context, String state) {
		SharedPreferences sp = context.getSharedPreferences(CYCLECLEAN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CYCLECLEANSTATE, state);
		editor.commit();
	}
	/****************************** 预约清扫 ************************************************/
	/**
	 * 预约小时
	 * @param context
	 * @return
	 */
	
	public static String getReservationHour(Context context) {
		SharedPreferences sp = context.getSharedPreferences(RESERVATIONHOUR, Context.MODE_PRIVATE);
		// With nothing stored, returns HOURDEFULT ("8:"), colon included.
		String state = sp.getString(RESERVATIONHOURSTATE, HOURDEFULT);
		return state;
	}

	public static void setReservationHour(Context context, String state) {
		SharedPreferences sp = context.getSharedPreferences(RESERVATIONHOUR, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(RESERVATIONHOURSTATE, state);
		editor.commit();
	}
	/**
	 * 预约分钟
	 * @param context
	 * @return
	 */
	public static String getReservationMinute(Context context) {
		SharedPreferences sp = context.getSharedPreferences(RESERVATIONMINUTE, Context.MODE_PRIVATE);
		// With nothing stored, returns MINUTEDEFULT ("00").
		String state = sp.getString(RESERVATIONMINUTESTATE, MINUTEDEFULT);
		return state;
	}

	public static void setReservationMinute(Context context, String state) {
		SharedPreferences sp = context.getSharedPreferences(RESERVATIONMINUTE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(RESERVATIONMINUTESTATE, state);
		editor.commit();
	}
	/************************** checkBox ******************************************/
	public static boolean getCheckBoxState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SharePreferecnceUtil.CHECKBOX,Context.MODE_PRIVATE);
		// The only boolean setting in this class. It reads false until setCheckBoxState stores a
		// value.
		boolean state = sp.getBoolean(CHECKBOXSTATE, false);
		return state;
	}

	public static void setCheckBoxState(Context context, boolean state) {
		SharedPreferences sp = context.getSharedPreferences(SharePreferecnceUtil.CHECKBOX,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(CHECKBOXSTATE, state);
		// Commits synchronously like the string setters, so a following getCheckBoxState sees the
		// new state.
		editor.commit();
	}
}
