package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FinanceView extends android.view.View {

    public FinanceView(Context context) {
        super(context);
    }

    public FinanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
