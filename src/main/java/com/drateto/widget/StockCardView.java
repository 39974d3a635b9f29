package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class StockCardView extends android.view.View {

    public StockCardView(Context context) {
        super(context);
    }

    public StockCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
