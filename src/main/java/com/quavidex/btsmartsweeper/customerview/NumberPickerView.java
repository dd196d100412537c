/*
 * A NumberPicker whose choices come from the npv_TextArray XML attribute: when it is present,
 * value i shows the i-th text, so values run from 0 to one less than the number of texts. Its own
 * listener type reports this view rather than the plain NumberPicker, by wrapping the listener
 * given to setOnValueChangedListener.
 */
package com.quavidex.btsmartsweeper.customerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.quavidex.btsmartsweeper.R;

/**
 * 滚轮选择器：value i 显示 npv_TextArray 的第 i 项
 */
public class NumberPickerView extends NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPickerView picker, int oldVal, int newVal);
	}

	public NumberPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView);
		CharSequence[] texts = a.getTextArray(R.styleable.NumberPickerView_npv_TextArray);
		a.recycle();
		if (texts != null) {
			String[] displayed = new String[texts.length];
			for (int i = 0; i < texts.length; i++) {
				displayed[i] = texts[i].toString();
			}
			setMinValue(0);
			setMaxValue(displayed.length - 1);
			setDisplayedValues(displayed);
		}
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		// Qualified because the nested interface has the same simple name, OnValueChangeListener,
		// as the one NumberPicker expects.
		super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPickerView.this, oldVal, newVal);
			}
		});
	}
}
