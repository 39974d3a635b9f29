package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class NetworkStatusView extends android.view.View {

    public NetworkStatusView(Context context) {
        super(context);
    }

    public NetworkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
