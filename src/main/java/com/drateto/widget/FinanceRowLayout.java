package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FinanceRowLayout extends android.widget.LinearLayout {

    public FinanceRowLayout(Context context) {
        super(context);
    }

    public FinanceRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
