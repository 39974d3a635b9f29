package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class OptionTFrameRowView extends android.view.View {

    public OptionTFrameRowView(Context context) {
        super(context);
    }

    public OptionTFrameRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
