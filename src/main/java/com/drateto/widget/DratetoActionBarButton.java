package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

/**
 * The text button of the action bar (back, edit, done): no frame of its own, centred text in the
 * action bar's button size.
 */
public class DratetoActionBarButton extends Button {

    public DratetoActionBarButton(Context context) {
        this(context, null);
    }

    public DratetoActionBarButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public DratetoActionBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        setSingleLine(true);
        if (attrs == null) {
            setBackgroundColor(Color.TRANSPARENT);
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.actionbar_button_name_text_size));
        }
    }
}
