package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CellToolBar extends android.widget.LinearLayout {

    public CellToolBar(Context context) {
        super(context);
    }

    public CellToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
