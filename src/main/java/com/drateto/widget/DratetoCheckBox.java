package com.drateto.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The app's check box. setStyle picks its colours: 0 the light (settings) look, 1 for dark
 * backgrounds, 2 the order page's red look.
 */
public class DratetoCheckBox extends CheckBox {

    private static final int[][] STYLE_COLORS = {
            {Color.BLACK, 0xFF1E88E5},
            {Color.WHITE, 0xFFFFC107},
            {Color.BLACK, 0xFFE53935},
    };

    private int style;

    public DratetoCheckBox(Context context) {
        super(context);
    }

    public DratetoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DratetoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStyle(int style) {
        if (style < 0 || style >= STYLE_COLORS.length) {
            style = 0;
        }
        this.style = style;
        setTextColor(STYLE_COLORS[style][0]);
        setButtonTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{STYLE_COLORS[style][1], Color.GRAY}));
    }

    public int getStyle() {
        return style;
    }
}
