/*
 * Screen for choosing a weekday, a morning/afternoon half, an hour and a minute on four scrolling
 * pickers. The pickers are seeded from string extras of the launching intent, and the choice goes
 * back to the caller as result extras. onCreate reads the saved device address and the
 * application's BLE service, builds the pickers, then sends a device-info request for that
 * address. Saving returns a result only when the service exists, the address is known, the link
 * reports as communicating and the application's stored DeviceInfo has SleepSwitchState 1;
 * otherwise it shows a toast or does nothing.
 */
package com.quavidex.btsmartsweeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.btsmartsweeper.BtSmartSweeperApplication;
import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.ble.BleApi;
import com.quavidex.btsmartsweeper.ble.DeviceInfo;
import com.quavidex.btsmartsweeper.customerview.NumberPickerView;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;

public class TimeSettingActivity extends BaseActivity implements
		View.OnClickListener, NumberPickerView.OnValueChangeListener {

	/**
	 * Each picker's value is an index: into weekdays, into shangxiawus, the hour minus 1, or the
	 * minute itself.
	 */
	private NumberPickerView numberPicker_weekday, numberPicker_shangxiawu, numberPicker_hour,
			numberPicker_minute;
	private String[] weekdays, shangxiawus;
	private TextView tv_save;
	
	private BtSmartSweeperApplication application;
	private BleApi mBleService;
	private String macAddr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timesetting);

		// The address and the service may be null; both are checked before any BLE call in this
		// class.
		macAddr = SharePreferecnceUtil.getMacAddress(this.getApplicationContext());
        application = BtSmartSweeperApplication.getApplication();
        mBleService = application.getBleApiService();
		initUI();
		getDeviceInfo();
	}

	private void initUI() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.time_setting);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_save = (TextView) findViewById(R.id.tv_time_save);
		tv_cancel.setOnClickListener(this);
		tv_save.setOnClickListener(this);

		// 星期
		weekdays = new String[] {getResources().getString(R.string.monday), getResources().getString(R.string.tuesday), getResources().getString(R.string.wednesday),
				getResources().getString(R.string.thursday), getResources().getString(R.string.friday), getResources().getString(R.string.saturday), getResources().getString(R.string.sunday) };
		numberPicker_weekday = (NumberPickerView) findViewById(R.id.numberpicker_weekday);

		// Indices 0–6 map one-to-one onto the seven weekday labels, so this range must stay in
		// step with the array length set next.
		setData(numberPicker_weekday, 0, 6);
		numberPicker_weekday.setMaxValue(weekdays.length - 1);// 显示的最大长度
		// The extra is compared with the localized labels; if it matches none, no value is set
		// here and the picker keeps its prior value.
		if (getIntent().getStringExtra("weekday") != null) {
			for (int i = 0; i < weekdays.length; i++) {
				if (getIntent().getStringExtra("weekday").equals(weekdays[i])) {
					numberPicker_weekday.setValue(i);// 设置滑动后的值
				}
			}
		}else {
			numberPicker_weekday.setValue(0);// 设置滑动后的值
		}
		numberPicker_weekday.setOnValueChangedListener(this);

		// 上下午
		shangxiawus = new String[] {getResources().getString(R.string.tv_shangwu), getResources().getString(R.string.tv_xiawu)};
		numberPicker_shangxiawu = (NumberPickerView) findViewById(R.id.numberpicker_shangxiawu);

		setData(numberPicker_shangxiawu, 0, 1);
		if (getIntent().getStringExtra("shangxiawu") != null) {
			for (int i = 0; i < shangxiawus.length; i++) {
				if (getIntent().getStringExtra("shangxiawu").equals(shangxiawus[i])) {
					numberPicker_shangxiawu.setValue(i);
				}
			}
		} else {
			numberPicker_shangxiawu.setValue(0);// 设置滑动后的值
		}
		numberPicker_shangxiawu.setOnValueChangedListener(this);

		// 小时
		numberPicker_hour = (NumberPickerView) findViewById(R.id.numberpicker_hour);

		// Indices 0–11 stand for hours 1–12, so an hour extra of "12" selects index 11. A
		// non-numeric extra throws NumberFormatException from Integer.valueOf.
		setData(numberPicker_hour, 0, 11);
		if (getIntent().getStringExtra("hour") != null) {
			for (int i = 1; i < 13; i++) {
				if (Integer.valueOf(getIntent().getStringExtra("hour")).equals(i)) {
					numberPicker_hour.setValue(i - 1);//hour从1开始
				}
			}
		}else {
			// Without an hour extra, index 7 is shown, which save turns into hour 8 by adding 1.
			numberPicker_hour.setValue(7);// 设置滑动后的值
		}
		numberPicker_hour.setOnValueChangedListener(this);
		
		// 分钟
		numberPicker_minute = (NumberPickerView) findViewById(R.id.numberpicker_minute);

		// A minute extra outside 0–59 matches no index and leaves the picker unchanged.
		setData(numberPicker_minute, 0, 59);
		if (getIntent().getStringExtra("minute") != null) {
			for (int i = 0; i < 60; i++) {
				if (Integer.valueOf(getIntent().getStringExtra("minute")).equals(i)) {
					numberPicker_minute.setValue(i);
				}
			}
		}else {
			numberPicker_minute.setValue(0);// 设置滑动后的值
		}
		numberPicker_minute.setOnValueChangedListener(this);
	}

	
	/**
	 * Back finishes with the same close animation as the cancel button, then still passes the key
	 * on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.activity_close, R.anim.activity_back);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			overridePendingTransition(R.anim.activity_close, R.anim.activity_back);
			break;
		case R.id.tv_time_save:
			// Each failed precondition ends the click. A dropped link or a SleepSwitchState other
			// than 1 shows a toast, while a null service, address or DeviceInfo returns silently
			// with no result set.
			if(mBleService != null) {
	        	if(macAddr != null) {
	    			boolean state = mBleService.isCommunicte(macAddr);
	    			if(!state) {
						Toast.makeText(getApplicationContext(), R.string.bluebooth_disconnected, Toast.LENGTH_LONG).show();
	    				return;
	    			} else {
	    				DeviceInfo deviceInfo = application.getDeviceInfo();
	    				if(deviceInfo != null) {
	    					int sleepSwitchstate = deviceInfo.getSleepSwitchState();
	    					if(sleepSwitchstate != 1) {   //SleepSwitchState 开关
								Toast.makeText(getApplicationContext(), R.string.sleepswitchstate_off, Toast.LENGTH_LONG).show();
	    						return;
	    					}

	    					Intent intent = new Intent();
	    					intent.putExtra("weekday", weekdays[numberPicker_weekday.getValue()]);
	    					intent.putExtra("shangxiawu", shangxiawus[numberPicker_shangxiawu.getValue()]);
	    					// Hour goes back as the picker index plus 1, so index 11 returns 12.
	    					// Weekday and half go back as their label strings, and the minute as
	    					// the index itself.
	    					intent.putExtra("hour", numberPicker_hour.getValue() + 1);
	    					intent.putExtra("minute", numberPicker_minute.getValue());
	    					setResult(RESULT_OK, intent);
	    					finish();
	    					overridePendingTransition(R.anim.activity_close, R.anim.activity_back);
	    				} else {
	    					return;
	    				}
	    			}
	    		}
			}
			break;
		default:
			break;
		}
	}

	private void setData(NumberPickerView numberPickerView, int min, int max) {

		numberPickerView.setMinValue(min);
		numberPickerView.setMaxValue(max);
	}
	 /**
	  * Asks the device for its info through the protocol object. The reply is not read here; save
	  * later reads whatever DeviceInfo the application holds at that moment.
	  */
	 private void getDeviceInfo() {
	        if (mBleService != null) {
	            if (macAddr != null) {
	                mBleService.mProtocol.getDeviceInfo(macAddr);
	            }
	        }
	    }
	

	/**
	 * Any scroll on any of the four pickers enables the save button, and nothing in this class
	 * disables it again.
	 */
	@Override
	public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
		tv_save.setEnabled(true);
	}

	
}
