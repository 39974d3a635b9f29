package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FuturesNumberView extends android.view.View {

    public FuturesNumberView(Context context) {
        super(context);
    }

    public FuturesNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
