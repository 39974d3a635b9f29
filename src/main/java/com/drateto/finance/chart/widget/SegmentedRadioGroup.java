package com.drateto.finance.chart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of radio buttons shown as one segmented control; setSelection checks the button at a
 * position.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Checks the index-th child when it is a radio button and not checked yet.
	 */
	public void setSelection(int index) {
		if (index < 0 || index >= getChildCount())
			return;
		View child = getChildAt(index);
		if (child instanceof RadioButton && !((RadioButton) child).isChecked()) {
			((RadioButton) child).setChecked(true);
		}
	}
}
