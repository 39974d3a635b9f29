package com.drateto.trade.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

/**
 * The action window of an order row on the account pages: one button per action the page offers
 * (delete, change volume, change price, or a further page command), carried out by the listener.
 */
public class NewAccountPopupWindowManager {

    public interface NewAccountPopupWindowListener {
        void changePrice(android.content.Context context, View rootView, String[] selectedItem);

        void alterStock(View rootView, String[] selectedItem);

        void deleteStock(String[] value, View view);

        void doCheckPWDInput(View view, String command, boolean isShowInput);

        void setWebCommand(String[] webCommand);
    }

    private static NewAccountPopupWindowManager instance;

    private NewAccountPopupWindowListener listener;
    private Activity activity;
    private PopupWindow popupWindow;
    private LinearLayout contentView;
    private TextView titleView;
    private View parent;
    private STKItem stkItem;
    private String userShowName;

    public static synchronized NewAccountPopupWindowManager getInstance() {
        if (instance == null) {
            instance = new NewAccountPopupWindowManager();
        }
        return instance;
    }

    public void setNewAccountPopupWindowListener(NewAccountPopupWindowListener listener) {
        this.listener = listener;
    }

    /** actions: the names of the row's actions; selectedItem: the row's commands and account. */
    public void initView(Activity activity, final String[] actions, final String[] selectedItem) {
        this.activity = activity;
        stkItem = null;
        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.DKGRAY);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        contentView.addView(titleView);

        for (final String action : actions) {
            Button button = new Button(activity);
            button.setText(action);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAction(action, selectedItem);
                }
            });
            contentView.addView(button);
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    private void doAction(String action, String[] selectedItem) {
        popupWindow.dismiss();
        if (listener == null) {
            return;
        }
        if (action.contains("刪單")) {
            listener.deleteStock(selectedItem, contentView);
        } else if (action.contains("改量")) {
            listener.alterStock(contentView, selectedItem);
        } else if (action.contains("改價")) {
            listener.changePrice(activity, contentView, selectedItem);
        } else {
            listener.setWebCommand(new String[]{action});
        }
    }

    public void setUserShowName(String name) {
        userShowName = name;
        if (titleView != null) {
            titleView.setText(stkItem != null ? name + "  " + stkItem.name : name);
        }
    }

    public void setParent(View parent) {
        this.parent = parent;
    }

    /** The product of the row, shown in the title. */
    public void setStkItem(STKItem stkItem) {
        this.stkItem = stkItem;
        if (titleView != null && stkItem != null) {
            titleView.setText((userShowName != null ? userShowName : "") + "  " + stkItem.name);
        }
    }

    public void showNewAccountPopupWindow() {
        if (popupWindow != null && parent != null) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }
}
