package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CrossExchangeTextView extends android.view.View {

    public CrossExchangeTextView(Context context) {
        super(context);
    }

    public CrossExchangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
