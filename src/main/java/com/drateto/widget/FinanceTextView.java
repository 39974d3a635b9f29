package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FinanceTextView extends android.view.View {

    public FinanceTextView(Context context) {
        super(context);
    }

    public FinanceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
