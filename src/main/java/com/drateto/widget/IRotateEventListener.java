package com.drateto.widget;

import android.content.Context;

public interface IRotateEventListener {
}
