package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FinanceTickView extends android.view.View {

    public FinanceTickView(Context context) {
        super(context);
    }

    public FinanceTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
