package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.trade.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A drop-down list of choices (accounts, page menu) shown under a view.
 */
public class PopMenu {

    private final Context context;
    private final PopupWindow popupWindow;
    private final LinearLayout containerView;
    private final ListView listView;
    private final List<String> items = new ArrayList<String>();
    private ArrayAdapter<String> itemAdapter;

    /** A menu of plain text rows, filled through addItems. */
    public PopMenu(Context context, int itemCount) {
        this.context = context;
        containerView = createContainer(context);
        listView = (ListView) containerView.getChildAt(1);
        itemAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(itemAdapter);
        popupWindow = createWindow();
    }

    /**
     * A menu whose rows come from adapter. selectedPosition marks the chosen row (out of range:
     * none); minWidth is the least width in pixels (0: as wide as the rows).
     */
    public PopMenu(Context context, BaseAdapter adapter, int selectedPosition, int minWidth) {
        this.context = context;
        containerView = createContainer(context);
        listView = (ListView) containerView.getChildAt(1);
        listView.setAdapter(adapter);
        if (selectedPosition >= 0 && selectedPosition < adapter.getCount()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(selectedPosition, true);
        }
        if (minWidth > 0) {
            containerView.setMinimumWidth(minWidth);
        }
        popupWindow = createWindow();
    }

    private static LinearLayout createContainer(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.DKGRAY);
        TextView title = new TextView(context);
        title.setId(R.id.title);
        title.setTextColor(Color.WHITE);
        container.addView(title);
        ListView list = new ListView(context);
        container.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    private PopupWindow createWindow() {
        PopupWindow window = new PopupWindow(containerView, measureWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        return window;
    }

    /** As wide as the widest row, at least the container's minimum. */
    private int measureWidth() {
        ListAdapter adapter = listView.getAdapter();
        int width = containerView.getMinimumWidth();
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(spec, spec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        return width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void addItems(String[] names) {
        items.addAll(Arrays.asList(names));
        itemAdapter.notifyDataSetChanged();
        popupWindow.setWidth(measureWidth());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public View getContainerView() {
        return containerView;
    }

    public void setAnimationStyle(int style) {
        popupWindow.setAnimationStyle(style);
    }

    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    /** Shown by the anchor with gravity, offset by x and y pixels. */
    public void showAsDropDown(View anchor, int gravity, int x, int y) {
        popupWindow.showAtLocation(anchor, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
