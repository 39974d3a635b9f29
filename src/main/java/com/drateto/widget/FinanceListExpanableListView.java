package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FinanceListExpanableListView extends android.widget.ExpandableListView {

    public FinanceListExpanableListView(Context context) {
        super(context);
    }

    public FinanceListExpanableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
