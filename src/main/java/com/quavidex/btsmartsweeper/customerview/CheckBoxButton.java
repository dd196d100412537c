/*
 * A CheckBox that only passes its context and XML attributes on, so layouts can inflate it.
 */
package com.quavidex.btsmartsweeper.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮
 */
public class CheckBoxButton extends CheckBox {

	public CheckBoxButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
