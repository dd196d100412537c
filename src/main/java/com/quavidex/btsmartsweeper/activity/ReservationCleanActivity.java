/*
 * Lets the user choose a reservation clean time and returns it to the caller as intent extras with
 * RESULT_OK. The time is morning or afternoon, an hour from 1 to 12 and a minute, plus a
 * cycle-clean switch and a set of weekdays. The pickers are prefilled from string extras of the
 * launching intent. onCreate reads the stored MAC address and the BLE service, builds the UI, then
 * sends a device-info request. On save, onClick needs an active link, a non-null DeviceInfo from
 * the application and a sleep switch state of 1 before it encodes the choices. Any change to a
 * picker, the switch or a weekday row enables the save button.
 */
package com.quavidex.btsmartsweeper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.btsmartsweeper.BtSmartSweeperApplication;
import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.adapter.WeekdayAdapter;
import com.quavidex.btsmartsweeper.ble.BleApi;
import com.quavidex.btsmartsweeper.ble.DeviceInfo;
import com.quavidex.btsmartsweeper.customerview.CheckBoxButton;
import com.quavidex.btsmartsweeper.customerview.NumberPickerView;
import com.quavidex.btsmartsweeper.entity.WeekdayList;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;

import java.util.ArrayList;
import java.util.List;

public class ReservationCleanActivity extends BaseActivity implements
		View.OnClickListener, NumberPickerView.OnValueChangeListener {
	private TextView tv_save;
	private CheckBoxButton cb_cycleclean;
	private ListView lv_weekday;
	private BtSmartSweeperApplication application;
	private WeekdayAdapter weekdayAdapter;
	/**
	 * Seven weekday rows, index 0 Sunday through 6 Saturday; the adapter, the intent prefill and
	 * the save encoding all index into this same list.
	 */
	private List<WeekdayList> lists = new ArrayList<WeekdayList>();
	/**
	 * Names of checked days, collected in list order while saving.
	 */
	private List<String> itemSelected = new ArrayList<String>();
	private NumberPickerView numberPicker_hour;
	private NumberPickerView numberPicker_minute;
	private NumberPickerView numberPicker_shangxiawu;
	/**
	 * Labels for picker index 0 and 1; the result intent carries the label text, not the index.
	 */
	private String[] shangxiawus;

	private String macAddr;
	private BleApi mBleService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_clean);
		// The address is used both for the connection check on save and for the device-info
		// request.
		macAddr = SharePreferecnceUtil.getMacAddress(getApplicationContext());
		application = BtSmartSweeperApplication.getApplication();
		mBleService = application.getBleApiService();
		initUI();
		getDeviceInfo();
	}

	private void initUI() {
		TextView tv_title = (TextView) findViewById(R.id.tvTitle);
		tv_title.setText(R.string.tv_reservation_clean);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_save = (TextView) findViewById(R.id.tv_save);
		lv_weekday = (ListView) findViewById(R.id.lv_weekday);

		tv_cancel.setOnClickListener(this);
		tv_save.setOnClickListener(this);

		cb_cycleclean = (CheckBoxButton) findViewById(R.id.cbb_cycleclean);
		// Only an extra equal to the localized "yes" string checks the switch; a missing or any
		// other value leaves it unchecked.
		if (getIntent().getStringExtra("cycle_clean") != null
				&& getIntent().getStringExtra("cycle_clean").equals(getString(R.string.tv_yes))) {
			cb_cycleclean.setChecked(true);
		} else {
			cb_cycleclean.setChecked(false);
		}

		cb_cycleclean
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						tv_save.setEnabled(true);
					}
				});

		shangxiawus = new String[] {
				getResources().getString(R.string.tv_shangwu),
				getResources().getString(R.string.tv_xiawu) };
		numberPicker_shangxiawu = (NumberPickerView) findViewById(R.id.numberpicker_shangxiawu);
		setData(numberPicker_shangxiawu, 0, shangxiawus.length - 1);
		// The index whose label equals the extra is selected; with no match the picker keeps its
		// initial value.
		if (getIntent().getStringExtra("shangxiawu") != null) {
			for (int i = 0; i < shangxiawus.length; i++) {
				if (getIntent().getStringExtra("shangxiawu")
						.equals(shangxiawus[i])) {
					numberPicker_shangxiawu.setValue(i);
				}

			}
		}else{
			numberPicker_shangxiawu.setValue(0);
		}
		
		numberPicker_shangxiawu.setOnValueChangedListener(this);

		numberPicker_hour = (NumberPickerView) findViewById(R.id.numberpicker_hour);
		// Picker index 0..11 holds hours 1..12; for example, extra "8" matches at i=8 and selects
		// index 7. The default index 7 likewise shows hour 8.
		setData(numberPicker_hour, 0, 11);
		if (getIntent().getStringExtra("hour") != null) {
			for (int i = 1; i < 13; i++) {
				if (Integer.valueOf(getIntent().getStringExtra("hour"))
						.equals(i)) {
					numberPicker_hour.setValue(i-1);
				}
			}
		}else{
			numberPicker_hour.setValue(7);
		}
		numberPicker_hour.setOnValueChangedListener(this);

		numberPicker_minute = (NumberPickerView) findViewById(R.id.numberpicker_minute);
		setData(numberPicker_minute, 0, 59);
		if (getIntent().getStringExtra("minute") != null) {
			for (int i = 0; i < 60; i++) {
				if (Integer.valueOf(getIntent().getStringExtra("minute"))
						.equals(i)) {
					numberPicker_minute.setValue(i);
				}

			}
		}else{
			numberPicker_minute.setValue(0);
		}
		numberPicker_minute.setOnValueChangedListener(this);

		WeekdayList weekdayList = new WeekdayList();
		weekdayList.setTv_weekday(getString(R.string.sunday)); // 星期天
		lists.add(weekdayList);

		WeekdayList weekdayList2 = new WeekdayList();
		weekdayList2.setTv_weekday(getString(R.string.monday)); // 星期一
		lists.add(weekdayList2);

		WeekdayList weekdayList3 = new WeekdayList();
		weekdayList3.setTv_weekday(getString(R.string.tuesday)); // 星期二
		lists.add(weekdayList3);

		WeekdayList weekdayList4 = new WeekdayList();
		weekdayList4.setTv_weekday(getString(R.string.wednesday)); // 星期三
		lists.add(weekdayList4);

		WeekdayList weekdayList5 = new WeekdayList();
		weekdayList5.setTv_weekday(getString(R.string.thursday)); // 星期四
		lists.add(weekdayList5);

		WeekdayList weekdayList6 = new WeekdayList();
		weekdayList6.setTv_weekday(getString(R.string.friday)); // 星期五
		lists.add(weekdayList6);

		WeekdayList weekdayList7 = new WeekdayList();
		weekdayList7.setTv_weekday(getString(R.string.saturday)); // 星期六
		lists.add(weekdayList7);

		weekdayAdapter = new WeekdayAdapter(this, lists);
		lv_weekday.setAdapter(weekdayAdapter);
		lv_weekday.setVerticalScrollBarEnabled(false);

		// The row's checkbox is reached through the ViewHolder stored as the view tag, so a click
		// anywhere on the row toggles it.
		lv_weekday.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WeekdayAdapter.ViewHolder holder = (WeekdayAdapter.ViewHolder) view
						.getTag();
				holder.cb_weekday.toggle();
				tv_save.setEnabled(true);
			}
		});

		// The extra is either one of the three summary labels written on save or a space-separated
		// list of day names; the "days" label checks indices 1..5, Monday to Friday.
		if (getIntent().getStringExtra("weekday") != null
				&& getIntent().getStringExtra("weekday").equals(
						getResources().getString(R.string.days))) {
			for (int i = 1; i < 6; i++) {
				lists.get(i).setCb_weekday(true);
			}
		}
		if (getIntent().getStringExtra("weekday") != null
				&& getIntent().getStringExtra("weekday").equals(
						getResources().getString(R.string.weekend))) {
			lists.get(0).setCb_weekday(true);
			lists.get(6).setCb_weekday(true);
		}
		if (getIntent().getStringExtra("weekday") != null
				&& getIntent().getStringExtra("weekday").equals(
						getResources().getString(R.string.everyday))) {
			for (int i = 0; i < 7; i++) {
				lists.get(i).setCb_weekday(true);
			}
		}

		// For a name list, each day whose name occurs as a substring of the extra is checked;
		// checks are only added, never cleared.
		if (getIntent().getStringExtra("weekday") != null) {
			for (int i = 0; i < 7; i++) {
				if (getIntent().getStringExtra("weekday").contains(
						lists.get(i).getTv_weekday())) {
					lists.get(i).setCb_weekday(true);
				}
			}
		}
	}

	/**
	 * Back finishes with the close animation and still passes the event on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.activity_close,
					R.anim.activity_back);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			// Without an active link to the stored address, only a toast is shown and no result is
			// set.
			boolean state = mBleService.isCommunicte(macAddr);
			if (!state) {
				Toast.makeText(getApplicationContext(),
						R.string.bluebooth_disconnected, Toast.LENGTH_LONG)
						.show();
			} else {
				DeviceInfo deviceInfo = application.getDeviceInfo();
				if (deviceInfo == null) {
					return;
				}
				// Any value other than 1 shows a toast and breaks out without returning a result.
				byte sleepSwitchState = deviceInfo.getSleepSwitchState();
				if(sleepSwitchState != 1){
					Toast.makeText(getApplicationContext(),
							R.string.sleepswitchstate_off, Toast.LENGTH_LONG)
							.show();
					break;
				}
				Intent intent = new Intent();
				intent.putExtra("shangxiawu",
						shangxiawus[numberPicker_shangxiawu.getValue()]);
				// Hour is returned as an int equal to index + 1, so index 7 returns 8; minute is
				// returned as its index.
				intent.putExtra("hour",
						numberPicker_hour.getValue() + 1);
				intent.putExtra("minute", numberPicker_minute.getValue());
				if (cb_cycleclean.isChecked()) {
					intent.putExtra("cycle_clean", getResources()
							.getString(R.string.tv_yes));
				} else {
					intent.putExtra("cycle_clean", getResources()
							.getString(R.string.tv_no));
				}
				// The weekday label is recomputed after each added day, so the last write reflects
				// the full selection. With Monday to Friday checked, adding Friday brings the size
				// to 5 and gives "days". With Sunday and Saturday checked, Sunday is added first
				// and Saturday last, so the size is 2 and gives "weekend". With all seven checked,
				// the size ends at 7 and gives "everyday". Monday and Wednesday alone give "Monday
				// Wednesday", joined by one space.
				for (int i = 0; i < 7; i++) {
					if (lists.get(i).getCb_weekday()) {
						itemSelected.add(lists.get(i).getTv_weekday());
						if (itemSelected.size() == 5
								&& itemSelected.contains(getResources()
										.getString(R.string.monday))
								&& itemSelected.contains(getResources()
										.getString(R.string.tuesday))
								&& itemSelected.contains(getResources()
										.getString(R.string.wednesday))
								&& itemSelected.contains(getResources()
										.getString(R.string.thursday))
								&& itemSelected.contains(getResources()
										.getString(R.string.friday))) {
							intent.putExtra("weekday", getResources()
									.getString(R.string.days)); // 周一至周五
						} else if (itemSelected.contains(getResources()
								.getString(R.string.saturday))
								&& itemSelected.contains(getResources()
										.getString(R.string.sunday))
								&& itemSelected.size() == 2) {
							intent.putExtra("weekday", getResources()
									.getString(R.string.weekend)); // 周末
						} else if (itemSelected.size() == 7) {
							intent.putExtra("weekday", getResources()
									.getString(R.string.everyday)); // 每天
						} else {
							String strs = "";
							for (int j = 0; j < itemSelected.size(); j++) {
								if (j < itemSelected.size() - 1) {
									strs += itemSelected.get(j) + " ";
								} else {
									strs += itemSelected.get(j);
								}
								intent.putExtra("weekday", strs);
							}
						}
					}
				}
				// When no day is checked, a toast asks for a selection and the activity stays
				// open.
				if (itemSelected.size() == 0) {
					Toast.makeText(getApplicationContext(),
							R.string.toast_selector_time, Toast.LENGTH_LONG)
							.show();
				} else {
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.activity_close,
							R.anim.activity_back);
				}
			}
			break;

		case R.id.tv_cancel:
			finish();
			overridePendingTransition(R.anim.activity_close,
					R.anim.activity_back);
			break;

		default:
			break;
		}
	}

	/**
	 * Both bounds are inclusive, so (0, 59) allows 60 values.
	 */
	private void setData(NumberPickerView numberPickerView, int min, int max) {
		numberPickerView.setMinValue(min);
		numberPickerView.setMaxValue(max);
	}

	public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
		tv_save.setEnabled(true);
	}
	
	// 获取设备信息
	private void getDeviceInfo() {
		// The request is skipped when the service or the stored address is missing.
		if (mBleService != null && macAddr != null) {
			mBleService.mProtocol.getDeviceInfo(macAddr);
		}
	}

}
