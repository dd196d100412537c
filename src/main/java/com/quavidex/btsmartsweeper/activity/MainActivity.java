/*
 * Main screen of the sweeper app. It keeps a FragmentTabHost, a ViewPager and a RadioGroup of four
 * tabs in step, and runs a self-update flow through BDAutoUpdateSDK. onCreate reads the saved
 * device MAC, which picks the starting tab and the tab bar colour, and a "deviceConnect" broadcast
 * refreshes that colour later. When the network is up and the application flag allows it, an
 * update check opens UpdateDialogActivity. Its result either installs at once or starts a
 * download. The download callbacks update one shared custom notification, then install from the
 * path stored when the download completes.
 */
package com.quavidex.btsmartsweeper.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.quavidex.btsmartsweeper.BtSmartSweeperApplication;
import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.fragment.DeviceConnectedFragment;
import com.quavidex.btsmartsweeper.fragment.OperatingModeFragment;
import com.quavidex.btsmartsweeper.fragment.ReservationSettingFragment;
import com.quavidex.btsmartsweeper.fragment.TimeSettingFragment;
import com.quavidex.btsmartsweeper.utils.Constants;
import com.quavidex.btsmartsweeper.utils.DensityUtil;
import com.quavidex.btsmartsweeper.utils.SharePreferecnceUtil;
import com.quavidex.btsmartsweeper.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MainActivity extends BaseActivity 
{
	/**
	 * Tab tags used by the tab specs and the radio listener; the addTab order in setTab makes them
	 * tab indices 0 to 3, matching the pager pages.
	 */
	public static final String SHOW_OF_FIRST_TAG = "first";
	public static final String SHOW_OF_SECOND_TAG = "second";
	public static final String SHOW_OF_THIRD_TAG = "third";
	public static final String SHOW_OF_FOURTH_TAG = "fourth";

	private FragmentTabHost ft;
	private RadioGroup rg;
	private RadioButton rb_operatingmode, rb_reservationsetting, rb_timesetting, rb_devicecontected;
	private View view_line;
	private ViewPager vp;
	/**
	 * Pager pages in the same order as the tabs; MenuAdapter serves these instances, and
	 * ViewPagerListener maps page index to radio button on that order.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();

	/**
	 * An empty value means no saved device, which selects the device tab, the tab_4_bg bar colour
	 * and a hidden divider line.
	 */
	private String macAddr;

	/**
	 * Serves both as the install broadcast action and as the extra key that carries installToken.
	 */
	private String UPDATE_INSTALL = "install";
	/**
	 * One id is used to post, refresh and cancel the update notification, so every call acts on
	 * the same entry.
	 */
	private final int UPDATE_NOTIFY_ID = 2;
	private NotificationManager mNotifyMgr;
	private RemoteViews remoteViews;
	private Notification notify;
	private String UPDATE_NOTIFY_CLASS = "com.quavidex.btsmartsweeper.activity.MainActivity";
	private String apkPath;
	private AppUpdateInfo appUpdateInfo;
	private AppUpdateInfoForInstall appUpdateInfoForInstall;
	/**
	 * Regenerated by each loadConfirm; NotifyReciver installs only for a broadcast whose extra
	 * equals the current value.
	 */
	private String installToken;
	private NotifyReciver mReciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Read before initUI because setTab chooses the starting tab and divider from it.
		macAddr = SharePreferecnceUtil.getMacAddress(this);
		setContentView(R.layout.activity_tabhost);
		// initUI must run before setListener, which attaches listeners to the views and tab host
		// it sets up.
		initUI();
		setListener();
		registerBroadcastReceiver();
		if(isNetworkConnected() && BtSmartSweeperApplication.UPDATE_IS_UPDATE){
			BDAutoUpdateSDK.cpUpdateCheck(this,  new MyCPCheckUpdateCallback());
			// The flag is cleared so activities created later in the same process skip the check
			// while it stays false.
			BtSmartSweeperApplication.UPDATE_IS_UPDATE = false;
		}
	}

	public boolean isNetworkConnected() {
		// No active network gives null, and that returns false, so the update check is skipped.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.UPDATE_REQUEST_CODE){
			// The check callback filled appUpdateInfoForInstall when it passed
			// UPDATE_RESULT_CODE_ONE and appUpdateInfo for UPDATE_RESULT_CODE_TWO; each branch
			// reads the matching field.
			if (resultCode == Constants.UPDATE_RESULT_CODE_ONE) {
				BDAutoUpdateSDK.cpUpdateInstall(this,  appUpdateInfoForInstall.getInstallPath());
			} else if (resultCode == Constants.UPDATE_RESULT_CODE_TWO){
				BDAutoUpdateSDK.cpUpdateDownload(this,  appUpdateInfo, new MyCPUpdateDownloadCallback());
				// The receiver of an earlier request is replaced, and onDestroy unregisters the
				// current one.
				if (mReciver != null) {
					unregisterReceiver(mReciver);
				}
				mReciver = new NotifyReciver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(UPDATE_INSTALL);
				filter.addAction("updateUI");
				registerReceiver(mReciver, filter);
				// sendNotify reads appUpdateInfo for the size label, which is set on this path.
				sendNotify();
				Toast.makeText(this, getString(R.string.update_loading), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * remoteViews and notify are kept in fields so onPercent and loadConfirm can change the same
	 * views and repost under UPDATE_NOTIFY_ID.
	 */
	public void sendNotify() {
		mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName(getPackageName(), UPDATE_NOTIFY_CLASS);
		intent.setComponent(cn);
		// Tapping the notification launches MainActivity in a new task as a launcher start.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		//构造RemoteViews对象。
		remoteViews = new RemoteViews(getPackageName(), R.layout.lay_update_notify);
		// 显示文件总大小
		DecimalFormat df = new DecimalFormat("#.00"); // 格式化小数
		// Bytes are shown as megabytes with two decimals, e.g. 5,242,880 / 1,048,576 = 5.0 gives
		// "5.00mb". The "#.00" pattern drops a leading zero, so 0.5 shows as ".50mb".
		remoteViews.setTextViewText(R.id.textView2, df.format(appUpdateInfo.getAppSize() / (1024.0 * 1024)) + "mb");
		//构造通知对象
		notify = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo) 
				.setTicker(getResources().getString(R.string.update_loading)) 
				.setWhen(System.currentTimeMillis()) 
				.setContent(remoteViews) 
				.setContentIntent(pendingIntent)
				.getNotification(); 
		// The user can't swipe it away; only onFail or NotifyReciver cancels it.
		notify.flags |= Notification.FLAG_NO_CLEAR;
		mNotifyMgr.notify(UPDATE_NOTIFY_ID, notify);
	}

	/**
	 * Runs when the download stops. It turns the notification into a tap-to-install entry, reposts
	 * it, then starts the install right away. A later tap installs again through NotifyReciver.
	 */
	private void loadConfirm() {
		installToken = UUID.randomUUID().toString();
		Intent buttonIntent = new Intent(UPDATE_INSTALL);
		// Limiting the broadcast to this package keeps other apps' receivers from getting the
		// token.
		buttonIntent.setPackage(getPackageName());
		buttonIntent.putExtra(UPDATE_INSTALL, installToken);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extra,
		// so the notification always carries the newest token.
		PendingIntent pendButtonIntent = PendingIntent.getBroadcast(this, 0,
				buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.lay_notify, pendButtonIntent);
		remoteViews.setViewVisibility(R.id.lay_progressbar, View.INVISIBLE);
		remoteViews.setViewVisibility(R.id.tv_ok, View.VISIBLE);
		mNotifyMgr.notify(UPDATE_NOTIFY_ID, notify);
		installApk();
	}

	/**
	 * Registered for "install" and "updateUI"; only an "install" broadcast whose token matches
	 * acts, and any other is ignored.
	 */
	class NotifyReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UPDATE_INSTALL.equals(intent.getAction()) && installToken != null
					&& installToken.equals(intent.getStringExtra(UPDATE_INSTALL))) {
				mNotifyMgr.cancel(UPDATE_NOTIFY_ID);
				installApk();
			}
		}
	}

	/**
	 * Installs from apkPath, the value onDownloadComplete stored.
	 */
	private void installApk() {
		BDAutoUpdateSDK.cpUpdateInstall(this,  apkPath);
	}

	private class MyCPUpdateDownloadCallback implements CPUpdateDownloadCallback
	{
		@Override
		public void onDownloadComplete(String apkPath) {
			MainActivity.this.apkPath = apkPath;
		}

		@Override
		public void onFail(Throwable error, String content) {
			Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.update_load_fail), Toast.LENGTH_SHORT).show();
			mNotifyMgr.cancel(UPDATE_NOTIFY_ID);
		}

		@Override
		public void onPercent(int percent, long rcvLen, long fileSize) {
			remoteViews.setProgressBar(R.id.pb_update, 100, percent, false);
			mNotifyMgr.notify(UPDATE_NOTIFY_ID, notify);
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onStop() {
			// The confirm step and install start here, using the apkPath from onDownloadComplete.
			loadConfirm();
		}

	}

	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback 
	{
		@Override
		public void onCheckUpdateCallback(AppUpdateInfo appInfo,
				AppUpdateInfoForInstall installInfo) {
			// An update dialog appears only when the server version name differs from the
			// installed one; any difference counts, not just a newer version. With install info
			// alone there is no version to compare, and the dialog offers the install.
			if (appInfo != null ? !appInfo.getAppVersionName().equals(getVersion()) : installInfo != null){
				Intent intent = new Intent(MainActivity.this,
						UpdateDialogActivity.class);
				// UPDATE_RESULT_CODE_ONE is chosen whenever install info exists, and
				// UPDATE_RESULT_CODE_TWO only when appInfo arrives alone. The field for that path
				// is stored before the dialog opens.
				if (appInfo != null && installInfo != null) {
					intent.putExtra("update_intent", Constants.UPDATE_RESULT_CODE_ONE);
					appUpdateInfoForInstall = installInfo;
				} else if (appInfo != null && installInfo == null) {
					intent.putExtra("update_intent", Constants.UPDATE_RESULT_CODE_TWO);
					appUpdateInfo = appInfo;
				} else if (appInfo == null && installInfo != null) {
					intent.putExtra("update_intent", Constants.UPDATE_RESULT_CODE_ONE);
					appUpdateInfoForInstall = installInfo;
				}
				// The choice comes back in onActivityResult under UPDATE_REQUEST_CODE.
				startActivityForResult(intent, Constants.UPDATE_REQUEST_CODE);
			}
		}

	}

	public String getVersion() {
		// Returns "" if the lookup throws, so any non-empty server version name counts as
		// different and the dialog appears.
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared again so a recreated activity in this process does not repeat the update check.
		BtSmartSweeperApplication.UPDATE_IS_UPDATE = false;
		// receiver is always registered in onCreate, so it is released without a check; mReciver
		// exists only after a download began.
		unregisterReceiver(receiver);
		if (mReciver != null) {
			unregisterReceiver(mReciver);
		}
	}

	protected void registerBroadcastReceiver() 
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("deviceConnect");
		registerReceiver(receiver, filter);
	}

	/**
	 * On "deviceConnect" it re-reads the MAC from preferences, not from the intent, and recolours
	 * the bar without changing the selected tab.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals("deviceConnect")) 
			{
				macAddr = SharePreferecnceUtil.getMacAddress(MainActivity.this);
				if (!StringUtil.isEmpty(macAddr)) 
				{
					rg.setBackgroundColor(getResources().getColor(R.color.tab_bg));
					view_line.setVisibility(View.VISIBLE);
				} 
				else 
				{
					rg.setBackgroundColor(getResources().getColor(R.color.tab_4_bg));
					view_line.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Sync chain: a radio change selects the tab, a tab change moves the pager, and a page swipe
	 * checks the radio button and sets the tab.
	 */
	private void setListener() {
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_operatingmode:
					ft.setCurrentTabByTag(SHOW_OF_FIRST_TAG);
					rg.setBackgroundColor(getResources().getColor(R.color.tab_bg));
					view_line.setVisibility(View.VISIBLE);
					break;
				case R.id.rb_reservationsetting:
					ft.setCurrentTabByTag(SHOW_OF_SECOND_TAG);
					rg.setBackgroundColor(getResources().getColor(R.color.tab_bg));
					view_line.setVisibility(View.VISIBLE);
					break;
				case R.id.rb_timesetting:
					ft.setCurrentTabByTag(SHOW_OF_THIRD_TAG);
					rg.setBackgroundColor(getResources().getColor(R.color.tab_bg));
					view_line.setVisibility(View.VISIBLE);
					break;
				case R.id.rb_devicecontected:
					// Both branches open the fourth tab; only the bar colour and divider depend on
					// whether a device is saved.
					if (!StringUtil.isEmpty(macAddr)) {
						ft.setCurrentTabByTag(SHOW_OF_FOURTH_TAG);
						rg.setBackgroundColor(getResources().getColor(R.color.tab_bg));
						view_line.setVisibility(View.VISIBLE);
					} else{
						ft.setCurrentTabByTag(SHOW_OF_FOURTH_TAG);
						rg.setBackgroundColor(getResources().getColor(R.color.tab_4_bg));
						view_line.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		});

		ft.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int position = ft.getCurrentTab();
				// false jumps straight to the page without scroll animation.
				vp.setCurrentItem(position, false);
			}
		});

		vp.setOnPageChangeListener(new ViewPagerListener());
	}

	private void initUI() {
		ft = (FragmentTabHost) findViewById(android.R.id.tabhost);
		rg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		rb_operatingmode = (RadioButton) findViewById(R.id.rb_operatingmode);
		rb_reservationsetting = (RadioButton) findViewById(R.id.rb_reservationsetting);
		rb_timesetting = (RadioButton) findViewById(R.id.rb_timesetting);
		rb_devicecontected = (RadioButton) findViewById(R.id.rb_devicecontected);

		view_line = findViewById(R.id.view_line);
		rb_operatingmode.setText(R.string.operating_mode);
		rb_reservationsetting.setText(R.string.reservation_setting);
		rb_timesetting.setText(R.string.time_setting);
		rb_devicecontected.setText(R.string.device_contected);
		setTab();
	}

	/**
	 * Scales each button's top drawable (index 1) to a 25 dp square. It then gives the tab host
	 * and the pager their own fragments in the same four-tab order.
	 */
	private void setTab() {
		int size = DensityUtil.DipToPixels(MainActivity.this, 25);
		Drawable drawOperatingMode = rb_operatingmode.getCompoundDrawables()[1];
		drawOperatingMode.setBounds(0, 0, size, size);
		rb_operatingmode.setCompoundDrawables(null, drawOperatingMode, null, null);

		Drawable drawReservationSetting = rb_reservationsetting.getCompoundDrawables()[1];
		drawReservationSetting.setBounds(0, 0, size, size);
		rb_reservationsetting.setCompoundDrawables(null, drawReservationSetting, null, null);

		Drawable drawTimeSetting = rb_timesetting.getCompoundDrawables()[1];
		drawTimeSetting.setBounds(0, 0, size, size);
		rb_timesetting.setCompoundDrawables(null, drawTimeSetting, null, null);

		Drawable drawDeviceConnected = rb_devicecontected.getCompoundDrawables()[1];
		drawDeviceConnected.setBounds(0, 0, size, size);
		rb_devicecontected.setCompoundDrawables(null, drawDeviceConnected, null, null);

		vp = (ViewPager) findViewById(R.id.pager);
		// The tab host uses the pager's id as its content container, so tab selections and pager
		// pages share that view.
		ft.setup(this, getSupportFragmentManager(), R.id.pager);

		TabHost.TabSpec tabSpec0 = ft.newTabSpec(SHOW_OF_FIRST_TAG).setIndicator("0");
		TabHost.TabSpec tabSpec1 = ft.newTabSpec(SHOW_OF_SECOND_TAG).setIndicator("1");
		TabHost.TabSpec tabSpec2 = ft.newTabSpec(SHOW_OF_THIRD_TAG).setIndicator("2");
		TabHost.TabSpec tabSpec3 = ft.newTabSpec(SHOW_OF_FOURTH_TAG).setIndicator("3");

		ft.addTab(tabSpec0, OperatingModeFragment.class, null);
		ft.addTab(tabSpec1, ReservationSettingFragment.class, null);
		ft.addTab(tabSpec2, TimeSettingFragment.class, null);
		ft.addTab(tabSpec3, DeviceConnectedFragment.class, null);

		// Separate instances for the pager; the tab host builds its own from the classes passed to
		// addTab.
		OperatingModeFragment omf = new OperatingModeFragment();
		ReservationSettingFragment rsf = new ReservationSettingFragment();
		TimeSettingFragment tsf = new TimeSettingFragment();
		DeviceConnectedFragment dcf = new DeviceConnectedFragment();

		list.add(omf);
		list.add(rsf);
		list.add(tsf);
		list.add(dcf);
		vp.setAdapter(new MenuAdapter(getSupportFragmentManager()));
		// setListener has not run yet, so setChecked here fires no listener, and the tab, pager
		// page and divider are set directly. With no MAC, it opens page 3, the device tab.
		if (!StringUtil.isEmpty(macAddr)) {
			ft.setCurrentTabByTag(SHOW_OF_FIRST_TAG);
			rg.setBackgroundColor(getResources().getColor(R.color.tab_bg));
			rb_operatingmode.setChecked(true);
			view_line.setVisibility(View.VISIBLE);
			vp.setCurrentItem(0);
		} else {
			ft.setCurrentTabByTag(SHOW_OF_FOURTH_TAG);
			rb_devicecontected.setChecked(true);
			view_line.setVisibility(View.GONE);
			vp.setCurrentItem(3);
		}
	}

	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Page index 0 to 3 maps to buttons in tab order; any other index checks none but
			// still sets the tab.
			if (index == 0) {
				rb_operatingmode.setChecked(true);
			} else if (index == 1) {
				rb_reservationsetting.setChecked(true);
			} else if (index == 2) {
				rb_timesetting.setChecked(true);
			} else if (index == 3) {
				rb_devicecontected.setChecked(true);
			}
			ft.setCurrentTab(index);
		}
	}

	class MenuAdapter extends FragmentPagerAdapter {

		public MenuAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the pre-built instances from list, so getCount and page order follow its
			// four entries.
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	/**
	 * Back press needs a second press within waitTime ms to finish. Example: a press at 10,000
	 * shows the toast and stores 10,000. A press at 11,500 (1,500 < 2,000) finishes, while a press
	 * at 12,500 would toast again.
	 */
	long waitTime = 2000;   
	long touchTime = 0;  
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == keyCode)) {  
			long currentTime = System.currentTimeMillis();  
			if((currentTime - touchTime) >= waitTime) {  
				Toast.makeText(this, R.string.exit, (int) waitTime).show();  
				touchTime = currentTime;  
			}else {  
				finish();  
			}  
			// Back is consumed in both cases, so the default back handling never runs for it.
			return true;  
		}  
		return super.onKeyDown(keyCode, event);  
	}  
}
