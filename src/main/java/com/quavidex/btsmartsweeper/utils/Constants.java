/*
 * Shared keys, request/result codes and a toast duration used across the app. They are grouped by
 * their section comments: database and table names, a UI-refresh broadcast, phone-to-device
 * command names, SharedPreferences keys and intent extras for the reservation time.
 */
package com.quavidex.btsmartsweeper.utils;

/**
 * 
 * 常量
 *
 */
public class Constants {
	//数据库
	public static final String DATABASE_NAME = "BtSmartSweeper.db";
	public static final String DEVICE_TABLE_NAME = "DeviceInfo";
	//广播更新界面
	public static final String BROADCAST_UPDATEUI = "updateUI";
	/**
	 * Same value, 0, as REQUSTCODE_TIME, so a result handler that receives both cannot tell them
	 * apart by code alone.
	 */
	public static final int UPDATE_REQUEST_CODE = 0;
	/**
	 * The two result codes, 1 and 2, must stay distinct from each other for a receiver to branch
	 * on which one came back.
	 */
	public static final int UPDATE_RESULT_CODE_ONE = 1;
	public static final int UPDATE_RESULT_CODE_TWO = 2;
	public static final String UPDATE_INTENT = "update_intent";
	public static final String REFRESH_INTERFACE = "refreshinterface";
	
	public static final int TOAST_3000 = 3000;
	
	//手机到设备的通讯
	public static final String GET_DEVICE_INFO = "getdeviceinfo";
	public static final String GET_BATTERY = "battery";	
	public static final String GET_TIME = "getTime";
	public static final String GET_DEVICETYPE = "deviceType";	
	//SharedPreferences
	public static final String SEVEN_COLOR = "senve_color";
	public static final String SHANGXIAWU = "shangxiawu";
	public static final String CYCLE_CLEAN = "cycle_clean";

	//预约时间的intent传参
	public static final String MINUTE = "minute";
	public static final String HOUR = "hour";
	public static final String WEEKDAY = "weekday";
	public static final String TIME = "time";
	
	
	public static final String CHECKBOX_REFRESH = "checkbox_refresh";
	
	//request code
	public static final int REQUSTCODE_RESERVATIONTIME = 1;
	public static final int REQUSTCODE_TIME = 0;
	
	
	public static final String DEVICE_CONNECT = "deviceConnect";
	public static final String DISCONNECT = "disconnect";
	public static final String DEVICE_INFO = "deviceinfo";
	public static final String REFRESH_ADAPTER = "refreshadapter";
}
