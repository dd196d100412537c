package com.quavidex.btsmartsweeper.entity;

/**
 * 设备记录，db.DeviceServer 存取的类型
 */
public class DeviceInfoBean {
}
