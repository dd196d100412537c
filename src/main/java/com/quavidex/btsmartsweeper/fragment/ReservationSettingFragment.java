/*
 * Shows and edits the cleaning reservation of the paired Bluetooth sweeper: start time, repeat
 * (loop) cleaning, weekdays, and an on/off switch. The text views hold the state of the screen.
 * They are filled from a DeviceInfo, either the copy cached in the application at startup or one
 * carried by a "getdeviceinfo" broadcast, and shown as a 12-hour time with a period label. They
 * are overwritten by the edit activity's result. onCheckChange and onActivityResult turn them back
 * into 24-hour bytes and a day list. setReservation then sends these through mProtocol and saves
 * the displayed values to preferences. onCreateView must read the MAC address and service before
 * it builds the UI, attaches listeners and registers the receiver.
 */
package com.quavidex.btsmartsweeper.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.btsmartsweeper.BtSmartSweeperApplication;
import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.activity.ReservationCleanActivity;
import com.quavidex.btsmartsweeper.ble.BleApi;
import com.quavidex.btsmartsweeper.ble.DeviceInfo;
import com.quavidex.btsmartsweeper.ble.EnumDayOfWeek;
import com.quavidex.btsmartsweeper.customerview.CheckBoxButton;
import com.quavidex.btsmartsweeper.utils.Constants;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReservationSettingFragment extends BaseFragment {

	/**
	 * Taken from the application in onCreateView and may be null. Device calls in this class
	 * mostly check it and macAddr before use.
	 */
	private BleApi mBleService;
	private String macAddr;
	private BtSmartSweeperApplication application;
	private View layout;
	/**
	 * These views hold the display form that other methods parse back. tv_hour ends in ":",
	 * tv_minute is zero-padded, tv_selector_time holds either a set label or a space-separated
	 * list of day names.
	 */
	private TextView tv_edit, tv_hour, tv_minute, tv_selector_time, tv_shangxiawu, tv_yes_or_no;
	private CheckBoxButton cbb_time;
	private RelativeLayout rl_checkbox;
	/**
	 * Scratch list that only setReservation uses. It is filled and cleared within one call, so it
	 * is empty between calls.
	 */
	private List<EnumDayOfWeek> daysOfWeek = new ArrayList<EnumDayOfWeek>();
	/**
	 * Both arrays run Sunday to Saturday and share the same index. weekdays holds localized names
	 * and weekday holds the uppercase names matched against the device's day list.
	 */
	private String[] weekdays, weekday;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in the field and reused when the fragment's view is created
		// again, so initUI and setListener run again on the same widgets.
		if (layout == null) {
			layout = inflater.inflate(R.layout.fragment_reservationsetting, container, false);
		}
		// The MAC address and service must be set before initUI, because initUI calls
		// isSetCheckChangeListener, which reads both.
		macAddr = SharePreferecnceUtil.getMacAddress(getActivity());
		application = (BtSmartSweeperApplication) getActivity().getApplication();
		mBleService = application.getBleApiService();
		initUI();
		getDeviceInfo();// 获取设备信息
		setListener();
		// Registered on every onCreateView. onDestroyView unregisters it, so each registration is
		// paired with one removal.
		registerBroadcastReceiver();
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	// 注册广播接受者
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("getdeviceinfo");
		intentFilter.addAction("ACTION_DEVICE_CONNECT_STATUS");
		getActivity().registerReceiver(receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The DeviceInfo extra is redrawn into the same views as initUI does. Here the switch
			// is also enabled, which initUI never does.
			if (intent.getAction().equals("getdeviceinfo")) {
				DeviceInfo deviceInfo = (DeviceInfo) intent.getSerializableExtra("deviceinfo");
				if (deviceInfo != null) {
					byte hour = deviceInfo.getHour();
					byte minute = deviceInfo.getMinute();
					boolean loopClean = deviceInfo.isLoopClean();
					EnumDayOfWeek[] weeks = deviceInfo.getWeeks();
					// Arrays.toString uses each element's toString, giving a bracketed,
					// comma-separated string that is searched below for each uppercase day name.
					String strWeek = Arrays.toString(weeks);
					// Converts 24-hour to 12-hour display. 0 becomes "12:" with tv_shangwu, 12
					// stays "12:" with tv_xiawu, 15 becomes "3:" with tv_xiawu, and 9 stays "9:"
					// with tv_shangwu.
					if (hour > 11) {
						if (hour == 12) {
							tv_hour.setText(hour + ":");
							tv_shangxiawu.setText(getResources().getString(R.string.tv_xiawu));
						} else {
							tv_hour.setText((hour - 12) + ":");
							tv_shangxiawu.setText(getResources().getString(R.string.tv_xiawu));
						}
					} else {
						if (hour == 0) {
							tv_hour.setText(12 + ":");
							tv_shangxiawu.setText(getResources().getString(R.string.tv_shangwu));
						} else {
							tv_hour.setText(hour + ":");
							tv_shangxiawu.setText(getResources().getString(R.string.tv_shangwu));
						}
					}
					// Pads the minute to two digits, so 5 is shown as "05". onCheckChange later
					// reads it back with Byte.valueOf.
					if (minute < 10) {
						tv_minute.setText("0" + String.valueOf(minute));
					} else {
						tv_minute.setText(String.valueOf(minute));
					}
					if (loopClean) {
						tv_yes_or_no.setText(getResources().getString(R.string.tv_yes));
					} else {
						tv_yes_or_no.setText(getResources().getString(R.string.tv_no));
					}
					// Builds a localized day list in Sunday-first order, each name followed by one
					// space. Monday and Friday give "Mon Fri " with the localized names, so an
					// empty result means no day matched.
					String strs = "";
					for (int i = 0; i < weekday.length; i++) {
						if (strWeek.contains(weekday[i])) {
							strs = strs + weekdays[i] + " ";
						}
					}
					if ("".equals(strs)) {// 如果星期都没有被选择，switch设置为false
						// The listener is removed before setChecked so this programmatic change
						// does not reach onCheckChange, which would send a reservation back to the
						// device. isSetCheckChangeListener then re-attaches it if writing is
						// allowed.
						cbb_time.setOnCheckedChangeListener(null);
						cbb_time.setEnabled(true);
						cbb_time.setChecked(false);
						isSetCheckChangeListener();
					} else {// 如果有周数被选中，则更改switch开关的状态为true
						// A trailing space is appended to match how strs is built. A full match
						// against one of these strings is replaced by the shorter set label that
						// setReservation recognizes.
						String weekend = getResources().getString(R.string.tv_weekend) + " ";
						String days = getResources().getString(R.string.tv_days) + " ";
						String everyday = getResources().getString(R.string.tv_everyday) + " ";
						if (weekend.equals(strs)) {
							tv_selector_time.setGravity(Gravity.RIGHT);
							tv_selector_time.setText(getResources().getString(R.string.weekend));
						} else if (days.equals(strs)) {
							tv_selector_time.setText(getResources().getString(R.string.days));
							tv_selector_time.setGravity(Gravity.RIGHT);
						} else if (everyday.equals(strs)) {
							tv_selector_time.setText(getResources().getString(R.string.everyday));
							tv_selector_time.setGravity(Gravity.RIGHT);
						} else {
							tv_selector_time.setText(strs);
							// Lists longer than 25 characters are left-aligned. Shorter text and
							// the set labels are right-aligned.
							if (strs.length() > 25) {
								tv_selector_time.setGravity(Gravity.LEFT);
							} else {
								tv_selector_time.setGravity(Gravity.RIGHT);
							}
						}
						cbb_time.setOnCheckedChangeListener(null);
						cbb_time.setEnabled(true);
						cbb_time.setChecked(true);
						isSetCheckChangeListener();
						// Preferences are written only when at least one day is set. The no-day
						// branch leaves the saved values as they were.
						sharePreferecece();// 存储数据变化
					}
				}
			}
			// After a connection change the switch listener is re-evaluated, which may detach it
			// and disable the switch.
			if (intent.getAction().equals("ACTION_DEVICE_CONNECT_STATUS")) {
				isSetCheckChangeListener();
			}
		}
	};

	// 初始化界面
	@SuppressWarnings("deprecation")
	private void initUI() {
		weekdays = new String[] { getResources().getString(R.string.sunday), getResources().getString(R.string.monday),
				getResources().getString(R.string.tuesday), getResources().getString(R.string.wednesday),
				getResources().getString(R.string.thursday), getResources().getString(R.string.friday),
				getResources().getString(R.string.saturday) };
		// These must match the uppercase names produced by the device's day list string for the
		// contains checks to find them.
		weekday = new String[] { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY" };
		TextView tv_title = (TextView) layout.findViewById(R.id.tvTitle);
		tv_title.setText(getActivity().getResources().getString(R.string.tv_reservation_clean));
		tv_edit = (TextView) layout.findViewById(R.id.tv_edit);
		tv_selector_time = (TextView) layout.findViewById(R.id.tv_selector_time);
		tv_shangxiawu = (TextView) layout.findViewById(R.id.tv_shangxiawu);
		tv_hour = (TextView) layout.findViewById(R.id.tv_hour);
		tv_minute = (TextView) layout.findViewById(R.id.tv_minute);
		tv_yes_or_no = (TextView) layout.findViewById(R.id.tv_yes_or_no);
		rl_checkbox = (RelativeLayout) layout.findViewById(R.id.rl_checkbox);
		cbb_time = (CheckBoxButton) layout.findViewById(R.id.cbb_time);
		// The switch starts disabled. Within this class only the broadcast receiver enables it
		// again.
		cbb_time.setEnabled(false);
		DeviceInfo deviceInfo = application.getDeviceInfo();
		// The saved weekday text is read in both branches: it is shown directly when there is no
		// cached DeviceInfo, or when the cached one has no days.
		String tv = SharePreferecnceUtil.getReservationWeekdays(getActivity());
		if (deviceInfo != null) {
			byte hour = deviceInfo.getHour();
			byte minute = deviceInfo.getMinute();
			boolean loopClean = deviceInfo.isLoopClean();
			EnumDayOfWeek[] weeks = deviceInfo.getWeeks();
			String strWeek = Arrays.toString(weeks);
			if (hour > 11) {
				if (hour == 12) {
					tv_hour.setText(hour + ":");
					tv_shangxiawu.setText(getResources().getString(R.string.tv_xiawu));
				} else {
					tv_hour.setText((hour - 12) + ":");
					tv_shangxiawu.setText(getResources().getString(R.string.tv_xiawu));
				}
			} else {
				if (hour == 0) {
					tv_hour.setText(12 + ":");
					tv_shangxiawu.setText(getResources().getString(R.string.tv_shangwu));
				} else {
					tv_hour.setText(hour + ":");
					tv_shangxiawu.setText(getResources().getString(R.string.tv_shangwu));
				}
			}
			if (minute < 10) {
				tv_minute.setText("0" + String.valueOf(minute));
			} else {
				tv_minute.setText(String.valueOf(minute));
			}
			if (loopClean) {
				tv_yes_or_no.setText(getResources().getString(R.string.tv_yes));
			} else {
				tv_yes_or_no.setText(getResources().getString(R.string.tv_no));
			}
			String strs = "";
			for (int i = 0; i < weekday.length; i++) {
				if (strWeek.contains(weekday[i])) {
					strs = strs + weekdays[i] + " ";
				}
			}
			// With no day set on the device, the last saved day text is still shown, but the
			// switch is unchecked.
			if ("".equals(strs)) {// 如果星期都没有被选择，回显保存的星期，switch设置为false
				tv_selector_time.setText(tv);
				cbb_time.setOnCheckedChangeListener(null);
				cbb_time.setChecked(false);
				isSetCheckChangeListener();

			} else {// 如果有周数被选中，则更改switch开关的状态为true
				String weekend = getResources().getString(R.string.tv_weekend) + " ";
				String days = getResources().getString(R.string.tv_days) + " ";
				String everyday = getResources().getString(R.string.tv_everyday) + " ";
				if (weekend.equals(strs)) {
					tv_selector_time.setText(getResources().getString(R.string.weekend));
					tv_selector_time.setGravity(Gravity.RIGHT);
				} else if (days.equals(strs)) {
					tv_selector_time.setText(getResources().getString(R.string.days));
					tv_selector_time.setGravity(Gravity.RIGHT);
				} else if (everyday.equals(strs)) {
					tv_selector_time.setText(getResources().getString(R.string.everyday));
					tv_selector_time.setGravity(Gravity.RIGHT);
				} else {
					tv_selector_time.setText(strs);
					if (strs.length() > 25) {
						tv_selector_time.setGravity(Gravity.LEFT);
					} else {
						tv_selector_time.setGravity(Gravity.RIGHT);
					}
				}
				cbb_time.setOnCheckedChangeListener(null);
				cbb_time.setChecked(true);
				isSetCheckChangeListener();
			}
		} else {
			// Without a cached DeviceInfo, every view and the switch state come from the values
			// saved by sharePreferecece.
			tv_shangxiawu.setText(SharePreferecnceUtil.getReservationMorningAfternoon(getActivity()));
			tv_hour.setText(SharePreferecnceUtil.getReservationHour(getActivity()));
			tv_minute.setText(SharePreferecnceUtil.getReservationMinute(getActivity()));
			tv_yes_or_no.setText(SharePreferecnceUtil.getCycleCleanState(getActivity()));
			cbb_time.setChecked(SharePreferecnceUtil.getCheckBoxState(getActivity()));
			tv_selector_time.setText(tv);
			if (tv.length() > 25) {
				tv_selector_time.setGravity(Gravity.LEFT);
			} else {
				tv_selector_time.setGravity(Gravity.RIGHT);
			}
		}
	}

	// 设置监听事件
	private void setListener() {

		tv_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the editor needs a live connection and a cached DeviceInfo whose sleep
				// switch state is 1. If DeviceInfo is null, the click does nothing.
				boolean state = mBleService.isCommunicte(macAddr);
				if (!state) {
					Toast.makeText(getActivity(), R.string.ble_diconnect, Toast.LENGTH_LONG).show();
				} else {
					DeviceInfo deviceInfo = application.getDeviceInfo();
					if (deviceInfo != null) {
						byte sleepSwitchState = deviceInfo.getSleepSwitchState();
						if (sleepSwitchState != 1) {
							Toast.makeText(getActivity(), R.string.sleepswitchstate_off, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(getActivity(), ReservationCleanActivity.class);
							intent.putExtra("shangxiawu", tv_shangxiawu.getText().toString());
							// Strips the trailing ":" from the hour text, so "3:" is passed as
							// "3".
							intent.putExtra("hour", tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1));
							intent.putExtra("minute", tv_minute.getText().toString());
							intent.putExtra("cycle_clean", tv_yes_or_no.getText().toString());
							intent.putExtra("weekday", tv_selector_time.getText().toString());
							// The result comes back in onActivityResult under the same request
							// code.
							startActivityForResult(intent, Constants.REQUSTCODE_RESERVATIONTIME);
							getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
						}
					}
				}
			}
		});

		// The switch listener is attached only when isSetCheckChangeListener finds the device
		// writable.
		isSetCheckChangeListener();

		rl_checkbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toast depends on the connection: if not connected it reports the disconnect,
				// otherwise it shows the sleep-switch-off message.
				if (mBleService != null && macAddr != null) {
					boolean state = mBleService.isCommunicte(macAddr);
					if (!state) {
						Toast.makeText(getActivity(), R.string.bluebooth_disconnected, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), R.string.sleepswitchstate_off, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Writable means connected, plus a sleep switch state of 1 when a DeviceInfo is cached. When
	 * not writable, the listener is removed and the switch disabled. When writable, the listener
	 * is only attached and the switch is not enabled here. Nothing happens if the service or MAC
	 * address is null.
	 */
	private void isSetCheckChangeListener() {

		DeviceInfo deviceInfo = application.getDeviceInfo();
		boolean writable = false;
		if (mBleService != null && macAddr != null) {
			if (deviceInfo == null) {
				writable = mBleService.isCommunicte(macAddr);
			} else if (mBleService.isCommunicte(macAddr) && deviceInfo.getSleepSwitchState() == 1) {
				writable = true;
			}
			if (!writable) {
				cbb_time.setOnCheckedChangeListener(null);
				cbb_time.setEnabled(false);
			} else {
				cbb_time.setOnCheckedChangeListener(monCheckedChangeListener);
			}
		}
	}

	CompoundButton.OnCheckedChangeListener monCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onCheckChange(isChecked);
		}
	};

	/**
	 * Checks again whether writing is allowed, using the same rule as isSetCheckChangeListener,
	 * because the connection may have dropped since the listener was attached. If allowed, it
	 * parses the displayed time into 24-hour bytes and sends it.
	 */
	private void onCheckChange(boolean isChecked) {
		DeviceInfo deviceInfo = application.getDeviceInfo();
		boolean writable = false;
		if (mBleService != null && macAddr != null) {
			if (deviceInfo == null) {
				writable = mBleService.isCommunicte(macAddr);
			} else if (mBleService.isCommunicte(macAddr) && deviceInfo.getSleepSwitchState() == 1) {
				writable = true;
			}
		}
		if (!writable) {
			cbb_time.setOnCheckedChangeListener(null);
			cbb_time.setEnabled(false);
			// The message depends on the reason: no connection, or a connection with the sleep
			// switch not on.
			if (!mBleService.isCommunicte(macAddr)) {
				Toast.makeText(getActivity(), R.string.bluebooth_disconnected, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), R.string.sleepswitchstate_off, Toast.LENGTH_LONG).show();
			}
		} else {
			// An unchecked switch sends an empty day string, which setReservation turns into an
			// empty day array. The time and loop flag are still sent.
			if (!isChecked) {//switch状态为false，只发送循环清扫状态和时间值，不发送星期
				if (tv_shangxiawu.getText().equals(getResources().getString(R.string.tv_shangwu))) {
					// 12-hour to 24-hour: with tv_shangwu, "12" gives 0 and other hours are
					// unchanged. Otherwise "12" gives 12 and "3" gives 15.
					if (tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1).equals(getResources().getString(R.string.twelve))) {
						setReservation(tv_yes_or_no.getText().toString(), "", (byte) 0, Byte.valueOf(tv_minute.getText().toString()));
					} else {
						setReservation(tv_yes_or_no.getText().toString(), "", (byte) (Integer.valueOf(tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1)) + 0), Byte.valueOf(tv_minute.getText()
								.toString()));
					}
				} else {
					if (tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1).equals(getResources().getString(R.string.twelve))) {
						setReservation(tv_yes_or_no.getText().toString(), "", (byte) 12, Byte.valueOf(tv_minute.getText().toString()));
					} else {
						setReservation(tv_yes_or_no.getText().toString(), "", (byte) (Integer.valueOf(tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1)) + 12), Byte.valueOf(tv_minute
								.getText().toString()));
					}
				}
			} else {//switch状态为true，发送预约周期天数时间等各种状态值
				// A checked switch sends the displayed day text, which setReservation maps to enum
				// days.
				if (tv_shangxiawu.getText().equals(getResources().getString(R.string.tv_shangwu))) {
					if (tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1).equals(getResources().getString(R.string.twelve))) {
						setReservation(tv_yes_or_no.getText().toString(), tv_selector_time.getText().toString(), (byte) 0, Byte.valueOf(tv_minute.getText().toString()));
					} else {
						setReservation(tv_yes_or_no.getText().toString(), tv_selector_time.getText().toString(), (byte) (Integer.valueOf(tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1)) + 0),
								Byte.valueOf(tv_minute.getText().toString()));
					}
				} else {
					if (tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1).equals(getResources().getString(R.string.twelve))) {
						setReservation(tv_yes_or_no.getText().toString(), tv_selector_time.getText().toString(), (byte) 12, Byte.valueOf(tv_minute.getText().toString()));
					} else {
						setReservation(tv_yes_or_no.getText().toString(), tv_selector_time.getText().toString(), (byte) (Integer.valueOf(tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1)) + 12),
								Byte.valueOf(tv_minute.getText().toString()));
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The editor returns hour and minute as ints, and the period, loop text and day text as
		// strings. The views are updated and saved before anything is sent.
		if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUSTCODE_RESERVATIONTIME) {
			tv_yes_or_no.setText(data.getStringExtra("cycle_clean"));
			tv_selector_time.setText(data.getStringExtra("weekday"));
			tv_shangxiawu.setText(data.getStringExtra("shangxiawu"));
			// The hour comes back as a 12-hour number and gets the ":" suffix that other methods
			// strip again.
			tv_hour.setText(data.getIntExtra("hour", 0) + ":");
			if (data.getIntExtra("minute", 0) < 10) {
				tv_minute.setText("0" + String.valueOf(data.getIntExtra("minute", 0)));
			} else {
				tv_minute.setText(String.valueOf(data.getIntExtra("minute", 0)));
			}
			sharePreferecece();
			if (cbb_time.isChecked()) {
				// Same 12-hour to 24-hour rule as onCheckChange, but compared numerically. Hour 12
				// with tv_shangwu gives 0, and hour 7 with the other label gives 19. Missing ints
				// default to 0.
				if (data.getStringExtra("shangxiawu").equals(getResources().getString(R.string.tv_shangwu))) {
					if (data.getIntExtra("hour", 0) == 12) {
						setReservation(data.getStringExtra("cycle_clean"), data.getStringExtra("weekday"), (byte) 0, (byte) data.getIntExtra("minute", 0));
					} else {
						setReservation(data.getStringExtra("cycle_clean"), data.getStringExtra("weekday"), (byte) data.getIntExtra("hour", 0), (byte) data.getIntExtra("minute", 0));
					}
				} else {
					if (data.getIntExtra("hour", 0) == 12) {
						setReservation(data.getStringExtra("cycle_clean"), data.getStringExtra("weekday"), (byte) 12, (byte) data.getIntExtra("minute", 0));
					} else {
						setReservation(data.getStringExtra("cycle_clean"), data.getStringExtra("weekday"), (byte) (data.getIntExtra("hour", 0) + 12), (byte) data.getIntExtra("minute", 0));
					}
				}
			} else {
				if (data.getStringExtra("shangxiawu").equals(getResources().getString(R.string.tv_shangwu))) {
					if (data.getIntExtra("hour", 0) == 12) {
						setReservation(data.getStringExtra("cycle_clean"), "", (byte) 0, (byte) data.getIntExtra("minute", 0));
					} else {
						setReservation(data.getStringExtra("cycle_clean"), "", (byte) data.getIntExtra("hour", 0), (byte) data.getIntExtra("minute", 0));
					}
				} else {
					if (data.getIntExtra("hour", 0) == 12) {
						setReservation(data.getStringExtra("cycle_clean"), "", (byte) 12, (byte) data.getIntExtra("minute", 0));
					} else {
						setReservation(data.getStringExtra("cycle_clean"), "", (byte) (data.getIntExtra("hour", 0) + 12), (byte) data.getIntExtra("minute", 0));
					}
				}
			}
		}
	}

	/**
	 * Saves the current text of every view plus the switch state. initUI reads these values back
	 * when no DeviceInfo is cached.
	 */
	private void sharePreferecece() {
		// sharepreference保存用户当前设置
		SharePreferecnceUtil.setCycleCleanState(getActivity(), tv_yes_or_no.getText().toString());
		SharePreferecnceUtil.setReservationWeekdays(getActivity(), tv_selector_time.getText().toString());
		SharePreferecnceUtil.setReservationMorningAfternoon(getActivity(), tv_shangxiawu.getText().toString());
		SharePreferecnceUtil.setReservationHour(getActivity(), tv_hour.getText().toString());
		SharePreferecnceUtil.setReservationMinute(getActivity(), tv_minute.getText().toString());
		SharePreferecnceUtil.setCheckBoxState(getActivity(), cbb_time.isChecked());
	}

	/**
	 * Turns display strings back into device values. cycleClean counts as loop cleaning only if it
	 * equals the "yes" text. days may be one of the three set labels, a space separated list of
	 * localized day names, or empty for no days.
	 */
	private void setReservation(String cycleClean, String days, byte hour, byte minute) {
		boolean loopClean = false;
		if (cycleClean.equals(getResources().getString(R.string.tv_yes))) {
			loopClean = true;
		} else {
			loopClean = false;
		}
		// The set labels map to fixed day arrays. Any other non-empty text is scanned for
		// localized day names, and empty text gives an empty array.
		EnumDayOfWeek[] weeks = null;
		if (days.equals(getResources().getString(R.string.days))) {
			weeks = new EnumDayOfWeek[] { EnumDayOfWeek.MONDAY, EnumDayOfWeek.TUESDAY, EnumDayOfWeek.WEDNESDAY, EnumDayOfWeek.THURSDAY, EnumDayOfWeek.FRIDAY };
		} else if (days.equals(getResources().getString(R.string.weekend))) {
			weeks = new EnumDayOfWeek[] { EnumDayOfWeek.SUNDAY, EnumDayOfWeek.SATURDAY };
		} else if (days.equals(getResources().getString(R.string.everyday))) {
			weeks = new EnumDayOfWeek[] { EnumDayOfWeek.SUNDAY, EnumDayOfWeek.MONDAY, EnumDayOfWeek.TUESDAY, EnumDayOfWeek.WEDNESDAY, EnumDayOfWeek.THURSDAY, EnumDayOfWeek.FRIDAY, EnumDayOfWeek.SATURDAY };
		} else if (!days.equals("")) {
			for (int i = 0; i < weekdays.length; i++) {
				// Matching uses contains, so a day counts if its localized name appears anywhere
				// in the text.
				if (days.contains(weekdays[i])) {
					// Maps the Sunday-first index to valueof's index: Sunday at 0 uses 6, and
					// every other day shifts down by one, so Monday at 1 uses 0.
					if (i == 0) {
						daysOfWeek.add(EnumDayOfWeek.valueof(6));
					} else {
						daysOfWeek.add(EnumDayOfWeek.valueof(i - 1));
					}
				}
			}
			EnumDayOfWeek[] result = new EnumDayOfWeek[daysOfWeek.size()];
			weeks = daysOfWeek.toArray(result);
			// Cleared after copying so the next call does not carry over days from this one.
			daysOfWeek.clear();
		} else {
			weeks = new EnumDayOfWeek[] {};
		}
		// Saves the displayed state even when no service or MAC address is available to send it.
		sharePreferecece();
		if (mBleService != null && macAddr != null) {
			mBleService.mProtocol.setReservation(macAddr, loopClean, weeks, hour, minute);
		}
	}

	// 获取设备信息
	private void getDeviceInfo() {
		// Asks the device for its info. The guard skips the request when the service or MAC
		// address is missing.
		if (mBleService != null && macAddr != null) {
			mBleService.mProtocol.getDeviceInfo(macAddr);
		}
	}
}
