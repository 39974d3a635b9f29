package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GraphView extends android.view.View {

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
