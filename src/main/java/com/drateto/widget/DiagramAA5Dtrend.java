package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DiagramAA5Dtrend extends DiagramBase {

    public DiagramAA5Dtrend(Context context) {
        super(context);
    }

    public DiagramAA5Dtrend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
