package com.drateto.widget;

import android.content.Context;

public class ProfitLoffResultItemAdapter {
}
