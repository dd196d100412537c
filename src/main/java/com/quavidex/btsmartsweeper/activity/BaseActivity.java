/*
 * Base screen that listens for the device-info broadcast and pops a fault dialog when the robot
 * reports a new nonzero error code. It keeps the previous error code and motion state so it can
 * tell a new report from a repeat. The receiver is registered in onCreate and unregistered in
 * onDestroy, and analytics sessions follow onResume and onPause.
 */
package com.quavidex.btsmartsweeper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quavidex.btsmartsweeper.ble.DeviceInfo;
import com.quavidex.btsmartsweeper.customerview.FaultInformationDialog;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;
import com.quavidex.btsmartsweeper.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	
	/**
	 * Cleared in onDestroy. Only the new-error-code branch checks it before showing a dialog.
	 */
	private boolean isRunning = true;
	/**
	 * Stays null until an error code differs from the stored one, so the same-code branch shows no
	 * dialog before that happens.
	 */
	private String macAddr;
	private Context mContext;
	
	// oldErrCode starts at a sentinel so the first received error code is always treated as new
	private byte errCode, oldErrCode = (byte) 232, autoCharging, clearningMode, direction;
	private byte oldAutoCharging, oldClearningMode, oldDirection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		registerBroadcastReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		mContext.unregisterReceiver(receiver);
	}
	
	private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("getdeviceinfo");
        mContext.registerReceiver(receiver, filter);
    }
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals("getdeviceinfo")) {
        		DeviceInfo deviceinfo = (DeviceInfo) intent.getSerializableExtra("deviceinfo");
        		// With a null payload the fields keep their previous values and are compared as
        		// they are.
        		if (deviceinfo != null) {
        			errCode = deviceinfo.getErrCode();
        			autoCharging = deviceinfo.getAutoCharging();
        			clearningMode = deviceinfo.getClearningMode();
        			direction = deviceinfo.getDirection();
				}
				// Example: the first report with code 3 differs from the sentinel, so the else
				// branch stores it and shows a dialog. A repeat with the same code and state does
				// nothing. A later report with the same code but a changed direction reaches the
				// inner branch and shows the dialog again.
				if (oldErrCode == errCode) {
					if (oldAutoCharging != autoCharging || oldClearningMode != clearningMode 
							|| oldDirection != direction) {
						// With an unchanged error code the dialog is shown again only for a
						// nonzero code and a stored address. The old* fields then take the new
						// state, so later broadcasts with the same state show no further dialog.
						if (deviceinfo != null && !StringUtil.isEmpty(macAddr) && errCode != 0) {
							new FaultInformationDialog(mContext, errCode);
						}
						oldAutoCharging = autoCharging;
						oldClearningMode = clearningMode;
						oldDirection = direction;
					}
				} else {
					if (deviceinfo != null) {
						// The address is reloaded only when the error code changes.
						macAddr = SharePreferecnceUtil.getMacAddress(mContext);
						oldErrCode = errCode;
						oldAutoCharging = autoCharging;
						oldClearningMode = clearningMode;
						oldDirection = direction;
						if (!StringUtil.isEmpty(macAddr) && errCode != 0) {
							if (isRunning) {
								new FaultInformationDialog(mContext, errCode);
							}
						}
					}
				}
			}
        }
    };
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
