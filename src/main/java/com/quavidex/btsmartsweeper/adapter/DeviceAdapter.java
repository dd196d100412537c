/*
 * List adapter that shows scanned Bluetooth devices by name and passes a tapped device's MAC
 * address to ScannerActivity.connectDevice. Rows reuse views through a ViewHolder stored in each
 * row's tag, and the last row swaps its divider for a second one. A tap on a row with a non-empty
 * name shows a spinning loading image and starts the connection. Only the first such tap counts,
 * because oldview is set then and never cleared in this class.
 */
package com.quavidex.btsmartsweeper.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.activity.ScannerActivity;
import com.quavidex.btsmartsweeper.entity.DeviceScanBean;
import com.quavidex.btsmartsweeper.utils.StringUtil;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {
	private ArrayList<DeviceScanBean> lists;
	private ProgressDialog dialog;
	private Animation animation;
	private ScannerActivity context;
	private int n = 0;
	private Handler handle = new Handler();
	private SharedPreferences share;
	private String name;
	/**
	 * Set by the first accepted tap; while it is non-null, every later tap in every row is
	 * ignored.
	 */
	private View oldview;

	/**
	 * A null list becomes an empty one so that getCount works. A non-null list is kept by
	 * reference, not copied.
	 */
	public DeviceAdapter(ArrayList<DeviceScanBean> objects, Animation animation,
			ScannerActivity context) {
		this.animation = animation;
		this.context = context;
		if (objects != null) {
			this.lists = objects;
		} else {
			this.lists = new ArrayList<DeviceScanBean>();
		}
	}

	public void setDataChange(ArrayList<DeviceScanBean> lists) {
		Log.e("setDataChange"," setDataChange  clone");
		// ArrayList.clone is shallow: later adds or removes on the caller's list no longer reach
		// the adapter, but the DeviceScanBean objects stay shared.
		this.lists = (ArrayList<DeviceScanBean>) lists.clone();
		Log.e("setDataChange"," setDataChange  notifyDataSetChanged");
		this.notifyDataSetChanged();
		Log.e("setDataChange"," setDataChange  finish");
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	public ArrayList<DeviceScanBean> getLists() {
		return lists;
	}

	public void setLists(ArrayList<DeviceScanBean> lists) {
		this.lists = lists;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item; callers read the data through getLists() instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the held list in place without notifyDataSetChanged. When that list came in through
	 * the constructor or setLists, the caller's list is emptied too.
	 */
	public void clear() {
		lists.clear();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lv_device, null);
			holder.tv_device = (TextView) convertView
					.findViewById(R.id.tv_device);
			holder.lay_line = convertView.findViewById(R.id.lay_line);
			holder.lay_line2 = convertView.findViewById(R.id.lay_line2);
			holder.RelativeLayout1 = convertView
					.findViewById(R.id.RelativeLayout1);
			holder.img_loading = (ImageView) convertView
					.findViewById(R.id.img_loading);
			holder.img_loading.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_device.setText(lists.get(position).getDeviceName());

		// The last row hides the normal divider and shows lay_line2, and other rows do the
		// reverse. Both are set every time because a recycled view may come from either kind of
		// position.
		if (position == lists.size() - 1) {
			holder.lay_line.setVisibility(View.GONE);
			holder.lay_line2.setVisibility(View.VISIBLE);
		} else {
			holder.lay_line.setVisibility(View.VISIBLE);
			holder.lay_line2.setVisibility(View.GONE);
		}

		final ViewHolder holder1 = holder;
		holder.RelativeLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// A row is ignored when StringUtil.isEmpty reports its device name empty.
				if (!StringUtil.isEmpty(lists.get(position).getDeviceName())) {
					if (oldview == null) {
						oldview = v;
						holder1.img_loading.setVisibility(View.VISIBLE);
						holder1.img_loading.startAnimation(animation);

						onbond(context, lists.get(position).getMacAddress(),
								position);
					}
				}
			}
		});

		return convertView;
	}

	public void onbond(ScannerActivity scannerActivity, String macAddress,
			int position) {
		scannerActivity.connectDevice(macAddress);
	}

	private static class ViewHolder {
		TextView tv_device;
		ImageView img_loading;
		View RelativeLayout1;
		View lay_line;
		View lay_line2;
	}

}
