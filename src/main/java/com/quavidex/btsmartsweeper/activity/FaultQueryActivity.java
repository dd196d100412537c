/*
 * Shows a read-only table of fault codes with their descriptions, inside a list with a
 * non-selectable header. onCreate builds 34 description strings and 34 zero-padded code labels in
 * the same order and gives both to the adapter. The finish button and the back key both close the
 * screen with the same exit animation.
 */
package com.quavidex.btsmartsweeper.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.adapter.FaultQueryAdapter;

import java.util.ArrayList;

public class FaultQueryActivity extends BaseActivity implements View.OnClickListener {
	private String[] faultquery;
	String number;
	ArrayList<String> lists = new ArrayList<String >();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fault_query);
		// The order matters: entry k is the description for code k+1, so the labels built below
		// line up with these entries by position.
		faultquery = new String[] { getString(R.string.bottom_left_transparent_window),getString(R.string.bottom_left_middle_transparent_window), 
				getString(R.string.bottom_right_middle_transparent_window),getString(R.string.bottom_right_transparent_window),
				getString(R.string.front_left_bumper), getString(R.string.front_right_bumper), getString(R.string.hardware_failure), getString(R.string.hardware_failure),getString(R.string.hardware_failure), 
				getString(R.string.hardware_failure), getString(R.string.hardware_failure), getString(R.string.hardware_failure),
				getString(R.string.hardware_failure), getString(R.string.hardware_failure), getString(R.string.hardware_failure), 
				getString(R.string.sweep),getString(R.string.hardware_failure), getString(R.string.power_low), getString(R.string.hardware_failure),
				getString(R.string.hardware_failure), getString(R.string.hardware_failure), 
				getString(R.string.right_wheel_from_ground),getString(R.string.left_wheel_from_ground), getString(R.string.hardware_failure),
				getString(R.string.hardware_failure), getString(R.string.hardware_failure),
				getString(R.string.hardware_failure), getString(R.string.hardware_failure), getString(R.string.hardware_failure),
				getString(R.string.hardware_failure), getString(R.string.right_wheel), getString(R.string.left_wheel), getString(R.string.hardware_failure),
				getString(R.string.hardware_failure) };
		// Runs i from 1 to 34, making one label for each description above.
		for (int i = 1; i < 35; i++) {
			// Pads to three digits: i=5 gives "005". Numbers from 10 on need only one zero, so
			// i=12 gives "012".
			number = "00"+i;
			if (i>=10) {
				number = "0"+i;
			}
			lists.add(number);
		}
		
		initUI();
	}

	private void initUI() {
		View hander_fault = getLayoutInflater().inflate(R.layout.hander_fault,null);
		((TextView)findViewById(R.id.layout_title).findViewById(R.id.tvTitle)).setText(R.string.fault_information_query);
		TextView tv_finsh = (TextView)findViewById(R.id.tv_finsh);
		ListView lv_faultquery = (ListView)findViewById(R.id.lv_faultquery);
		// Passing false for isSelectable keeps the header from reacting to taps. The header takes
		// list position 0, one ahead of the adapter rows.
		lv_faultquery.addHeaderView(hander_fault,null,false);
		FaultQueryAdapter faultQueryAdapter = new FaultQueryAdapter(lists,faultquery,this);
		lv_faultquery.setAdapter(faultQueryAdapter);
		tv_finsh.setOnClickListener(this);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// Only the first key-down counts. Auto-repeats, and keys other than back, return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.activity_close, R.anim.activity_back);
			back = true;
		}
		return back;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_finsh:
				finish();
				overridePendingTransition(R.anim.activity_close, R.anim.activity_back);
				break;
		}
		
	}
}
