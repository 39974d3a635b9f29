package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FinanceDataLayout extends android.widget.LinearLayout {

    public FinanceDataLayout(Context context) {
        super(context);
    }

    public FinanceDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
