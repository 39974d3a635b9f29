package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class KBar extends android.view.View {

    public KBar(Context context) {
        super(context);
    }

    public KBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
