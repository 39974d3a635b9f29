package com.drateto.trade.speedorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drateto.securities.object.UserGroup;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down of the speed order's watched products (the online list saved for the first
 * user and the page's market). Picking one switches the page to it; "編輯" opens the list editor.
 */
public class SpeedOrderFinanceListWindow {

    public interface OnPopupWindowsListener {
        /** goStockInfo: the window closed to show a product's quote page. */
        void onDismiss(boolean goStockInfo);

        void onItemSelected(STKItem item, FinanceListHelper.FinanceListItem listItem);

        void onShow();

        void openFinanceListEdit();
    }

    private final Context context;
    private final SpeedOrderMarket market;
    private final OnPopupWindowsListener listener;
    private final PopupWindow popupWindow;
    private final ListView listView;
    private final List<FinanceListHelper.FinanceListItem> items = new ArrayList<FinanceListHelper.FinanceListItem>();
    private final ArrayAdapter<String> adapter;

    public SpeedOrderFinanceListWindow(Context context, SpeedOrderMarket market, OnPopupWindowsListener listener) {
        this.context = context;
        this.market = market;
        this.listener = listener;

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.DKGRAY);

        Button editButton = new Button(context);
        editButton.setText("編輯");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (SpeedOrderFinanceListWindow.this.listener != null) {
                    SpeedOrderFinanceListWindow.this.listener.openFinanceListEdit();
                }
            }
        });
        container.addView(editButton);

        listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FinanceListHelper.FinanceListItem listItem = items.get(position);
                STKItem stkItem = new STKItem();
                stkItem.code = listItem.code;
                stkItem.name = listItem.name;
                popupWindow.dismiss();
                if (SpeedOrderFinanceListWindow.this.listener != null) {
                    SpeedOrderFinanceListWindow.this.listener.onItemSelected(stkItem, listItem);
                }
            }
        });
        container.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (SpeedOrderFinanceListWindow.this.listener != null) {
                    SpeedOrderFinanceListWindow.this.listener.onDismiss(false);
                }
            }
        });
    }

    /** Reloads the saved list, then shows it under anchor. */
    public void showAsDropDown(View anchor) {
        items.clear();
        adapter.clear();
        String id = UserGroup.getInstance().getUser(0) != null ? UserGroup.getInstance().getUser(0).getID() : "";
        for (FinanceListHelper.FinanceListItem item
                : FinanceListHelper.loadFinanceListItem(context, id, market).onlineItemList) {
            items.add(item);
            adapter.add(item.name + " " + item.code);
        }
        adapter.notifyDataSetChanged();
        popupWindow.showAsDropDown(anchor);
        if (listener != null) {
            listener.onShow();
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
