package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BestFiveOrderView extends android.view.View {

    public BestFiveOrderView(Context context) {
        super(context);
    }

    public BestFiveOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
