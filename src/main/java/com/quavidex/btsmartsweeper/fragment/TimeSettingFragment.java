/*
 * Shows the sweeper's clock as weekday, AM/PM label, 12-hour hour and minute text views, and lets
 * the user set that clock over BLE. onCreateView reads the stored MAC address and the BLE service,
 * binds the views, registers a receiver for the "getTime" broadcast and wires the edit click.
 * onResume asks the device for its time, and the receiver fills the views from the reply bytes and
 * restarts a Timer. The Timer's minute ticks reach mHandler, which advances the shown clock
 * between replies. An edit opens TimeSettingActivity, and its result is turned into a 24-hour hour
 * and sent through setTime. onDestroyView unregisters the receiver, cancels the timer and drops
 * pending ticks.
 */
package com.quavidex.btsmartsweeper.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.btsmartsweeper.BtSmartSweeperApplication;
import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.activity.TimeSettingActivity;
import com.quavidex.btsmartsweeper.ble.BleApi;
import com.quavidex.btsmartsweeper.ble.DeviceInfo;
import com.quavidex.btsmartsweeper.utils.Constants;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TimeSettingFragment extends BaseFragment {

    /**
     * Kept across view recreations, so a later onCreateView reuses this view tree instead of
     * inflating again.
     */
    private View layout;
    private String macAddr;
    private BtSmartSweeperApplication application;
    private BleApi mBleService;

    private TextView tv_edit;
    private TextView tv_weekday;
    private TextView tv_shangxiawu;
    private TextView tv_hour;
    private TextView tv_minute;
    /**
     * Day names indexed Monday at 0 through Sunday at 6, so a device week code of 1 to 7 maps to
     * index code minus one.
     */
    private String[] weekdays;
    /**
     * At most one live Timer at a time: initUI and the receiver cancel the old one before creating
     * and scheduling a new one.
     */
    private Timer timer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_timesetting, container, false);
        }

        // May be null, in which case getTime sends no request.
        macAddr = SharePreferecnceUtil.getMacAddress(getActivity());
        application = (BtSmartSweeperApplication) getActivity().getApplication();
        mBleService = application.getBleApiService();

        initUI();
        // Registered on every onCreateView and paired with the unregister in onDestroyView, so
        // each view has exactly one registration.
        registerBroadcastReceiver();
        setListener();

        return layout;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The request only goes out; the device's answer arrives later as the "getTime" broadcast
        // handled by receiver.
        getTime();
        getTime();
    }

    /**
     * The Timer repeats the tick once a minute until it is cancelled, so the display advances once
     * a minute. Callers must assign a fresh, uncancelled Timer first, because scheduling on a
     * cancelled Timer throws.
     */
    private void openTimer() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The tick runs on the timer thread, while the display is changed only through
                // mHandler on the main thread.
                Message message = Message.obtain();
                // mHandler does not check what; any message it gets is one minute tick, and the
                // value 2 lets onDestroyView remove queued ticks.
                message.what = 2;
                mHandler.sendMessage(message);
            }
        }, 60000, 60000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // The minute clock stops with the view; the next view starts it again from initUI or
        // from the time that onResume asks for.
        if (timer != null) {
            timer.cancel();
        }
        // A tick already queued before the cancel would otherwise still run and write to the views
        // of a destroyed view.
        mHandler.removeMessages(2);
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("getTime");
        getActivity().registerReceiver(receiver, filter);

    }

    // Advances the displayed 12-hour clock by one minute
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The minute text is parsed as a number, so "05" becomes 5 and then 6, and "59"
            // becomes 60.
            int minute = Integer.valueOf(tv_minute.getText().toString()) + 1;
            // Single digits are zero-padded, e.g. 9 shows as "09", to match how the receiver
            // formats minutes.
            if (minute < 10) {
                tv_minute.setText("0" + String.valueOf(minute));
            } else if (minute == 60) {
                tv_minute.setText("00");
                if (tv_minute.getText().toString().equals("00")) {
                    // The hour text always ends with ":", so dropping the last character gives the
                    // number, e.g. "11:" gives "11". Going from 11 to 12 is the point where AM/PM
                    // flips.
                    if (tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1).equals("11")) {
                        tv_hour.setText("12:");
                        if (tv_shangxiawu.getText().toString().equals(getResources().getString(R.string.tv_shangwu))) {
                            tv_shangxiawu.setText(getResources().getString(R.string.tv_xiawu));
                        } else {
                            // Moving from the PM label back to AM is midnight, so the weekday
                            // moves one day forward, with Saturday wrapping to Sunday.
                            tv_shangxiawu.setText(getResources().getString(R.string.tv_shangwu));
                            // An unrecognised weekday text matches none of the branches and is
                            // left as it is.
                            if (tv_weekday.getText().toString().equals(getResources().getString(R.string.sunday))) {
                                tv_weekday.setText(getResources().getString(R.string.monday));
                            } else if (tv_weekday.getText().toString().equals(getResources().getString(R.string.monday))) {
                                tv_weekday.setText(getResources().getString(R.string.tuesday));
                            } else if (tv_weekday.getText().toString().equals(getResources().getString(R.string.tuesday))) {
                                tv_weekday.setText(getResources().getString(R.string.wednesday));
                            } else if (tv_weekday.getText().toString().equals(getResources().getString(R.string.wednesday))) {
                                tv_weekday.setText(getResources().getString(R.string.thursday));
                            } else if (tv_weekday.getText().toString().equals(getResources().getString(R.string.thursday))) {
                                tv_weekday.setText(getResources().getString(R.string.friday));
                            } else if (tv_weekday.getText().toString().equals(getResources().getString(R.string.friday))) {
                                tv_weekday.setText(getResources().getString(R.string.saturday));
                            } else if (tv_weekday.getText().toString().equals(getResources().getString(R.string.saturday))) {
                                tv_weekday.setText(getResources().getString(R.string.sunday));
                            }
                        }
                    } else if (tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1).equals("12")) {
                        tv_hour.setText("1:");
                    } else {
                        // Any other hour just adds one, e.g. "3:" becomes "4:".
                        tv_hour.setText(String.valueOf(Integer.valueOf(tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1)) + 1) + ":");
                    }
                }
            } else {
                tv_minute.setText(String.valueOf(minute));
            }
        }
    };

    private void initUI() {
        TextView tv_title = (TextView) layout.findViewById(R.id.tvTitle);
        tv_title.setText(getActivity().getResources().getString(R.string.time_setting));

        tv_edit = (TextView) layout.findViewById(R.id.tv_edit);
        tv_weekday = (TextView) layout.findViewById(R.id.tv_weekday);
        tv_shangxiawu = (TextView) layout.findViewById(R.id.tv_shangxiawu);
        tv_hour = (TextView) layout.findViewById(R.id.tv_hour);
        tv_minute = (TextView) layout.findViewById(R.id.tv_minute);

        // With no DeviceInfo yet, the clock starts ticking from whatever the views now show.
        // Otherwise ticking waits for the device's reply in receiver.
        DeviceInfo deviceInfo = application.getDeviceInfo();
        if (deviceInfo == null) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            openTimer();
        }

        weekdays = new String[]{getResources().getString(R.string.monday),
                getResources().getString(R.string.tuesday),
                getResources().getString(R.string.wednesday),
                getResources().getString(R.string.thursday),
                getResources().getString(R.string.friday),
                getResources().getString(R.string.saturday),
                getResources().getString(R.string.sunday)};

    }

    private void setListener() {
        tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The device must be communicating first. Then DeviceInfo must exist and its sleep
                // switch state must be 1. If DeviceInfo is null, the click does nothing.
                boolean state = mBleService.isCommunicte(macAddr);
                if (!state) {
                    Toast.makeText(getActivity(), R.string.ble_diconnect, Toast.LENGTH_LONG).show();
                } else {
                    DeviceInfo deviceInfo = application.getDeviceInfo();
                    if (deviceInfo != null) {
                        if (deviceInfo.getSleepSwitchState() != 1) {
                            Toast.makeText(getActivity(), R.string.sleepswitchstate_off, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(getActivity(), TimeSettingActivity.class);
                            intent.putExtra("weekday", tv_weekday.getText().toString());
                            intent.putExtra("shangxiawu", tv_shangxiawu.getText().toString());
                            // The hour goes without its trailing colon, e.g. "7:" is sent as "7".
                            intent.putExtra("hour", tv_hour.getText().toString().substring(0, tv_hour.getText().toString().length() - 1));
                            intent.putExtra("minute", tv_minute.getText().toString());
                            startActivityForResult(intent, Constants.REQUSTCODE_TIME);
                            getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_close);

                        }
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQUSTCODE_TIME) {
                // Converts the picked 12-hour time to a 24-hour hour: AM 12 becomes 0, AM 7 stays
                // 7, PM 12 stays 12, PM 7 becomes 19. A data Intent is assumed present whenever
                // the result is OK, and a missing hour or minute reads as 0.
                if (data.getStringExtra("shangxiawu").equals(getResources().getString(R.string.tv_shangwu))) {
                    if (data.getIntExtra("hour", 0) == 12) {
                        setTime(data.getStringExtra("weekday"), (byte) 0, (byte) data.getIntExtra("minute", 0));
                    } else {
                        setTime(data.getStringExtra("weekday"), (byte) data.getIntExtra("hour", 0), (byte) data.getIntExtra("minute", 0));
                    }
                } else {
                    if (data.getIntExtra("hour", 0) == 12) {
                        setTime(data.getStringExtra("weekday"), (byte) 12, (byte) data.getIntExtra("minute", 0));
                    } else {
                        setTime(data.getStringExtra("weekday"), (byte) (data.getIntExtra("hour", 0) + 12), (byte) data.getIntExtra("minute", 0));
                    }
                }

            }
        }

    }

    private void setTime(String day, byte hour, byte minute) {
        // Monday is 1 through Sunday 7, the same codes the receiver reads back. If the day text
        // matches no name, 0 is sent.
        byte week = 0;
        if (getResources().getString(R.string.monday).equals(day)) {
            week = 1;
        } else if (getResources().getString(R.string.tuesday).equals(day)) {
            week = 2;
        } else if (getResources().getString(R.string.wednesday).equals(day)) {
            week = 3;
        } else if (getResources().getString(R.string.thursday).equals(day)) {
            week = 4;
        } else if (getResources().getString(R.string.friday).equals(day)) {
            week = 5;
        } else if (getResources().getString(R.string.saturday).equals(day)) {
            week = 6;
        } else if (getResources().getString(R.string.sunday).equals(day)) {
            week = 7;
        }
        // The new time is written through the protocol object. The views are not changed here.
        mBleService.mProtocol.setTime(macAddr, week, hour, minute);
    }

    // 广播接收者来处理广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("getTime")) {// 获取扫地机时间
                // The reply is expected as a byte array of week, hour in 24-hour form, and minute.
                byte[] time = (byte[]) intent.getSerializableExtra("time");
                Log.e("Time", Arrays.toString(time));
                // Missing or too-short replies are ignored, leaving the views and the timer
                // untouched.
                if (time != null && time.length >= 3) {
                    byte week = time[0];
                    byte hour = time[1];
                    byte minute = time[2];
                    // A week code outside 1 to 7 leaves the shown weekday unchanged, while hour
                    // and minute are still updated.
                    if (week >= 1 && week <= weekdays.length) {
                        tv_weekday.setText(weekdays[week - 1]);
                    }
                    // Converts to the 12-hour face: 0 shows "12:" AM, 9 shows "9:" AM, 12 shows
                    // "12:" PM, 15 shows "3:" PM.
                    if (hour > 11) {// 中午12点至晚上24点
                        if (hour == 12) {
                            tv_hour.setText(String.valueOf(hour) + ":");
                            tv_shangxiawu.setText(getResources().getString(R.string.tv_xiawu));
                        } else {
                            tv_hour.setText(String.valueOf(hour - 12) + ":");
                            tv_shangxiawu.setText(getResources().getString(R.string.tv_xiawu));
                        }
                    } else {
                        if (hour == 0) {
                            tv_shangxiawu.setText(getResources().getString(R.string.tv_shangwu));
                            tv_hour.setText(String.valueOf(12) + ":");
                        } else {
                            tv_shangxiawu.setText(getResources().getString(R.string.tv_shangwu));
                            tv_hour.setText(String.valueOf(hour) + ":");
                        }
                    }
                    if (minute < 10) {
                        tv_minute.setText("0" + String.valueOf(minute));
                    } else {
                        tv_minute.setText(String.valueOf(minute));
                    }
                    // Restarting here makes the next tick come a full minute after the device's
                    // time was shown, so the local count lines up with the reply.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    openTimer();
                }
            }
        }
    };

    /**
     * Sends nothing when the service or the address is missing. Any answer comes back
     * asynchronously through receiver.
     */
    private void getTime() {
        if (mBleService != null) {
            if (macAddr != null) {
                mBleService.mProtocol.getTime(macAddr);
            }
        }
    }


}
