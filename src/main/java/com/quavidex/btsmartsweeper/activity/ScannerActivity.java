/*
 * Scans for BLE devices through the bound BleApi service and shows the named ones in a
 * pull-to-refresh list that is refreshed on a repeating timer. Binding in onCreate leads to
 * onServiceConnected, which starts the scan thread. Scan results go through addDevice into
 * deviceList. Each ScanTimeoutTask copies deviceList into deviceListscan for the adapter, then
 * stops, pauses and restarts the scan and schedules itself again. The destory flag, set in
 * onDestroy, halts further restarts. connectDevice stops scanning, connects to a given address
 * and, on state 2, stores the address and opens MainActivity.
 */
package com.quavidex.btsmartsweeper.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;
import com.quavidex.blelib.ble.blesdk.callback.ConnectStateCallback;
import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.adapter.DeviceAdapter;
import com.quavidex.btsmartsweeper.ble.BleApi;
import com.quavidex.btsmartsweeper.entity.DeviceScanBean;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;
import com.quavidex.btsmartsweeper.utils.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ScannerActivity extends BaseActivity implements View.OnClickListener {
	private BleApi mBleService;
	private DeviceAdapter deviceAdapter;
	private ListView mlistView;

	private Animation animation;

	private BluetoothAdapter mBluetoothAdapter;

	private Timer scanTimeoutTimer = null;
	/**
	 * Milliseconds a scan runs before the next ScanTimeoutTask publishes results and restarts it.
	 */
	private static final int SCAN_TIMEOUT_COUNTS = 8000;
	/**
	 * Milliseconds the scan stays stopped between cycles; one tenth of it, 100 ms, is also the
	 * delay before the first publish.
	 */
	private static final int SCAN_SLEEP_TIME = 1000;

	/**
	 * deviceList accumulates results from the scan callback, while deviceListscan is the snapshot
	 * handed to the adapter and is only rewritten on the UI thread.
	 */
	private ArrayList<DeviceScanBean> deviceList;
	private ArrayList<DeviceScanBean> deviceListscan;

	
	private ServiceConnection onServicecon = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			// The scan can only start once the service reference exists, so the thread is started
			// here rather than in onCreate.
			mBleService = ((BleApi.LocalBinder) rawBinder).getService();
			// 设备扫描服务连接成功, 启动线程操作蓝牙
			thread.start();
		}

		public void onServiceDisconnected(ComponentName classname) {
			mBleService = null;
		}
	};
	
	/**
	 * Checked before each scan start and restart so that no scan begins after onDestroy.
	 */
	private boolean destory = false;
	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				if (!destory) {
					int cmd = mBleService.startScan(mBleScanCallback);
					// Codes 0 and 4 count as a started scan; any other code goes to
					// startScanErrorDeal. The previous timer is cancelled first so only one
					// ScanTimeoutTask is ever pending.
					if (cmd == 0 || cmd == 4) {
						// 重启定时任务
						if (scanTimeoutTimer != null) {
							scanTimeoutTimer.cancel();
							scanTimeoutTimer = null;
						}
						scanTimeoutTimer = new Timer();
						scanTimeoutTimer.schedule(new ScanTimeoutTask(),
								SCAN_SLEEP_TIME/10);

					} else {
						startScanErrorDeal(cmd);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner);

		deviceListscan = new ArrayList<DeviceScanBean>();
		deviceList = new ArrayList<DeviceScanBean>();
		initUI();

		bindService();

		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the scan is stopped so that a pending restart thread sees it and does not
		// start a new scan.
		destory = true;

		if (scanTimeoutTimer != null) {
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		if (mBleService != null) {
			// Clears the UI connect callback so the service no longer reports to this destroyed
			// activity.
			mBleService.setConnectCallbackToUI(null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mBleService.stopScan(mBleScanCallback);
				}
			}).start();
		}
		unbindService(onServicecon);
	}

	private void bindService() {
		Intent bindIntent = new Intent(this, BleApi.class);
		// If binding fails, only a toast is shown; the activity stays open with no scan running.
		if (this.bindService(bindIntent, onServicecon,
				Context.BIND_AUTO_CREATE) == false) {
			// Toast提示 绑定失败
			Toast.makeText(this, R.string.bind_ble_servic_error, Toast.LENGTH_LONG).show();
			
		}
	}

	public void connectDevice(String addr) {
		// Scanning is stopped before connecting.
		mBleService.stopScan(mBleScanCallback);
		mBleService.autoConnectDirectly(addr, new ConnectStateCallback() {
			public void onConnectStateCallback(final String addr, final int state) {
				ScannerActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only state 2 acts: the address is saved to preferences and MainActivity
						// is opened with CLEAR_TOP before this activity finishes.
						if (state == 2) {
							SharePreferecnceUtil.setMacAddress(
									ScannerActivity.this, addr);
							
							Intent intent = new Intent(ScannerActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							startActivity(intent);
							ScannerActivity.this.finish();
							
							getString(R.string.ble_connected);
						} else if (state == 4) {
							getString(R.string.ble_connectting);
						} else if (state == 1) {
							getString(R.string.ble_connectting);
						} else {
							getString(R.string.ble_connectting);

						}
					}
				});
			}
		});
	}

	private BleScanCallback mBleScanCallback = new BleScanCallback() {
		@Override
		public void onScanCallback(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			addDevice(device, rssi, scanRecord);
		}
	};

	private void startScanErrorDeal(int cmd) {
		deviceList.clear();
		ScannerActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("ScannerActivity", " startScanErrorDeal deviceAdapter setDataChange");
				deviceAdapter.setDataChange(deviceListscan);
				if (!mBluetoothAdapter.isEnabled()) {
					ScannerActivity.this.finish();
					Toast.makeText(ScannerActivity.this,
							R.string.scan_adapter_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	// 按返回键  系统会回调该函数
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, finishes and consumes the event; every
		// other key returns false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.activity_close,R.anim.activity_back);
			return true;
		}
		return false;
	}

	/**
	 * @param device
	 * @param rssi
	 * 添加设备
	 */
	private void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
		boolean deviceFound = false;
		// Devices are deduplicated by MAC address; for an already listed device, only the rssi is
		// updated.
		for (DeviceScanBean listDev : deviceList) {
			if (listDev.getMacAddress().equals(device.getAddress())) {
				deviceFound = true;
				listDev.setRssi(rssi); // 更新信号
				break;
			}
		}
		if (!deviceFound) {
			DeviceScanBean dsb = new DeviceScanBean(device, rssi, scanRecord);
			// Devices with an empty name are never listed.
			if (!StringUtil.isEmpty(dsb.getDeviceName())) {
				deviceList.add(dsb);
			}
		}
	}

	private void initUI() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The header holds the rotating loading image and is added as non-selectable.
		View hander_title = getLayoutInflater().inflate(R.layout.hander_title,null);
		ImageView img_loading = (ImageView) hander_title.findViewById(R.id.img_loading);

		animation = AnimationUtils.loadAnimation(this, R.anim.ainma_roate);
		img_loading.startAnimation(animation);
		
		View rl_title = findViewById(R.id.layout_title);
		
		TextView tv_title = (TextView) rl_title.findViewById(R.id.tvTitle);
		tv_title.setText(R.string.device_conneted);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		
		
		PullToRefreshListView lv_device = (PullToRefreshListView) findViewById(R.id.lv_device);
		mlistView = lv_device.getRefreshableView();
		mlistView.addHeaderView(hander_title, null, false);
		
		// The adapter starts with null data; a list arrives later through setDataChange.
		deviceAdapter = new DeviceAdapter(null, animation, this);
		mlistView.setAdapter(deviceAdapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header views shift adapter positions, so their count is subtracted to get the
				// device index.
				int itemPosition = position
						- mlistView.getHeaderViewsCount();
				setListViewPos(itemPosition);
			}
		});

		// With Bluetooth off, the activity finishes right after building the UI and shows a toast.
		if (!mBluetoothAdapter.isEnabled()) {
			this.finish();
			Toast.makeText(this, R.string.scan_adapter_fail, Toast.LENGTH_SHORT).show();
		}
		
		
	}

	private void setListViewPos(int position) {
		// smoothScrollToPosition exists from API 8 (FROYO); older versions jump with setSelection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mlistView.smoothScrollToPosition(position);
		} else {
			mlistView.setSelection(position);
		}
	}

	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			ScannerActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The snapshot replaces the adapter data wholesale, so devices no longer in
					// deviceList drop out of the shown list.
					deviceListscan.clear();
					deviceListscan.addAll(deviceList);

					Log.e("ScannerActivity", " ScanTimeoutTask deviceAdapter setDataChange");
					deviceAdapter.setDataChange(deviceListscan);
				}
			});

			// The stop, sleep and restart run on a separate thread, so the 1000 ms sleep does not
			// block the Timer thread; that timer is cancelled and replaced below.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (!destory) {
							// 停止扫描
							mBleService.stopScan(null);
							// 等待一段时间
							Thread.sleep(SCAN_SLEEP_TIME);
							// 重启扫描
							if (!destory) {
								int cmd = mBleService
										.startScan(mBleScanCallback);
								if (cmd == 0 || cmd == 4) {
									// 重启定时任务
									if (scanTimeoutTimer != null) {
										scanTimeoutTimer.cancel();
										scanTimeoutTimer = null;
									}
									scanTimeoutTimer = new Timer();
									// The next publish comes 8000 ms after the restart, so one
									// full cycle takes about 9 s including the pause.
									scanTimeoutTimer.schedule(
											new ScanTimeoutTask(),
											SCAN_TIMEOUT_COUNTS);
								} else {
									startScanErrorDeal(cmd);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			overridePendingTransition(R.anim.activity_close,R.anim.activity_back);
			break;

		default:
			break;
		}
	}

}
