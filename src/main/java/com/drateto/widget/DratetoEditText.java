package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field; layouts name it so the skin can find the editable fields.
 */
public class DratetoEditText extends EditText {

    public DratetoEditText(Context context) {
        super(context);
    }

    public DratetoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DratetoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
