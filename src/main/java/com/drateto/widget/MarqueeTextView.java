package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MarqueeTextView extends android.view.View {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
