/*
 * Drives a robot-sweeper control screen over a BLE link: it shows link state, sleep-switch state,
 * cleaning mode and battery level, and sends mode, switch, return-charge and direction commands.
 * State arrives three ways: the application's DeviceInfo read in onCreateView and onResume, and
 * two broadcasts handled by the receiver. Each path copies values into the byte fields, and
 * UIrefresh redraws the screen from them. Clicks and touches check the stored device address, the
 * link and sleepSwitchState before calling the protocol. The screen then updates only when a call
 * returns 0. One ring at a time pulses through animation(), and oldImageView records which ring
 * that is.
 */
package com.quavidex.btsmartsweeper.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.btsmartsweeper.BtSmartSweeperApplication;
import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.ble.BleApi;
import com.quavidex.btsmartsweeper.ble.BleConstant;
import com.quavidex.btsmartsweeper.ble.DeviceInfo;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;
import com.quavidex.btsmartsweeper.utils.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as both click listener, for the mode buttons and the switch, and touch listener, for the
 * four direction pads. Every handler reads and writes the same byte fields on the main thread,
 * except the release timers, which run on Timer threads.
 */
public class OperatingModeFragment extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener {
    /**
     * Inflated once and reused, so views and ring visibility carry over when onCreateView runs
     * again for the same fragment instance.
     */
    private View layout;
    /**
     * Each mode has three views: the button image, a ring that pulses while the mode is active,
     * and a checked marker shown beside the ring. Ring visibility doubles as the "is this mode
     * active" flag that onClick reads.
     */
    private ImageView img_back_electricize_ring;
    private ImageView img_enphhasis_clean_ring;
    private ImageView img_around_clean_ring;
    private ImageView img_auto_clean_ring;
    private ImageView img_stop_clean_ring;
    private ImageView img_back_electricize_checked;
    private ImageView img_enphhasis_clean_checked;
    private ImageView img_around_clean_checked;
    private ImageView img_auto_clean_checked;
    private ImageView img_stop_clean_checked;
    private ImageView img_back_electricize;
    private ImageView img_stop_clean;
    private ImageView img_enphhasis_clean;
    private ImageView img_auto_clean;
    private ImageView img_around_clean;
    private ImageView img_up;
    private ImageView img_left;
    private ImageView img_right;
    private ImageView img_down;
    private TextView tv_state;
    private TextView tv_mode;
    private TextView tv_border;
    /**
     * Reloaded from SharePreferecnceUtil in onCreateView, onResume and every broadcast. An empty
     * value means no device is bound, and every handler treats it as such.
     */
    private String macAddr;
    /**
     * Taken from the application; every command goes through its mProtocol field, and isCommunicte
     * gates most of them.
     */
    private BleApi mBleService;
    private DeviceInfo deviceinfo;
    /**
     * Its background and checked state are set directly by the refresh paths. Because a CheckBox
     * also toggles itself on click, the code rewrites the checked state from sleepSwitchState on
     * each refresh.
     */
    private CheckBox checkBox_swich;
    /**
     * Registered in onCreateView and unregistered in onDestroyView. It handles two actions: a
     * connection-status change and a DeviceInfo delivered as a Serializable extra.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-read on each broadcast so that unbinding, which empties the stored address, is
            // noticed even between onResume calls.
            macAddr = SharePreferecnceUtil.getMacAddress(getActivity());
            // getAction() is dereferenced directly, so an Intent without an action would throw
            // here. The filter only admits the two named actions.
            if (intent.getAction().equals("ACTION_DEVICE_CONNECT_STATUS")) {
                getblestate();
                // For this action the switch state is derived from the link, not from the device
                // report: connected gives 1, otherwise 0. The value is written back into the
                // shared DeviceInfo so onResume sees the same value.
                boolean state = mBleService.isCommunicte(macAddr);
                deviceinfo = application.getDeviceInfo();
                if (deviceinfo != null)
                    sleepSwitchState = deviceinfo.getSleepSwitchState();
                if (state) {
                    sleepSwitchState = 1;
                    if (deviceinfo != null)
                        deviceinfo.setSleepSwitchState((byte) 1);
                    UIrefresh();
                } else {
                    sleepSwitchState = 0;
                    if (deviceinfo != null)
                        deviceinfo.setSleepSwitchState((byte) 0);
                    UIrefresh();
                }
                // With no bound device, the battery AnimationDrawable is stopped and the field set
                // to null. From then on UIrefresh's charging branch, which checks anim != null, no
                // longer restarts the charging animation.
                if (StringUtil.isEmpty(macAddr)) {
                    tv_state.setText(R.string.diconnect);
                    if (anim != null) {
                        anim.stop();
                        anim = null;
                    }

                    if (img_battery != null) {
                        img_battery.setBackground(white_battery_zero);
                    }
                }
            }
            // A fresh DeviceInfo replaces the field. deviceinforefresh redraws only when one of
            // the tracked values changed.
            if (intent.getAction().equals("getdeviceinfo")) {
                deviceinfo = (DeviceInfo) intent.getSerializableExtra("deviceinfo");
                if (deviceinfo != null)
                    deviceinforefresh();
            }
        }
    };
    /**
     * Kept as a field but only used while registering.
     */
    private IntentFilter filter;
    private static final String TAG = "OperatingModeFragment";
    private ImageView img_battery;
    /**
     * The charging animation taken from img_battery's background in initUI. Null means it was
     * dropped after the device was unbound.
     */
    private AnimationDrawable anim;
    /**
     * The ring currently pulsing and its checked marker. animation() hides both before it starts a
     * new pair, so at most one pair is visible through this path.
     */
    private ImageView oldImageView;
    private ImageView hide_oldImageView;
    /**
     * Loaded once on first use and shared by every ring. Their listeners are replaced on every
     * animation() call and set to null to stop the loop.
     */
    private Animation down_animation;
    private Animation up_animation;
    /**
     * Battery images, loaded once in initUI. white_battery_zero serves as the empty-level image
     * and as the fixed background behind the level image.
     */
    private Drawable white_battery_zero;
    private Drawable white_battery_one;
    private Drawable white_battery_two;
    private Drawable white_battery_three;
    private Drawable white_battery_hour;
    /**
     * Latest values copied from DeviceInfo; UIrefresh renders from these fields, not from
     * DeviceInfo directly.
     */
    private byte autoCharging;
    /**
     * Values the last change-triggered redraw in deviceinforefresh used. They start at 0 as byte
     * defaults, so a first report whose five values are all 0 triggers no redraw there.
     */
    private byte oldautoCharging;
    private byte oldclearningMode;
    private byte oldcharging;
    private byte oldsleepSwitchState;
    private byte oldbattery;
    /**
     * 1 means the switch is on. Only then do mode clicks send commands and direction presses send
     * movement.
     */
    private byte sleepSwitchState;
    private byte clearningMode;
    private byte charging;
    private byte battery;
    /**
     * Set only from DeviceInfo, never from the direction commands. The release timers read it to
     * decide whether a second stop is needed.
     */
    private byte direction;
    /**
     * One-shot release timers, one per pad. A release on any pad cancels and clears the other
     * three, so only the latest release keeps a pending timer.
     */
    private Timer up_timer;
    private Timer down_timer;
    private Timer left_timer;
    private Timer right_timer;
    private BtSmartSweeperApplication application;

    /**
     * Requests fresh device info before building the UI. The request's return value is not read,
     * and UI state is first drawn from the cached application DeviceInfo.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reused layout means findViewById in initUI finds the same views again, with their
        // visibility and images as they were left.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_working_mode, container, false);
        }
        macAddr = SharePreferecnceUtil.getMacAddress(getActivity());
        application = (BtSmartSweeperApplication) getActivity().getApplication();
        mBleService = application.getBleApiService();
        deviceinfo = application.getDeviceInfo();
        getDeviceInfo();
        initUI();
        // Registered last so that the view fields the receiver touches are already assigned when a
        // broadcast arrives.
        registerBroadcastReceiver();
        return layout;
    }

    /**
     * Pulses imageView by chaining two animations: the end of up_animation starts down_animation
     * and vice versa, so the loop runs until a caller sets both listeners to null. imageView2 is
     * only shown, not animated.
     */
    private void animation(final ImageView imageView, final ImageView imageView2) {
        // The previous pair is hidden first. For example, auto clean pulsing and then a
        // border-clean call makes the auto ring and its marker invisible before the border ring
        // starts.
        if (null != oldImageView) {
            oldImageView.clearAnimation();
            oldImageView.setVisibility(View.INVISIBLE);
            hide_oldImageView.setVisibility(View.INVISIBLE);
        }
        // Recorded before the listeners are attached so that every stop path, which checks
        // oldImageView, can find the ring to clear.
        oldImageView = imageView;
        hide_oldImageView = imageView2;
        imageView.setVisibility(View.VISIBLE);
        imageView2.setVisibility(View.VISIBLE);
        // Both animations are loaded together. Because the null check is on up_animation alone,
        // down_animation is never null after this block.
        if (up_animation == null) {
            up_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anima_aipha);
            down_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anima_aipha_two);
        }
        imageView.startAnimation(up_animation);
        // Listeners are re-set on every call because earlier calls or stop paths may have nulled
        // them. Each new listener captures the current imageView, so only the newest ring loops.
        up_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.startAnimation(down_animation);
            }
        });
        down_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.startAnimation(up_animation);
            }
        });

    }

    /**
     * Builds every view reference and listener, then draws the initial state. The order matters:
     * drawables and views must be assigned before UIrefresh and initanimation use them.
     */
    private void initUI() {
        white_battery_zero = getResources().getDrawable(R.drawable.white_battery_zero);
        white_battery_one = getResources().getDrawable(R.drawable.white_battery_one);
        white_battery_two = getResources().getDrawable(R.drawable.white_battery_two);
        white_battery_three = getResources().getDrawable(R.drawable.white_battery_three);
        white_battery_hour = getResources().getDrawable(R.drawable.white_battery_hour);
        View layout_title = layout.findViewById(R.id.layout_title);
        tv_border = (TextView) layout.findViewById(R.id.tv_border);
        TextView tvTitle = (TextView) layout_title.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.operate_mode);

        View layout_up = layout.findViewById(R.id.layout_up);
        View layout_down = layout.findViewById(R.id.layout_down);
        View layout_left = layout.findViewById(R.id.layout_left);
        View layout_right = layout.findViewById(R.id.layout_right);
        tv_state = (TextView) layout.findViewById(R.id.tv_state);
        tv_mode = (TextView) layout.findViewById(R.id.tv_mode);
        img_battery = (ImageView) layout.findViewById(R.id.img_battery);
        // Setting this background and casting it to AnimationDrawable requires battery_white_anim
        // to be an animation list, or the cast throws.
        img_battery.setBackgroundResource(R.drawable.battery_white_anim);
        anim = (AnimationDrawable) img_battery.getBackground();
        checkBox_swich = (CheckBox) layout.findViewById(R.id.img_swich);
        img_up = (ImageView) layout.findViewById(R.id.img_up);
        img_down = (ImageView) layout.findViewById(R.id.img_down);
        img_left = (ImageView) layout.findViewById(R.id.img_left);
        img_right = (ImageView) layout.findViewById(R.id.img_right);

        img_back_electricize = (ImageView) layout.findViewById(R.id.img_back_electricize);
        img_back_electricize_ring = (ImageView) layout.findViewById(R.id.img_back_electricize_ring);
        img_back_electricize_checked = (ImageView) layout.findViewById(R.id.img_back_electricize_checked);

        img_enphhasis_clean = (ImageView) layout.findViewById(R.id.img_enphhasis_clean);
        img_enphhasis_clean_ring = (ImageView) layout.findViewById(R.id.img_enphhasis_clean_ring);
        img_enphhasis_clean_checked = (ImageView) layout.findViewById(R.id.img_enphhasis_clean_checked);

        img_auto_clean = (ImageView) layout.findViewById(R.id.img_auto_clean);
        img_auto_clean_ring = (ImageView) layout.findViewById(R.id.img_auto_clean_ring);
        img_auto_clean_checked = (ImageView) layout.findViewById(R.id.img_auto_clean_checked);

        img_around_clean = (ImageView) layout.findViewById(R.id.img_around_clean);
        img_around_clean_ring = (ImageView) layout.findViewById(R.id.img_around_clean_ring);
        img_around_clean_checked = (ImageView) layout.findViewById(R.id.img_around_clean_checked);

        img_stop_clean = (ImageView) layout.findViewById(R.id.img_stop_clean);
        img_stop_clean_ring = (ImageView) layout.findViewById(R.id.img_stop_clean_ring);
        img_stop_clean_checked = (ImageView) layout.findViewById(R.id.img_stop_clean_checked);
        // The five mode buttons and the switch go to onClick. The four pad containers, not the
        // arrow images, go to onTouch, and the images are only swapped for feedback.
        img_back_electricize.setOnClickListener(this);
        img_enphhasis_clean.setOnClickListener(this);
        img_auto_clean.setOnClickListener(this);
        img_around_clean.setOnClickListener(this);
        img_stop_clean.setOnClickListener(this);
        layout_up.setOnTouchListener(this);
        layout_down.setOnTouchListener(this);
        layout_left.setOnTouchListener(this);
        layout_right.setOnTouchListener(this);
        checkBox_swich.setOnClickListener(this);

        // Sets the connection text from a live isCommunicte query before any device values are
        // drawn.
        getblestate();
        // With no cached DeviceInfo, the byte fields keep their prior values (0 on first creation)
        // and UIrefresh is skipped.
        if (null != deviceinfo) {
            autoCharging = deviceinfo.getAutoCharging();
            clearningMode = deviceinfo.getClearningMode();
            charging = deviceinfo.getCharging();
            sleepSwitchState = deviceinfo.getSleepSwitchState();
            battery = deviceinfo.getBattery();
            direction = deviceinfo.getDirection();
            UIrefresh();
        }
        // Restarts the pulse for any ring left visible by the layout or by UIrefresh. This matters
        // after re-creation, because clearing the view's animation stops the loop even though the
        // ring stays visible.
        initanimation();
    }

    /**
     * Redraws from the application's DeviceInfo each time the screen returns. A missing bound
     * device then overrides everything with the disconnected look.
     */
    @Override
    public void onResume() {
        super.onResume();
        deviceinfo = application.getDeviceInfo();
        if (null != deviceinfo) {
            sleepSwitchState = deviceinfo.getSleepSwitchState();
        }
        // When the switch is on, only the checkbox is updated here and the ring and text are left
        // as they were. When it is off, UIrefresh runs and the active ring is stopped and hidden.
        if (sleepSwitchState == 1) {
            Drawable swich_check = getResources().getDrawable(R.drawable.swich_check);
            checkBox_swich.setBackground(swich_check);
            checkBox_swich.setEnabled(true);
            checkBox_swich.setChecked(true);
        } else {
            UIrefresh();
            Drawable swich_check = getResources().getDrawable(R.drawable.swich_check);
            checkBox_swich.setBackground(swich_check);
            checkBox_swich.setEnabled(true);
            checkBox_swich.setChecked(false);
            // Listeners are set to null before clearAnimation so no end callback can restart the
            // up/down loop on the ring being hidden.
            if (null != oldImageView) {
                up_animation.setAnimationListener(null);
                down_animation.setAnimationListener(null);
                oldImageView.clearAnimation();
                oldImageView.setVisibility(View.INVISIBLE);
                hide_oldImageView.setVisibility(View.INVISIBLE);
                tv_mode.setText("");
            }
        }
        // Re-read because the device may have been unbound while another screen was showing.
        macAddr = SharePreferecnceUtil.getMacAddress(getActivity());
        // Unbound device: each mode button goes back to its default image, the switch shows the
        // closed background, the ring stops, and the battery shows the empty image. The charging
        // animation is dropped for good.
        if (StringUtil.isEmpty(macAddr)) {
            Drawable close = getResources().getDrawable(R.drawable.close);
            checkBox_swich.setBackground(close);
            Drawable stop_clean = getResources().getDrawable(R.drawable.stop_clean);
            img_stop_clean.setImageDrawable(stop_clean);
            Drawable back_electricize = getResources().getDrawable(R.drawable.back_electricize);
            img_back_electricize.setImageDrawable(back_electricize);
            Drawable enphhasis_clean = getResources().getDrawable(R.drawable.enphhasis_clean);
            img_enphhasis_clean.setImageDrawable(enphhasis_clean);
            Drawable auto_clean = getResources().getDrawable(R.drawable.auto_clean);
            img_auto_clean.setImageDrawable(auto_clean);
            Drawable around_clean = getResources().getDrawable(R.drawable.around_clean);
            img_around_clean.setImageDrawable(around_clean);
            if (null != oldImageView) {
                up_animation.setAnimationListener(null);
                down_animation.setAnimationListener(null);
                oldImageView.clearAnimation();
                oldImageView.setVisibility(View.INVISIBLE);
                hide_oldImageView.setVisibility(View.INVISIBLE);
                tv_mode.setText("");
            }
            tv_state.setText(R.string.diconnect);
            if (anim != null) {
                anim.stop();
                anim = null;
            }

            if (img_battery != null) {
                img_battery.setBackground(white_battery_zero);
            }
        }

    }

    /**
     * Pairs with registerBroadcastReceiver in onCreateView. The receiver field is assigned at
     * declaration and never reassigned, so this check always passes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != receiver) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Both actions are plain strings, so the sender must broadcast exactly
     * "ACTION_DEVICE_CONNECT_STATUS" or "getdeviceinfo".
     */
    private void registerBroadcastReceiver() {
        filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_CONNECT_STATUS");
        filter.addAction("getdeviceinfo");
        // From Android 13 (API 33) a runtime receiver must declare whether other apps may send to
        // it. RECEIVER_NOT_EXPORTED restricts it to broadcasts from this app, and older releases
        // take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    /**
     * Copies every value from the new DeviceInfo, updates the switch at once, and calls UIrefresh
     * only on a change. deviceinfo must be non-null, which the receiver checks first.
     */
    private void deviceinforefresh() {
        autoCharging = deviceinfo.getAutoCharging();
        clearningMode = deviceinfo.getClearningMode();
        charging = deviceinfo.getCharging();
        sleepSwitchState = deviceinfo.getSleepSwitchState();
        battery = deviceinfo.getBattery();
        direction = deviceinfo.getDirection();
        // Runs on every report, even when nothing changed, so the switch always reflects the
        // latest sleep state.
        if (sleepSwitchState == 1) {
            Drawable swich_check = getResources().getDrawable(R.drawable.swich_check);
            checkBox_swich.setBackground(swich_check);
            checkBox_swich.setEnabled(true);
            checkBox_swich.setChecked(true);
        } else {
            Drawable swich_check = getResources().getDrawable(R.drawable.swich_check);
            checkBox_swich.setBackground(swich_check);
            checkBox_swich.setEnabled(true);
            checkBox_swich.setChecked(false);
            if (null != oldImageView) {
                up_animation.setAnimationListener(null);
                down_animation.setAnimationListener(null);
                oldImageView.clearAnimation();
                oldImageView.setVisibility(View.INVISIBLE);
                hide_oldImageView.setVisibility(View.INVISIBLE);
                tv_mode.setText("");
            }
        }

        // Direction is not part of the comparison, so a report that differs only in direction
        // causes no redraw. For example, battery going from 2 to 3 with the rest equal updates the
        // old* values and redraws; battery 2 to 2 does nothing.
        if (oldautoCharging == autoCharging && oldclearningMode == clearningMode
                && oldcharging == charging && oldsleepSwitchState == sleepSwitchState
                && oldbattery == battery) {
        } else {
            oldautoCharging = autoCharging;
            oldclearningMode = clearningMode;
            oldcharging = charging;
            oldsleepSwitchState = sleepSwitchState;
            oldbattery = battery;
            UIrefresh();
        }
    }

    /**
     * Renders the switch, mode ring and text, and battery icon from the byte fields. Several mode
     * checks can match in one pass; each later match overwrites the text and moves the pulse, so
     * the last match wins.
     */
    private void UIrefresh() {

        // When the switch is off, the checkbox is unchecked and any pulsing ring is stopped, so
        // the mode block below draws nothing.
        if (sleepSwitchState == 1) {
            Drawable swich_check = getResources().getDrawable(R.drawable.swich_check);
            checkBox_swich.setBackground(swich_check);
            checkBox_swich.setEnabled(true);
            checkBox_swich.setChecked(true);
        } else {
            Drawable swich_check = getResources().getDrawable(R.drawable.swich_check);
            checkBox_swich.setBackground(swich_check);
            checkBox_swich.setEnabled(true);
            checkBox_swich.setChecked(false);
            if (null != oldImageView) {
                up_animation.setAnimationListener(null);
                down_animation.setAnimationListener(null);
                oldImageView.clearAnimation();
                oldImageView.setVisibility(View.INVISIBLE);
                hide_oldImageView.setVisibility(View.INVISIBLE);
                tv_mode.setText("");
            }
        }

        // Order decides ties. autoCharging 1 overrides clearningMode 0, but any clearningMode of
        // 1, 2 or 3 is checked later and overrides return-charge. For example, clearningMode 2
        // with autoCharging 1 ends with the focus-clean text and ring.
        if (sleepSwitchState == 1) {
            // clearningMode values outside 0–3 with autoCharging not 1 match nothing, leaving the
            // previous ring and text in place.
            if (clearningMode == 0) {
                tv_mode.setText(R.string.stop_clean);
                animation(img_stop_clean_ring, img_stop_clean_checked);
            }
            if (autoCharging == 1) {
                tv_mode.setText(R.string.return_charge);
                animation(img_back_electricize_ring, img_back_electricize_checked);
            }
            if (clearningMode == 1) {
                tv_mode.setText(R.string.auto_clean);
                animation(img_auto_clean_ring, img_auto_clean_checked);
            }
            if (clearningMode == 3) {
                tv_mode.setText(R.string.border_clean);
                animation(img_around_clean_ring, img_around_clean_checked);
            }
            if (clearningMode == 2) {
                tv_mode.setText(R.string.focus_clean);
                animation(img_enphhasis_clean_ring, img_enphhasis_clean_checked);
            }
        }
        // macAddr is the field at call time. The receiver and onResume refresh it first, but the
        // initUI call uses the value read in onCreateView.
        if (StringUtil.isEmpty(macAddr)) {
            if (anim != null) {
                anim.stop();
            }
            if (img_battery != null) {
                img_battery.clearAnimation();
                img_battery.setAnimation(null);
                img_battery.setBackground(white_battery_zero);
                img_battery.setImageDrawable(white_battery_zero);
            }
        } else {
            // When not charging, battery 0–4 picks the foreground image over the empty background.
            // For example, battery 3 shows white_battery_three on white_battery_zero, and a value
            // outside 0–4 leaves the image unchanged.
            if (charging == 0) {
                if (battery == 0) {
                    if (anim != null) {
                        anim.stop();
                    }
                    if (img_battery != null) {
                        img_battery.setBackground(white_battery_zero);
                        img_battery.setImageDrawable(white_battery_zero);
                    }
                }
                if (battery == 1) {
                    if (anim != null) {
                        anim.stop();
                    }
                    if (img_battery != null) {
                        img_battery.setBackground(white_battery_zero);
                        img_battery.setImageDrawable(white_battery_one);
                    }
                }
                if (battery == 2) {
                    if (anim != null) {
                        anim.stop();
                    }
                    if (img_battery != null) {
                        img_battery.setBackground(white_battery_zero);
                        img_battery.setImageDrawable(white_battery_two);
                    }
                }
                if (battery == 3) {
                    if (anim != null) {
                        anim.stop();
                    }
                    if (img_battery != null) {
                        img_battery.setBackground(white_battery_zero);
                        img_battery.setImageDrawable(white_battery_three);
                    }
                }
                if (battery == 4) {
                    if (anim != null) {
                        anim.stop();
                    }
                    if (img_battery != null) {
                        img_battery.setBackground(white_battery_zero);
                        img_battery.setImageDrawable(white_battery_hour);
                    }
                }
            } else {
                // Charging: the foreground is cleared to the empty image and the animated
                // background is reinstalled and restarted. This happens only while anim still
                // exists, so after an unbind charging shows the empty image alone.
                if (img_battery != null) {
                    img_battery.setImageDrawable(white_battery_zero);
                }
                // Reinstalling the background creates a fresh AnimationDrawable, so the field is
                // refreshed before start() to animate the one actually shown.
                if (anim != null) {
                    img_battery.setBackgroundResource(R.drawable.battery_white_anim);
                    anim = (AnimationDrawable) img_battery.getBackground();
                    anim.start();
                }
            }
        }
    }

    /**
     * Updates tv_state from a live link query. With a null service or address the text is left as
     * it is, while an empty address still triggers the query.
     */
    private void getblestate() {
        if (null != mBleService && null != macAddr) {
            boolean state = mBleService.isCommunicte(macAddr);
            if (state) {
                tv_state.setText(R.string.ble_connected);
            } else {
                tv_state.setText(R.string.diconnect);
            }
        }
    }

    /**
     * Checks the rings in a fixed order and animates each visible one. Because animation() hides
     * the previous ring, only the last visible ring in this order is left pulsing.
     */
    private void initanimation() {
        if (img_back_electricize_ring.getVisibility() == View.VISIBLE) {
            animation(img_back_electricize_ring, img_back_electricize_checked);
        }
        if (img_enphhasis_clean_ring.getVisibility() == View.VISIBLE) {
            animation(img_enphhasis_clean_ring, img_enphhasis_clean_checked);
        }
        if (img_auto_clean_ring.getVisibility() == View.VISIBLE) {
            animation(img_auto_clean_ring, img_auto_clean_checked);
        }
        if (img_around_clean_ring.getVisibility() == View.VISIBLE) {
            animation(img_around_clean_ring, img_around_clean_checked);
        }
        if (img_stop_clean_ring.getVisibility() == View.VISIBLE) {
            animation(img_stop_clean_ring, img_stop_clean_checked);
        }
    }

    /**
     * All five mode buttons follow one pattern. With no bound device they only change the image;
     * when connected with the switch on they send a command; when connected with the switch off
     * they change the image and text without sending; when disconnected they change the image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The switch sends the opposite of sleepSwitchState when connected. Offline it only
            // shows a disconnected background matching the current state, plus a toast.
            case R.id.img_swich:
                if (StringUtil.isEmpty(macAddr)) {
                    Drawable diconnet_swich_check = getResources().getDrawable(R.drawable.diconnet_swich_check);
                    checkBox_swich.setBackground(diconnet_swich_check);
                    Toast.makeText(getActivity(), R.string.unbind,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (mBleService != null && null != macAddr) {
                        boolean state = mBleService.isCommunicte(macAddr);
                        // isCommunicte is queried on each click rather than cached, so a link lost
                        // since the last broadcast is caught here.
                        if (state) {
                            if (sleepSwitchState == 1) {
                                setSleepSwitch(BleConstant.DATA_SET_SLEEP_SWITCH_OFF);
                            } else {
                                setSleepSwitch(BleConstant.DATA_SET_SLEEP_SWITCH_ON);
                            }
                        } else {
                            if (sleepSwitchState == 1) {
                                Drawable diconnet_swich_check = getResources().getDrawable(R.drawable.diconnet_swich_check_two);
                                checkBox_swich.setBackground(diconnet_swich_check);
                            } else {
                                Drawable diconnet_swich_check = getResources().getDrawable(R.drawable.diconnet_swich_check);
                                checkBox_swich.setBackground(diconnet_swich_check);
                            }
                            Toast.makeText(getActivity(), R.string.ble_diconnect,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.img_back_electricize:
                if (StringUtil.isEmpty(macAddr)) {
                    Drawable back_selector = getResources().getDrawable(R.drawable.back_selector);
                    img_back_electricize.setImageDrawable(back_selector);
                } else {
                    if (mBleService != null && null != macAddr) {
                        boolean state_back_charge = mBleService.isCommunicte(macAddr);
                        if (state_back_charge) {
                            if (sleepSwitchState == 1) {
                                // A visible ring means return-charge is active, so a second tap
                                // turns it off. This relies on ring visibility staying in step
                                // with the device state drawn by UIrefresh.
                                if (img_back_electricize_ring.getVisibility() == View.VISIBLE) {
                                    setAutoBackCharge(BleConstant.DATA_SET_AUTO_BACK_CHARGE_OFF);
                                } else {
                                    setAutoBackCharge(BleConstant.DATA_SET_AUTO_BACK_CHARGE_ON);
                                }
                            } else {
                                // With the switch off, nothing is sent; the button gets its
                                // selector image and the mode text is set anyway.
                                Drawable back_selector = getResources().getDrawable(R.drawable.back_selector);
                                img_back_electricize.setImageDrawable(back_selector);
                                tv_mode.setText(R.string.return_charge);
                            }
                        } else {
                            Drawable back_selector = getResources().getDrawable(R.drawable.back_selector);
                            img_back_electricize.setImageDrawable(back_selector);
                        }
                    }
                }
                break;
            // Tapping the active mode sends STOP instead of toggling to another mode. Success
            // hides the ring via setCleaningMode's STOP branch, and the next device report redraws
            // from actual state.
            case R.id.img_auto_clean:
                if (StringUtil.isEmpty(macAddr)) {
                    Drawable auto_selector = getResources().getDrawable(R.drawable.auto_selector);
                    img_auto_clean.setImageDrawable(auto_selector);
                } else {
                    if (mBleService != null && null != macAddr) {
                        boolean state_auto_clean = mBleService
                                .isCommunicte(macAddr);
                        if (state_auto_clean) {
                            if (sleepSwitchState == 1) {
                                if (img_auto_clean_ring.getVisibility() == View.VISIBLE) {
                                    setCleaningMode(BleConstant.DATA_SET_CLEANING_MODE_STOP);
                                } else {
                                    setCleaningMode(BleConstant.DATA_SET_CLEANING_MODE_AUTO);
                                }
                            } else {
                                Drawable auto_selector = getResources().getDrawable(R.drawable.auto_selector);
                                img_auto_clean.setImageDrawable(auto_selector);
                                tv_mode.setText(R.string.auto_clean);
                            }
                        } else {
                            Drawable auto_selector = getResources().getDrawable(R.drawable.auto_selector);
                            img_auto_clean.setImageDrawable(auto_selector);
                        }
                    }
                }
                break;
            // Same toggle as auto clean, using the focus ring and the KEY mode constant.
            case R.id.img_enphhasis_clean:
                if (StringUtil.isEmpty(macAddr)) {
                    Drawable key_selector = getResources().getDrawable(R.drawable.key_selector);
                    img_enphhasis_clean.setImageDrawable(key_selector);
                } else {
                    if (mBleService != null && null != macAddr) {
                        boolean state_focus_clean = mBleService
                                .isCommunicte(macAddr);
                        if (state_focus_clean) {
                            if (sleepSwitchState == 1) {
                                if (img_enphhasis_clean_ring.getVisibility() == View.VISIBLE) {
                                    setCleaningMode(BleConstant.DATA_SET_CLEANING_MODE_STOP);
                                } else {
                                    setCleaningMode(BleConstant.DATA_SET_CLEANING_MODE_KEY);
                                }
                            } else {
                                Drawable key_selector = getResources().getDrawable(R.drawable.key_selector);
                                img_enphhasis_clean.setImageDrawable(key_selector);
                                tv_mode.setText(R.string.focus_clean);
                            }
                        } else {
                            Drawable key_selector = getResources().getDrawable(R.drawable.key_selector);
                            img_enphhasis_clean.setImageDrawable(key_selector);
                        }
                    }
                }
                break;
            // Same toggle as auto clean, using the border ring and the BORDER mode constant.
            case R.id.img_around_clean:
                if (StringUtil.isEmpty(macAddr)) {
                    Drawable border_selector = getResources().getDrawable(R.drawable.border_selector);
                    img_around_clean.setImageDrawable(border_selector);
                } else {
                    if (mBleService != null && null != macAddr) {
                        boolean state_border_clean = mBleService
                                .isCommunicte(macAddr);
                        if (state_border_clean) {
                            if (sleepSwitchState == 1) {
                                if (img_around_clean_ring.getVisibility() == View.VISIBLE) {
                                    setCleaningMode(BleConstant.DATA_SET_CLEANING_MODE_STOP);
                                } else {
                                    setCleaningMode(BleConstant.DATA_SET_CLEANING_MODE_BORDER);
                                }
                            } else {
                                Drawable border_selector = getResources().getDrawable(R.drawable.border_selector);
                                img_around_clean.setImageDrawable(border_selector);
                                tv_mode.setText(R.string.border_clean);
                            }
                        } else {
                            Drawable border_selector = getResources().getDrawable(R.drawable.border_selector);
                            img_around_clean.setImageDrawable(border_selector);
                        }
                    }
                }
                break;
            case R.id.img_stop_clean:
                if (StringUtil.isEmpty(macAddr)) {
                    Drawable stop_selector = getResources().getDrawable(R.drawable.stop_selector);
                    img_stop_clean.setImageDrawable(stop_selector);
                } else {
                    if (mBleService != null && null != macAddr) {
                        boolean state_stop_clean = mBleService
                                .isCommunicte(macAddr);
                        if (state_stop_clean) {
                            if (sleepSwitchState == 1) {
                                // Stop always sends STOP, then a neutral direction, then starts
                                // the stop ring. The ring starts whatever setCleaningMode
                                // returned, since its result is not checked here.
                                setCleaningMode(BleConstant.DATA_SET_CLEANING_MODE_STOP);
                                setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                                animation(img_stop_clean_ring,
                                        img_stop_clean_checked);
                            } else {
                                Drawable stop_selector = getResources().getDrawable(R.drawable.stop_selector);
                                img_stop_clean.setImageDrawable(stop_selector);
                            }
                            // Set for any connected tap, whether or not the switch was on,
                            // overriding the text setCleaningMode may have cleared.
                            tv_mode.setText(R.string.stop_clean);
                        } else {
                            Drawable stop_selector = getResources().getDrawable(R.drawable.stop_selector);
                            img_stop_clean.setImageDrawable(stop_selector);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the switch command and sets sleepSwitchState from the result: 0 counts as success, and
     * any other value keeps the prior state and shows a toast. The caller must have checked
     * mBleService, since it is dereferenced without a guard.
     */
    private void setSleepSwitch(byte onoff) {
        int result = mBleService.mProtocol.setSleepSwitch(macAddr, onoff);
        // Turning off stops the ring because mode commands are refused while the switch is off.
        // The checkbox checked flag is not set here; CheckBox toggles itself on click and the next
        // refresh rewrites it.
        if (onoff == BleConstant.DATA_SET_SLEEP_SWITCH_OFF) {
            if (result == 0) {
                sleepSwitchState = 0;
                if (null != oldImageView) {
                    up_animation.setAnimationListener(null);
                    down_animation.setAnimationListener(null);
                    oldImageView.clearAnimation();
                    oldImageView.setVisibility(View.INVISIBLE);
                    hide_oldImageView.setVisibility(View.INVISIBLE);
                    tv_mode.setText("");
                }
                Drawable swich_check = getResources().getDrawable(R.drawable.swich_check);
                checkBox_swich.setBackground(swich_check);
            } else {
                Toast.makeText(getActivity(), R.string.cmd_send_fail, Toast.LENGTH_SHORT).show();
                // On failure the state is written back to its previous value (1 when switching
                // off, 0 when switching on) rather than left as the toggled value.
                sleepSwitchState = 1;
            }
        } else {
            if (result == 0) {
                sleepSwitchState = 1;
                Drawable swich_check = getResources().getDrawable(R.drawable.swich_check);
                checkBox_swich.setBackground(swich_check);
            } else {
                Toast.makeText(getActivity(), R.string.cmd_send_fail, Toast.LENGTH_SHORT).show();
                sleepSwitchState = 0;
            }
        }

    }

    /**
     * Sends a cleaning mode and, only when the call returns 0, updates the ring and text for that
     * mode. Modes other than the four handled constants are sent with no UI change.
     */
    private void setCleaningMode(byte mode) {
        if (mBleService != null && null != macAddr) {
            int result = mBleService.mProtocol.setCleaningMode(macAddr, mode);
            // STOP hides whichever ring was pulsing, whatever mode it was, because oldImageView
            // tracks only the last ring shown.
            if (mode == BleConstant.DATA_SET_CLEANING_MODE_STOP) {
                if (result == 0) {
                    if (null != oldImageView) {
                        up_animation.setAnimationListener(null);
                        down_animation.setAnimationListener(null);
                        oldImageView.clearAnimation();
                        oldImageView.setVisibility(View.INVISIBLE);
                        hide_oldImageView.setVisibility(View.INVISIBLE);
                        tv_mode.setText("");
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.cmd_send_fail, Toast.LENGTH_SHORT).show();
                }
            } else if (mode == BleConstant.DATA_SET_CLEANING_MODE_KEY) {
                if (result == 0) {
                    animation(img_enphhasis_clean_ring, img_enphhasis_clean_checked);
                    tv_mode.setText(R.string.focus_clean);
                } else {
                    Toast.makeText(getActivity(), R.string.cmd_send_fail, Toast.LENGTH_SHORT).show();
                }
            } else if (mode == BleConstant.DATA_SET_CLEANING_MODE_AUTO) {
                if (result == 0) {
                    animation(img_auto_clean_ring, img_auto_clean_checked);
                    tv_mode.setText(R.string.auto_clean);
                } else {
                    Toast.makeText(getActivity(), R.string.cmd_send_fail, Toast.LENGTH_SHORT).show();
                }

            } else if (mode == BleConstant.DATA_SET_CLEANING_MODE_BORDER) {
                if (result == 0) {
                    animation(img_around_clean_ring, img_around_clean_checked);
                    tv_mode.setText(R.string.border_clean);
                } else {
                    Toast.makeText(getActivity(), R.string.cmd_send_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Sends a movement command and ignores the result. The parameter shadows the direction field,
     * so the field keeps its DeviceInfo value. It is also called from Timer threads in onTouch.
     */
    private void setDirection(byte direction) {
        if (mBleService != null && null != macAddr) {
            mBleService.mProtocol.setDirection(macAddr, direction);
        }
    }

    /**
     * Sends the return-charge command. On success, off (0) clears the ring and text and on shows
     * them.
     */
    private void setAutoBackCharge(byte onoff) {
        // The null checks let onTouch call this path through any handler without first checking
        // the service.
        if (mBleService != null && null != macAddr) {
            int result = mBleService.mProtocol.setAutoBackCharge(macAddr, onoff);
            if (onoff == BleConstant.DATA_SET_AUTO_BACK_CHARGE_OFF) {
                if (result == 0) {
                    if (null != oldImageView) {
                        up_animation.setAnimationListener(null);
                        down_animation.setAnimationListener(null);
                        oldImageView.clearAnimation();
                        oldImageView.setVisibility(View.INVISIBLE);
                        hide_oldImageView.setVisibility(View.INVISIBLE);
                        tv_mode.setText("");
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.cmd_send_fail,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (result == 0) {
                animation(img_back_electricize_ring, img_back_electricize_checked);
                tv_mode.setText(R.string.return_charge);
            }
        }

    }

    /**
     * Asks the device for its info. The return value is ignored, and with a null service or
     * address nothing is sent.
     */
    private void getDeviceInfo() {
        if (mBleService != null && null != macAddr) {
            mBleService.mProtocol.getDeviceInfo(macAddr);
        }
    }

    /**
     * Each pad follows the same sequence. On press it sends its direction only when connected with
     * the switch on, and always shows the pressed image. On release it sends a neutral direction
     * at once, restores the image, and schedules one re-check 500 ms later. Cancel sends neutral
     * and restores the image without a timer.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true at the end consumes every event. That keeps the following MOVE and UP
        // events coming to this listener after a DOWN, and it means the pad containers get no
        // click handling.
        switch (v.getId()) {
            case R.id.layout_up:
                int upAction = event.getAction();
                if (upAction == MotionEvent.ACTION_DOWN) {//按下
                    if (mBleService != null && null != macAddr) {
                        boolean connect = mBleService.isCommunicte(macAddr);
                        if (connect) {
                            if (sleepSwitchState == 1) {
                                setDirection(BleConstant.DATA_SET_DIRECTION_FORWARD);
                            }
                        }
                    }
                    Drawable press_up = getResources().getDrawable(R.drawable.press_up);
                    img_up.setImageDrawable(press_up);
                } else if (upAction == MotionEvent.ACTION_UP) {//弹起
                    // The stop is sent without a link or switch check; setDirection only guards
                    // against a null service or address.
                    setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                    Drawable up = getResources().getDrawable(R.drawable.up);
                    img_up.setImageDrawable(up);
                    // Timers for the other pads are cancelled and cleared, so only the pad
                    // released last has a pending check.
                    if (null != down_timer) {
                        down_timer.cancel();
                        down_timer = null;
                    }
                    if (null != left_timer) {
                        left_timer.cancel();
                        left_timer = null;
                    }
                    if (null != right_timer) {
                        right_timer.cancel();
                        right_timer = null;
                    }
                    if (null != up_timer) {
                        up_timer.cancel();
                    }
                    // The previous timer for this pad is cancelled and replaced, so quick repeated
                    // releases leave one pending check, 500 ms after the last release.
                    up_timer = new Timer();
                    up_timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread 500 ms after release. It sends a
                            // second neutral command only if still connected and the last reported
                            // direction is nonzero, covering a device that still reports movement.
                            if (null != mBleService && null != macAddr) {
                                boolean connect = mBleService.isCommunicte(macAddr);
                                if (connect) {
                                    if (direction != 0) {
                                        setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                                    }
                                }
                            }
                            // The timer cancels itself after its one run, whatever it sent, so its
                            // thread ends.
                            if (null != up_timer) {
                                up_timer.cancel();
                            }
                        }
                    }, 500);

                } else if (upAction == MotionEvent.ACTION_CANCEL) {//直接移走
                    // Cancel comes when the parent takes over the gesture. The stop is sent
                    // directly, with no delayed re-check.
                    setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                    Drawable up = getResources().getDrawable(R.drawable.up);
                    img_up.setImageDrawable(up);
                }
                break;
            // Same press, release and cancel sequence as the up pad, with LEFT as the press
            // command and left_timer as the surviving timer.
            case R.id.layout_left:
                int leftAction = event.getAction();
                if (leftAction == MotionEvent.ACTION_DOWN) {
                    if (mBleService != null && null != macAddr) {
                        boolean connect = mBleService.isCommunicte(macAddr);
                        if (connect) {
                            if (sleepSwitchState == 1) {
                                setDirection(BleConstant.DATA_SET_DIRECTION_LEFT);
                            }
                        }
                    }
                    Drawable press_left = getResources().getDrawable(R.drawable.press_left);
                    img_left.setImageDrawable(press_left);
                } else if (leftAction == MotionEvent.ACTION_UP) {
                    setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                    Drawable left = getResources().getDrawable(R.drawable.left);
                    img_left.setImageDrawable(left);

                    if (null != up_timer) {
                        up_timer.cancel();
                        up_timer = null;
                    }
                    if (null != down_timer) {
                        down_timer.cancel();
                        down_timer = null;
                    }
                    if (null != right_timer) {
                        right_timer.cancel();
                        right_timer = null;
                    }
                    // Only this pad's own timer is cancelled without clearing the field, because a
                    // new Timer is assigned on the next line.
                    if (null != left_timer) {
                        left_timer.cancel();
                    }
                    left_timer = new Timer();
                    left_timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (null != mBleService && null != macAddr) {
                                boolean connect = mBleService.isCommunicte(macAddr);
                                if (connect) {
                                    if (direction != 0) {
                                        setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                                    }
                                }
                            }
                            if (null != left_timer) {
                                left_timer.cancel();
                            }
                        }
                    }, 500);
                } else if (leftAction == MotionEvent.ACTION_CANCEL) {
                    setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                    Drawable left = getResources().getDrawable(R.drawable.left);
                    img_left.setImageDrawable(left);
                }
                break;
            // Same sequence as the up pad, with RIGHT as the press command and right_timer as the
            // surviving timer.
            case R.id.layout_right:
                int rightAction = event.getAction();
                if (rightAction == MotionEvent.ACTION_DOWN) {
                    if (mBleService != null && null != macAddr) {
                        boolean connect = mBleService.isCommunicte(macAddr);
                        if (connect) {
                            if (sleepSwitchState == 1) {
                                setDirection(BleConstant.DATA_SET_DIRECTION_RIGHT);
                            }
                        }
                    }
                    Drawable press_right = getResources().getDrawable(R.drawable.press_right);
                    img_right.setImageDrawable(press_right);
                } else if (rightAction == MotionEvent.ACTION_UP) {
                    setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                    Drawable right = getResources().getDrawable(R.drawable.right);
                    img_right.setImageDrawable(right);

                    if (null != up_timer) {
                        up_timer.cancel();
                        up_timer = null;
                    }
                    if (null != down_timer) {
                        down_timer.cancel();
                        down_timer = null;
                    }
                    if (null != left_timer) {
                        left_timer.cancel();
                        left_timer = null;
                    }
                    if (null != right_timer) {
                        right_timer.cancel();
                    }
                    right_timer = new Timer();
                    right_timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (null != mBleService && null != macAddr) {
                                boolean connect = mBleService.isCommunicte(macAddr);
                                if (connect) {
                                    if (direction != 0) {
                                        setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                                    }
                                }
                            }
                            if (null != right_timer) {
                                right_timer.cancel();
                            }
                        }
                    }, 500);
                } else if (rightAction == MotionEvent.ACTION_CANCEL) {
                    setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                    Drawable right = getResources().getDrawable(R.drawable.right);
                    img_right.setImageDrawable(right);
                }
                break;
            // Same sequence as the up pad, with BACKWARD as the press command and down_timer as
            // the surviving timer.
            case R.id.layout_down:
                int downAction = event.getAction();
                if (downAction == MotionEvent.ACTION_DOWN) {
                    if (mBleService != null && null != macAddr) {
                        boolean connect = mBleService.isCommunicte(macAddr);
                        if (connect) {
                            if (sleepSwitchState == 1) {
                                setDirection(BleConstant.DATA_SET_DIRECTION_BACKWARD);
                            }
                        }
                    }
                    Drawable press_down = getResources().getDrawable(R.drawable.press_down);
                    img_down.setImageDrawable(press_down);
                } else if (downAction == MotionEvent.ACTION_UP) {
                    setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                    Drawable down = getResources().getDrawable(R.drawable.down);
                    img_down.setImageDrawable(down);
                    if (null != up_timer) {
                        up_timer.cancel();
                        up_timer = null;
                    }
                    if (null != left_timer) {
                        left_timer.cancel();
                        left_timer = null;
                    }
                    if (null != right_timer) {
                        right_timer.cancel();
                        right_timer = null;
                    }
                    if (null != down_timer) {
                        down_timer.cancel();
                    }
                    down_timer = new Timer();
                    down_timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (null != mBleService && null != macAddr) {
                                boolean connect = mBleService.isCommunicte(macAddr);
                                if (connect) {
                                    if (direction != 0) {
                                        setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                                    }
                                }
                            }
                            if (null != down_timer) {
                                down_timer.cancel();
                            }
                        }
                    }, 500);
                } else if (downAction == MotionEvent.ACTION_CANCEL) {
                    setDirection(BleConstant.DATA_SET_DIRECTION_NONE);
                    Drawable down = getResources().getDrawable(R.drawable.down);
                    img_down.setImageDrawable(down);
                }
                break;
            default:
                break;
        }
        // Consumed for every view, including ids no case matches. Those only reach here if this
        // listener is attached to other views.
        return true;

    }


}
