package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CellToolBarV2 extends android.widget.LinearLayout {

    public CellToolBarV2(Context context) {
        super(context);
    }

    public CellToolBarV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
