package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The bottom short-cut bar of the newer layouts: one equal cell per CellToolBarInfo, its icon
 * above its name; an empty info gives an empty cell.
 */
public class CellToolBarV2 extends LinearLayout {

    private ArrayList<CellToolBar.CellToolBarInfo> cellList = new ArrayList<CellToolBar.CellToolBarInfo>();

    public CellToolBarV2(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CellToolBarV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCellList(ArrayList<CellToolBar.CellToolBarInfo> cellList) {
        this.cellList = cellList == null ? new ArrayList<CellToolBar.CellToolBarInfo>() : cellList;
    }

    /** Rebuilds the cells from the list. */
    public void refreshLayout() {
        removeAllViews();
        for (CellToolBar.CellToolBarInfo info : cellList) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.WHITE);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            cell.setSingleLine();
            if (info.name != null) {
                cell.setText(info.name);
            }
            if (info.drawable != null) {
                cell.setCompoundDrawablesWithIntrinsicBounds(null, info.drawable, null, null);
            }
            cell.setTag(info.code);
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
