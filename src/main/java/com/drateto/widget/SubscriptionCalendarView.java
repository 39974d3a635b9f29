package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SubscriptionCalendarView extends android.view.View {

    public SubscriptionCalendarView(Context context) {
        super(context);
    }

    public SubscriptionCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
