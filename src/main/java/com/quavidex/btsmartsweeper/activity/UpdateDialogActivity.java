/*
 * Dialog-style confirmation screen with no title bar, which touches outside the window cannot
 * close. Confirm echoes the caller's "update_intent" extra back as the result code, defaulting to
 * UPDATE_RESULT_CODE_ONE; cancel finishes without setting a result.
 */
package com.quavidex.btsmartsweeper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavidex.btsmartsweeper.R;
import com.quavidex.btsmartsweeper.utils.Constants;

public class UpdateDialogActivity extends Activity implements
		android.view.View.OnClickListener {

	private TextView tv_cancel, tv_confirm;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_update_dialog);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) findViewById(R.id.tv_done);
		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		intent = getIntent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_done:
			// Only the two known codes are returned. Any other extra value finishes with no result
			// code set, so the caller sees the same outcome as cancel.
			int which = intent.getIntExtra("update_intent",Constants.UPDATE_RESULT_CODE_ONE);
			switch (which) {	
			case Constants.UPDATE_RESULT_CODE_ONE:
				setResult(Constants.UPDATE_RESULT_CODE_ONE);
				break;
			case Constants.UPDATE_RESULT_CODE_TWO:
				setResult(Constants.UPDATE_RESULT_CODE_TWO);
				break;
			default:
				break;
			}
			finish();
			break;
		default:
			break;
		}

	}

}
