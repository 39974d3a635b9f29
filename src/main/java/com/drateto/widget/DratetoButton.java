package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button. A custom text colour and background (setCustomTextColor,
 * setCustomBackgroundResource) are kept while the button is enabled; a disabled button shows grey
 * text.
 */
public class DratetoButton extends Button {

    private Integer customTextColor;
    private int customBackgroundResource;

    public DratetoButton(Context context) {
        super(context);
        setAllCaps(false);
    }

    public DratetoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
    }

    public DratetoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAllCaps(false);
    }

    public void setCustomTextColor(int color) {
        customTextColor = color;
        if (isEnabled()) {
            setTextColor(color);
        }
    }

    public void setCustomBackgroundResource(int resId) {
        customBackgroundResource = resId;
        setBackgroundResource(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (customTextColor != null) {
            setTextColor(enabled ? customTextColor : Color.GRAY);
        }
        if (customBackgroundResource != 0) {
            setBackgroundResource(customBackgroundResource);
        }
    }
}
