/*
 * Wraps another SpinnerAdapter and puts one extra, non-selectable entry at position 0 in front of
 * its items. At position 0 the spinner's selected view is inflated from selectedLayoutResId, and
 * the drop-down shows a header layout or a blank View there. Every position p above 0 is forwarded
 * to the wrapped adapter as p - 1, and emptiness, stable ids and data-set observers also come from
 * it. Each getView call records the text1 TextView of the view it returns in spinnerTextView, and
 * setSpinnerTextViewColor recolours whichever one was recorded last.
 */
package com.drateto.trade.order;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.drateto.trade.R;

/**
 * 不可選選項,作用介接原有adapter後,使得selection顯示成文字,但下拉選單顯示列表
 *
 */
public class GetPriceSpinnerAdapter implements SpinnerAdapter, ListAdapter {
    /**
     * Source of all real items; every position above 0 maps to its position minus one here.
     */
    protected SpinnerAdapter wrappedAdapter;
    protected Context context;

    protected LayoutInflater inflater;

    protected int selectedLayoutResId;
    /**
     * Layout for the drop-down entry at position 0; -1 means none, and a bare empty View is
     * returned instead.
     */
    protected int headerLayoutResId;
    /**
     * text1 of the most recently built view, read by setSpinnerTextViewColor; stays null until a
     * view containing that id is built.
     */
    protected TextView spinnerTextView;

    /**
     * Passes -1 as the header layout, so the drop-down shows a blank entry at position 0.
     */
    public GetPriceSpinnerAdapter(SpinnerAdapter wrappedAdapter,
                            int selectedLayoutResId, Context context) {
        this(wrappedAdapter, selectedLayoutResId, -1, context);
    }
    
    public GetPriceSpinnerAdapter(SpinnerAdapter wrappedAdapter,
              int selectedLayoutResId, int headerLayoutResId, Context context) {
        this.wrappedAdapter = wrappedAdapter;
        this.context = context;
        this.selectedLayoutResId = selectedLayoutResId;
        this.headerLayoutResId = headerLayoutResId;
        inflater = LayoutInflater.from(context);
    }

    protected View createDropDownHeaderView(ViewGroup parent) {
        return inflater.inflate(headerLayoutResId, parent, false);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

	protected View createSelectedItemView(ViewGroup parent) {
        View view = inflater.inflate(selectedLayoutResId, parent, false);
        if (view != null) {
            // Kept so the header text colour can be changed later through setSpinnerTextViewColor.
            spinnerTextView = (TextView) view.findViewById(R.id.text1);
		}
		return view;
    }

    @Override
    public int getCount() {
        int count = wrappedAdapter.getCount();
        // The leading entry is added only when real items exist: 3 wrapped items give 4, while 0
        // stays 0, so an empty source shows nothing.
        return ( count == 0 ) ? 0 : count + 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return (headerLayoutResId == -1) ? new View(context) : createDropDownHeaderView(parent);
        }

        // Null is passed instead of convertView, so the wrapped adapter always builds a fresh view
        // and is never handed the header view for reuse, since all positions share one view type.
        return wrappedAdapter.getDropDownView(position - 1, null, parent);
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : wrappedAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Position 0 yields -1; position 3 yields the wrapped id of item 2.
        return position >= 1 ? wrappedAdapter.getItemId(position - 1) : position - 1;
    }
    
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return createSelectedItemView(parent);
        }
		else {
			// For item rows the text view is taken from the recycled view first, then replaced by
			// the one in the view the wrapped adapter returns.
			if (convertView != null) {
				spinnerTextView = (TextView) convertView.findViewById(R.id.text1);
			}
		}
        View view = wrappedAdapter.getView(position - 1, convertView, parent);
        if (view != null) {
            spinnerTextView = (TextView) view.findViewById(R.id.text1);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the leading entry is disabled, which is why areAllItemsEnabled returns false.
        return (position != 0);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go straight to the wrapped adapter, so its change notifications reach the
        // spinner; the +1 offset is recomputed on each getCount.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

	/**
     * 設定spinnerTextView顏色
     */
    public void setSpinnerTextViewColor(boolean isEnabled) {
        // Does nothing until a view holding text1 has been built.
        if (spinnerTextView != null) {
            // 設定顏色
            int[][] states = null;
            int[] colors = null;

            // When true every state gets the same blue; when false only the pressed state keeps it
            // and the rest turn black.
            if (isEnabled) {
                // 所有狀態皆使用同一文字顏色
                states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{}
                };
                colors = new int[]{
                        0xFF00307F,
                        0xFF00307F,
                        0xFF00307F,
                        0xFF00307F,
                };
            } else {
                // 已選取後除了壓住時藍色其餘為黑色
                states = new int[][]{
                        new int[]{android.R.attr.state_pressed}, // pressed
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{} // default
                };
                colors = new int[]{
                        0xFF00307F,
                        0xFF000000,
                        0xFF000000,
                        0xFF000000,
                };
            }

            // ColorStateList picks the first spec that matches, so pressed, listed first, wins
            // over enabled, and the empty spec matches any remaining state.
            ColorStateList colorList = new ColorStateList(states, colors);
            spinnerTextView.setTextColor(colorList);
            // Forces a redraw so the new colours show at once.
            spinnerTextView.invalidate();
        }
    }
    
}
