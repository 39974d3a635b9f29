package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SubscriptionCirclePieView extends android.view.View {

    public SubscriptionCirclePieView(Context context) {
        super(context);
    }

    public SubscriptionCirclePieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
