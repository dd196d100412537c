/*
 * Shows the connection screen for the paired sweeper: either a pairing panel, or a connected panel
 * with state text, a battery icon, the model and the app version. A looping three-image animation
 * plays alongside. onCreateView reads the saved MAC address and the cached device info, requests
 * fresh info, builds the UI and then registers a receiver. Broadcasts then update the state text
 * and the battery icon. Pairing goes through a Bluetooth-enable prompt to the scanner screen;
 * disconnecting clears the saved address and announces it by broadcast.
 */
package com.quavidex.btsmartsweeper.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btsmartsweeper.BtSmartSweeperApplication;
import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.activity.FaultQueryActivity;
import com.quavidex.btsmartsweeper.activity.ScannerActivity;
import com.quavidex.btsmartsweeper.ble.BleApi;
import com.quavidex.btsmartsweeper.ble.DeviceInfo;
import com.quavidex.btsmartsweeper.customerview.BleDialog;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;
import com.quavidex.btsmartsweeper.utils.StringUtil;

public class DeviceConnectedFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = "DeviceConnectedFragment";
	/**
	 * layout survives view re-creation, so initUI looks up views in the same inflated tree each
	 * time.
	 */
	private View layout, layout_pairing, layout_connect;
	private static final int REQUEST_ENABLE_BT = 1;
	private BluetoothAdapter mBluetoothAdapter;
	private BtSmartSweeperApplication application;
	private BleApi mBleService;
	/**
	 * tv_state is static and public, so it holds the state TextView of the most recently built
	 * view and can be reached without an instance.
	 */
	public static TextView tv_state;
	private ImageView img_battery;
	/**
	 * deviceinforefresh maps battery values 0 to 4 to an icon and treats any nonzero charging as
	 * charging. Other battery values leave the icon unchanged.
	 */
	private byte battery, charging;
	private String macAddr;
	private AnimationDrawable anim;
	private Animation one_animation, two_animation, three_animation,
			one_hide_animation, two_hide_animation, three_hide_animation;
	private Drawable battery_zero, battery_one, battery_two, battery_three,
			battery_four;
	private ImageView img_sweeper_front, img_sweeper_back, img_sweeper_side;
	private TextView tv_model, tv_version;
	private DeviceInfo deviceinfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only once keeps the same views when the fragment returns from the back stack.
		// BaseFragment detaches them from the old container in onDestroyView.
		if (layout == null) {
			layout = inflater.inflate(R.layout.fragment_device_connection,
					container, false);
		}
		application = (BtSmartSweeperApplication) getActivity()
				.getApplication();
		mBleService = application.getBleApiService();
		macAddr = SharePreferecnceUtil.getMacAddress(getActivity());
		deviceinfo = application.getDeviceInfo();
		// The request is issued before initUI. initUI draws from the cached deviceinfo, and later
		// "getdeviceinfo" broadcasts reach the receiver registered below.
		getDeviceInfo();
		initUI();
		// One registration per onCreateView, matched by the unregister in onDestroyView.
		registerBroadcastReceiver();
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// receiver is set by a field initializer, so this check always passes and undoes the
		// registration made in onCreateView.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_DEVICE_CONNECT_STATUS");
		filter.addAction("getdeviceinfo");
		getActivity().registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A connection-status broadcast only re-reads the state text. A device-info broadcast
			// replaces deviceinfo; if the extra is missing, deviceinfo becomes null and the
			// refresh is skipped.
			if (intent.getAction().equals("ACTION_DEVICE_CONNECT_STATUS")) {
				getblestate();
			}
			if(intent.getAction().equals("getdeviceinfo")){
				deviceinfo=(DeviceInfo) intent.getSerializableExtra("deviceinfo");
			   if(deviceinfo!=null){
			     deviceinforefresh();
			   }
			}
		}
	};
	
	/**
	 * Picks the battery icon from the current deviceinfo. With no saved MAC address, the icon is
	 * emptied. Otherwise, when not charging, battery 0 to 4 picks the matching icon over the
	 * empty-battery background; for example, battery 3 puts battery_three on top of battery_zero.
	 * When charging, the background becomes the battery_anim frame animation and starts.
	 */
	private void deviceinforefresh(){
		battery=deviceinfo.getBattery();
		charging=deviceinfo.getCharging();
		if(StringUtil.isEmpty(macAddr)){
			if(anim!=null){
				anim.stop();
			}
			if (img_battery != null) {
				img_battery.setBackground(battery_zero);
			}
			img_battery.setImageDrawable(battery_zero);
		}else{
	    	if(charging==0){
				if(battery==0){
					if(anim!=null){
						anim.stop();
					}
					if (img_battery != null) {
						img_battery.setBackground(battery_zero);
						img_battery.setImageDrawable(battery_zero);
					}
				}
				if(battery==1){
				    if(anim!=null){
				    	anim.stop();
					}
					if(img_battery!=null){
						img_battery.setBackground(battery_zero);
				        img_battery.setImageDrawable(battery_one);
					}
				}
				if(battery==2){
					if(anim!=null){
						anim.stop();
					}
					if (img_battery != null) {
						img_battery.setBackground(battery_zero);
						img_battery.setImageDrawable(battery_two);
					}
				}
				if(battery==3){
                   if(anim!=null){
                	   anim.stop();
					}
					if(img_battery!=null){
						img_battery.setBackground(battery_zero);
				        img_battery.setImageDrawable(battery_three);
					}
				}
				if(battery==4){
					if(anim!=null){
						anim.stop();
					}
					if(img_battery!=null){
						img_battery.setBackground(battery_zero);
				         img_battery.setImageDrawable(battery_four);
					}
				}
			}else{
				if(img_battery!=null){
					img_battery.setImageDrawable(battery_zero);
				}
				// The non-charging branches replace the background with battery_zero. So the
				// animation is set again and re-read here to make anim refer to the drawable
				// currently on img_battery before starting it.
				if (anim != null) {
					img_battery.setBackgroundResource(R.drawable.battery_anim);
					anim = (AnimationDrawable) img_battery.getBackground();
					anim.start();
				}
			}
		}
		
	}

	private void initUI() {
		// These drawables must exist before deviceinforefresh runs, which is why onCreateView
		// registers the receiver only after initUI.
		battery_zero = getResources().getDrawable(R.drawable.battery_zero);
		battery_one = getResources().getDrawable(R.drawable.battery_one);
		battery_two = getResources().getDrawable(R.drawable.battery_two);
		battery_three = getResources().getDrawable(R.drawable.battery_three);
		battery_four = getResources().getDrawable(R.drawable.battery_four);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Button btn_StartPairing = (Button) layout
				.findViewById(R.id.btn_StartPairing);
		View layout_breakdown = layout.findViewById(R.id.layout_breakdown);
		layout_pairing = layout.findViewById(R.id.layout_pairing);
		layout_connect = layout.findViewById(R.id.layout_connect);
		((TextView) layout.findViewById(R.id.layout_title)
				.findViewById(R.id.tvTitle)).setText(R.string.device_conneted);
		tv_state = (TextView) layout.findViewById(R.id.tv_state);
		img_battery = (ImageView) layout.findViewById(R.id.img_battery);
		// Setting the charging animation here makes anim non-null, which deviceinforefresh
		// requires before it will start a charging animation.
		img_battery.setBackgroundResource(R.drawable.battery_anim);
		anim = (AnimationDrawable) img_battery.getBackground();
		Button btn_disconnect = (Button) layout.findViewById(R.id.btn_disconnect);
		tv_model = (TextView) layout.findViewById(R.id.tv_model);
		tv_model.setText(R.string.mode);
		tv_version = (TextView) layout.findViewById(R.id.tv_version);
		tv_version.setText(getVersion());
		btn_StartPairing.setOnClickListener(this);
		layout_breakdown.setOnClickListener(this);
		btn_disconnect.setOnClickListener(this);
		// A saved MAC address shows the connected panel; a null or empty one shows the pairing
		// panel.
		if (!StringUtil.isEmpty(macAddr)) {
			// 显示连接的界面
			layout_pairing.setVisibility(View.INVISIBLE);
			layout_connect.setVisibility(View.VISIBLE);
		} else {
			// 显示配对的界面
			layout_pairing.setVisibility(View.VISIBLE);
			layout_connect.setVisibility(View.INVISIBLE);
		}
		// With a null address tv_state keeps its layout text. An empty string, as left by a
		// disconnect, is still passed to isCommunicte.
		getblestate();
		 if(deviceinfo!=null){
			 charging=deviceinfo.getCharging();
			 battery=deviceinfo.getBattery();
			 deviceinforefresh();
		 }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first call loads and starts the animation loop; later calls just replace its
		// listeners.
		animation();
	}

	private void getblestate() {
		if (mBleService != null) {
			if (macAddr != null) {
				boolean state = mBleService.isCommunicte(macAddr);
				if (state) {
					tv_state.setText(R.string.ble_connected);
				} else {
					tv_state.setText(R.string.diconnect);
				}
			}
		}
	}

	@Override
	public void onStop() {
		// The three images are looked up together in animation(), so checking the front one tells
		// whether all three exist.
		if (img_sweeper_front != null) {
			img_sweeper_front.clearAnimation();
			img_sweeper_back.clearAnimation();
			img_sweeper_side.clearAnimation();
		}
		super.onStop();
	}

	/**
	 * Builds a loop over three sweeper images. Each image plays the show animation, then the hide
	 * animation, then hands over to the next: front, back, side, and back to front. Images are
	 * found and animations loaded only on the first call, which also starts the loop on the front
	 * image. Each later call only replaces the six listeners.
	 */
	private void animation() {
		if (one_animation == null) {
			img_sweeper_front = (ImageView) layout
					.findViewById(R.id.img_sweeper_front);
			img_sweeper_back = (ImageView) layout
					.findViewById(R.id.img_sweeper_back);
			img_sweeper_side = (ImageView) layout
					.findViewById(R.id.img_sweeper_side);
			one_animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.player_sweeper_animation);
			two_animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.player_sweeper_animation);
			three_animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.player_sweeper_animation);
			one_hide_animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.player_sweeper_animation_two);
			two_hide_animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.player_sweeper_animation_two);
			three_hide_animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.player_sweeper_animation_two);
			img_sweeper_front.startAnimation(one_animation);
		}
		one_animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				img_sweeper_front.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				img_sweeper_front.startAnimation(one_hide_animation);
				one_hide_animation.setInterpolator(new LinearInterpolator());
			}
		});
		one_hide_animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				img_sweeper_front.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The finished image is hidden before the next one is shown, so only one sweeper
				// image is visible at each hand-off.
				img_sweeper_front.setVisibility(View.INVISIBLE);
				img_sweeper_back.setVisibility(View.VISIBLE);
				img_sweeper_back.startAnimation(two_animation);
				two_animation.setInterpolator(new LinearInterpolator());
			}
		});
		two_animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				img_sweeper_back.startAnimation(two_hide_animation);
				two_hide_animation.setInterpolator(new LinearInterpolator());
			}
		});
		two_hide_animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				img_sweeper_back.setVisibility(View.INVISIBLE);
				img_sweeper_side.setVisibility(View.VISIBLE);
				img_sweeper_side.startAnimation(three_animation);
				three_animation.setInterpolator(new LinearInterpolator());
			}
		});
		three_animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				img_sweeper_side.startAnimation(three_hide_animation);
				three_hide_animation.setInterpolator(new LinearInterpolator());
			}
		});
		three_hide_animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				img_sweeper_side.setVisibility(View.INVISIBLE);
				img_sweeper_front.setVisibility(View.VISIBLE);
				img_sweeper_front.startAnimation(one_animation);
				one_animation.setInterpolator(new LinearInterpolator());
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Opens the scanner only when the user agreed to enable Bluetooth.
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				startActivity(new Intent(getActivity(), ScannerActivity.class));
				getActivity().overridePendingTransition(R.anim.activity_open,
						R.anim.activity_close);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only DONE asks the system to enable Bluetooth; its answer returns through onActivityResult
	 * under REQUEST_ENABLE_BT. CANCEL does nothing further.
	 */
	BleDialog.DeleDialogCallback mDeleDialogCallback = new BleDialog.DeleDialogCallback() {
		@Override
		public void onDeleDialogSelect(int type) {
			if (type == BleDialog.DONE) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_StartPairing:
			// With Bluetooth off, the user is asked first through BleDialog; with it on, the
			// scanner opens directly.
			if (!mBluetoothAdapter.isEnabled()) {
				new BleDialog(getActivity(), getActivity().getString(
						R.string.connect), getActivity().getString(
						R.string.open_bluetooth_device), mDeleDialogCallback);
			} else {
				startActivity(new Intent(getActivity(), ScannerActivity.class));
				getActivity().overridePendingTransition(R.anim.activity_open,
						R.anim.activity_close);
			}
			break; 
		case R.id.layout_breakdown:
			startActivity(new Intent(getActivity(), FaultQueryActivity.class));
			getActivity().overridePendingTransition(R.anim.activity_open,
					R.anim.activity_close);
			break;
		case R.id.btn_disconnect:
			// Disconnecting needs a well-formed MAC address. An empty one, left by an earlier
			// disconnect, fails checkBluetoothAddress, and the click does nothing.
			if (mBleService != null && macAddr != null) {
				if (BluetoothAdapter.checkBluetoothAddress(macAddr)) {
					if (mBleService != null) {
						mBleService.disconnect(macAddr);
						// Both the saved preference and the field are cleared so later reads treat
						// the device as unpaired. The "deviceConnect" broadcast then lets other
						// receivers react.
						SharePreferecnceUtil.setMacAddress(getActivity(), "");
						macAddr = "";
						Intent intent=new Intent();
						intent.setAction("deviceConnect");
						getActivity().sendBroadcast(intent);
						layout_pairing.setVisibility(View.VISIBLE);
						layout_connect.setVisibility(View.GONE);
						if (img_sweeper_front != null) {
							// Restarts the sweeper loop from the front image after switching to
							// the pairing panel.
							img_sweeper_front.startAnimation(one_animation);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the app's version name from the package manager, or an empty string if the lookup
	 * throws.
	 */
	public String getVersion() {
		String versionName = "";
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 获取设备信息
	private void getDeviceInfo() {
		// Sends a device-info request for the saved address over the BLE protocol. Nothing is sent
		// without a service or with a null address; an empty address is still passed on.
		if (mBleService != null && macAddr != null) {
			mBleService.mProtocol.getDeviceInfo(macAddr);
		}
	}
}
