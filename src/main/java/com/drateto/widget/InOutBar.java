package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class InOutBar extends android.view.View {

    public InOutBar(Context context) {
        super(context);
    }

    public InOutBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
