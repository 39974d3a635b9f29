package com.drateto.finance.chart.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An on/off switch that asks its listener before a tap changes it: the listener decides and sets
 * the state itself (it returns true when it handled the change).
 */
public class SwitchButton extends android.widget.Switch {

	public interface OnCheckedChangingListener {
		boolean onCheckedChanging(SwitchButton buttonView, boolean isChecked);
	}

	private OnCheckedChangingListener changingListener;

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangingListener(OnCheckedChangingListener listener) {
		this.changingListener = listener;
	}

	@Override
	public boolean performClick() {
		if (changingListener != null) {
			// The listener sets the new state (or keeps the old one).
			changingListener.onCheckedChanging(this, !isChecked());
			playSoundEffect(android.view.SoundEffectConstants.CLICK);
			return true;
		}
		return super.performClick();
	}
}
