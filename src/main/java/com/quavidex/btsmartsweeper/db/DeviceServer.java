/*
 * Storage contract for device records keyed by a MAC string, with add, update from a field map,
 * delete and lookup.
 */
package com.quavidex.btsmartsweeper.db;

import com.quavidex.btsmartsweeper.entity.DeviceInfoBean;

import java.util.Map;

public interface DeviceServer {
	/**
	 * 添加
	 */
	public boolean add(DeviceInfoBean info);
	/**
	 * 更新
	 */
	public boolean updata(String mackey, Map<String, String> mapvalue);
	/**
	 * 删除
	 */
	public boolean del(String mackey);
	/**
	 * 查询
	 */
	
	public DeviceInfoBean select(String mackey);
}
