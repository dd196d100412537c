/*
 * Shows a modal two-button dialog from a custom layout as soon as it is constructed, and reports
 * the user's choice through a callback. The constructor stores the callback before building the
 * view. Either button click dismisses the dialog and then passes DONE or CANCEL to the callback.
 */
package com.quavidex.btsmartsweeper.customerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavidex.btsmartsweeper.R;

/**
 * 提供一个dailog
 */
public class BleDialog {
	private Button cancle, done;
	private TextView dialog_title;
	private TextView dialog_content;
	private View dialog_view;
	private AlertDialog dialog;
	private String message;
	/**
	 * CANCEL and DONE are the only values this class passes to onDeleDialogSelect.
	 */
	public static final int CANCEL = 1;
	public static final int DONE = 0;
	private DeleDialogCallback mDeleDialogCallback;

	public BleDialog(Context context, String title, String message,
			DeleDialogCallback mDeleDialogCallback) {
        this.message=message;
        this.mDeleDialogCallback=mDeleDialogCallback;
        showdialog(context, title, message);
	}

	private void showdialog(Context context, String title,String message) {
		dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
		cancle = (Button) dialog_view.findViewById(R.id.dialog_cancle);
		done = (Button) dialog_view.findViewById(R.id.dialog_done);
		dialog_content = (TextView) dialog_view.findViewById(R.id.dialog_content);
		dialog_title = (TextView) dialog_view.findViewById(R.id.dialog_title);
		dialog_title.setText(title);
		dialog_content.setText(message);
		// showdialog runs once, from the constructor, so dialog is null here. setContentView comes
		// after show() so the custom layout replaces the content AlertDialog installs when it is
		// first shown.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			dialog.getWindow().setContentView(dialog_view);
		}
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mDeleDialogCallback.onDeleDialogSelect(DONE);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mDeleDialogCallback.onDeleDialogSelect(CANCEL);
			}
		});
	}

	public interface DeleDialogCallback {
		void onDeleDialogSelect(int type);
	}
}
