package com.drateto.widget;

import android.content.Context;

public class DiagramAA5DtrendObject extends com.drateto.widget.object.DiagramObject {
}
