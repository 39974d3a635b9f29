package com.drateto.widget;

import android.content.Context;

public interface IDiagramCalculate {
    void calculateTime();
    void calculateVertex();
}
