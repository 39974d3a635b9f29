package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DiagramNC extends android.view.View {

    public DiagramNC(Context context) {
        super(context);
    }

    public DiagramNC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
