/*
 * A TabLayout with a fixed skin background whose tabs are rebuilt from a ViewPager's adapter, each
 * using an inflated layout with an image and a text view. setupWithViewPager fills the views list.
 * refreshTab, setImageSize and setTabTextSize then walk that list by index, so they do nothing
 * before a ViewPager is set up and reach only the tabs of the latest setup.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.skin.object.CommonSkin;

import java.util.ArrayList;

public class DratetoTabLayoutV2 extends TabLayout {
    private Drawable drawable;
    private ArrayList<View> views;

    public DratetoTabLayoutV2(Context context) {
        this(context, null);
    }

    public DratetoTabLayoutV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DratetoTabLayoutV2(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);

        drawable = null;
        setBackgroundColor(CommonSkin.Z07);
    }

    /**
     * The tab at selectedIndex gets selectedRes and every other tab unSelectedRes; with three tabs
     * and index 1, tabs 0 and 2 get unSelectedRes, and an index outside 0..2 marks none as
     * selected.
     */
    public void refreshTab(int selectedIndex, int unSelectedRes, int selectedRes) {
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                ImageView imageView = views.get(i).findViewById(R.id.image);
                if (i == selectedIndex) {
                    imageView.setImageResource(selectedRes);
                } else {
                    imageView.setImageResource(unSelectedRes);
                }
            }
        }
    }

    public void setImageSize(int width, int height) {
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                ImageView imageView = views.get(i).findViewById(R.id.image);
                // The cast requires the image's parent in the tab layout to be a LinearLayout;
                // width and height are raw layout values in pixels.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
                        .getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setTabTextSize(float size) {
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                TextView tv = views.get(i).findViewById(R.id.text);
                // Size is given in pixels, not scaled sp.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager, boolean autoRefresh) {
        // False is passed for autoRefresh whatever the caller gave; the tabs are rebuilt right
        // below.
        super.setupWithViewPager(viewPager, false);
        View view;
        int count = 0;
        TextView textView;
        ImageView imageView;

        // Tabs from the superclass and any earlier custom views are dropped first, so a list index
        // matches its tab position.
        removeAllTabs();
        if (views == null) {
            views = new ArrayList<View>();
        } else {
            views.clear();
        }

        if (viewPager != null) {
            // A null ViewPager leaves count at 0: no tabs and an empty list.
            count = viewPager.getAdapter().getCount();
        }

        for (int i = 0; i < count; i++) {
            Tab tab = newTab();
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_item_v2, null);
            textView = view.findViewById(R.id.text);
            textView.setText(viewPager.getAdapter().getPageTitle(i));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
                    .getDimensionPixelSize(R.dimen.actionbar_button_name_text_size));
            imageView = view.findViewById(R.id.image);
            // drawable is null from the constructor and not reassigned, so images stay blank until
            // refreshTab sets resources.
            imageView.setImageDrawable(drawable);
            views.add(view);

            tab.setCustomView(view);
            // Selects the tab whose index equals the pager's current item.
            addTab(tab, i == viewPager.getCurrentItem());
        }
    }
}
