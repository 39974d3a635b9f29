package com.drateto.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bottom short-cut bar. Its cells are described by CellToolBarInfo.
 */
public class CellToolBar extends LinearLayout {

    /** One cell: the function code it opens, its name and icon; canMove false pins it in place. */
    public static class CellToolBarInfo {
        public String code;
        public String name;
        public Drawable drawable;
        public boolean canMove = true;
    }

    public CellToolBar(Context context) {
        super(context);
    }

    public CellToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
