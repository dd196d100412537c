/*
 * Turns a one-byte fault code from the device into a localized description and shows it in a
 * dialog with a single OK button. The constructor builds a table of 34 description strings and a
 * parallel list of zero-padded code labels, "001" to "034". showdialog pads the given code the
 * same way and uses the position of the matching label as the index into the table. When no label
 * matches, it falls back to an unknown-error text.
 */
package com.quavidex.btsmartsweeper.customerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavidex.btsmartsweeper.R;

import java.util.ArrayList;

/**
 * 提供一个Fault information dailog
 */
public class FaultInformationDialog {
	private Button btn_ok;
	private TextView dialog_title;
	private TextView dialog_content;
	private View dialog_view;
	private Dialog dialog;
	private Context context;
	private String message;
	private byte errCode;
	private  String code;
	private  String [] faultquery;
	private ArrayList<String> lists=new ArrayList<String>();
	private String str;

	public FaultInformationDialog(Context context, byte errCode) {
		this.context=context;
        this.errCode=errCode;
		// Entry i describes fault code i+1, so the table must stay 34 long and in the same order
		// as the labels built below. For example, code 18 gives label "018" at index 17, which
		// holds power_low.
		faultquery= new String[]{
				this.context.getString(R.string.bottom_left_transparent_window),
				this.context.getString(R.string.bottom_left_middle_transparent_window),
				this.context.getString(R.string.bottom_right_middle_transparent_window),
				this.context.getString(R.string.bottom_right_transparent_window),
				this.context.getString(R.string.front_left_bumper),
				this.context.getString(R.string.front_right_bumper),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.sweep),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.power_low),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.right_wheel_from_ground),
				this.context.getString(R.string.left_wheel_from_ground),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.right_wheel),
				this.context.getString(R.string.left_wheel),
				this.context.getString(R.string.hardware_failure),
				this.context.getString(R.string.hardware_failure),
		};
		// i runs from 1 to 34, giving one label per table entry: 5 becomes "005" and 12 becomes
		// "012". The padding only fits one- and two-digit codes.
		for(int i=1;i<35;i++){
			str="00"+i;
			if(i>=10){
				str="0"+i;
			}
		   lists.add(str);
		}
		showdialog(context,errCode);
	}

	private void showdialog(Context context, byte errCode) {
		dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_faultinformation, null);
		btn_ok = (Button) dialog_view.findViewById(R.id.dialog_ok);
		dialog_content = (TextView) dialog_view.findViewById(R.id.dialog_content);
		dialog_title = (TextView) dialog_view.findViewById(R.id.dialog_title);
         // errCode is a signed byte, so values above 127 arrive negative and take the "00" branch.
         // For example, -1 becomes "00-1", and 100 becomes "0100"; neither matches a label. Code 0
         // becomes "000", which also has no entry.
         if(errCode<10){
        	 code="00"+errCode;
         }else{
        	 code="0"+errCode;
         }
		// The else branch rewrites message with the fallback on every non-matching label. So
		// message ends as the found description after break, or as unknown_error if the loop
		// finishes without a match.
		for(int i=0;i<lists.size();i++){
			if(lists.get(i).equals(code)){
				message=faultquery[i];
				break;
			}else{
				message=context.getString(R.string.unknown_error);
			}
		}
		// The title shows the padded code after the fault-information label, even when the code is
		// unknown.
		dialog_title.setText(context.getString(R.string.fault_information)+code);
		dialog_content.setText(message);
		if (dialog == null) {
			dialog = new Dialog(context,R.style.dialog);
			dialog.show();
			dialog.getWindow().setContentView(dialog_view);
			dialog.getWindow().setGravity(Gravity.CENTER);
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				dialog.dismiss();
			}
		});
	} 
}
