package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout whose tabs are plain texts restyled by refreshTab: the selected tab in the selected
 * colour, one tab that can be highlighted (sethighlight_tab) in its own colour, and a badge image
 * (setPositionAndDrawable) beside one tab's text while the new-function mark is shown.
 */
public class DratetoTabLayout extends TabLayout {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int NORMAL_COLOR = 0xFF999999;
    private static final int HIGHLIGHT_COLOR = 0xFFFFB300;

    private float tabTextSize;
    private int highlightTab = -1;
    private int badgePosition = -1;
    private Drawable badge;
    private int badgeSize;

    public DratetoTabLayout(Context context) {
        super(context);
    }

    public DratetoTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DratetoTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Text size of the tabs in pixels. */
    public void setTabTextSize(float size) {
        tabTextSize = size;
    }

    /** The tab drawn in the highlight colour; -1 for none. */
    public void sethighlight_tab(int position) {
        highlightTab = position;
    }

    /** The badge drawn size x size beside the text of the tab at position. */
    public void setPositionAndDrawable(int position, Drawable drawable, int size) {
        badgePosition = position;
        badge = drawable;
        badgeSize = size;
    }

    public void refreshTab(int selectedPosition) {
        refreshTab(selectedPosition, false);
    }

    public void refreshTab(int selectedPosition, boolean showBadge) {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                continue;
            }
            TextView textView;
            if (tab.getCustomView() instanceof TextView) {
                textView = (TextView) tab.getCustomView();
            } else {
                textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                tab.setCustomView(textView);
            }
            // the titles' full-width spaces (the pages' own padding) left out: the tab pads its text itself
            textView.setText(tab.getText().toString().replace('\u3000', ' ').trim());
            if (tabTextSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            }
            int color = i == selectedPosition ? SELECTED_COLOR : NORMAL_COLOR;
            if (i == highlightTab) {
                color = HIGHLIGHT_COLOR;
            }
            textView.setTextColor(color);
            if (showBadge && i == badgePosition && badge != null) {
                badge.setBounds(0, 0, badgeSize, badgeSize);
                textView.setCompoundDrawables(null, null, badge, null);
            } else {
                textView.setCompoundDrawables(null, null, null, null);
            }
            if (i == selectedPosition && !tab.isSelected()) {
                tab.select();
            }
        }
    }
}
