package com.drateto.widget.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.widget.BottomOptionExpiryDateDialog;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoExpandableListViewDialog;
import com.drateto.widget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's ready-made dialogs: a message with one, two or three buttons, a list menu, a view with
 * two buttons and the group list. Each method builds a DratetoDialog, shows it and returns it, so
 * callers can keep it to dismiss it later. An icon id of -999 (or any id below 1) means no icon.
 */
public class DialogUtility {

    private static final int NO_ICON = -999;

    private static DratetoDialog.Builder builder(Context context, int icon, String title, String message) {
        DratetoDialog.Builder builder = new DratetoDialog.Builder(context);
        if (icon != NO_ICON && icon > 0) {
            builder.setIcon(icon);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        return builder;
    }

    private static DratetoDialog show(DratetoDialog.Builder builder) {
        DratetoDialog dialog = builder.create();
        Context context = builder.getContext();
        // A finished activity has no window to show the dialog in.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** A builder the caller fills in (view, title, buttons) and creates itself. */
    public static DratetoDialog.Builder showCustomAlertDialog(Context context) {
        return new DratetoDialog.Builder(context);
    }

    /** The message with one "OK" button that closes the dialog. */
    public static DratetoDialog showSimpleAlertDialog(Context context, String message) {
        return showSimpleAlertDialog(context, message, null, true);
    }

    public static DratetoDialog showSimpleAlertDialog(Context context, String message,
                                                      DialogInterface.OnClickListener listener) {
        return showSimpleAlertDialog(context, message, listener, true);
    }

    public static DratetoDialog showSimpleAlertDialog(Context context, String message, int icon,
                                                      DialogInterface.OnClickListener listener) {
        DratetoDialog.Builder builder = builder(context, icon, null, message);
        builder.setPositiveButton(getText(context, R.string.confirm), listener);
        return show(builder);
    }

    public static DratetoDialog showSimpleAlertDialog(Context context, String message,
                                                      DialogInterface.OnClickListener listener, boolean cancelable) {
        DratetoDialog.Builder builder = builder(context, NO_ICON, null, message);
        builder.setPositiveButton(getText(context, R.string.confirm), listener);
        builder.setCancelable(cancelable);
        return show(builder);
    }

    public static DratetoDialog showOneButtonAlertDialog(Context context, int icon, String title, String message,
                                                         String buttonText, DialogInterface.OnClickListener listener,
                                                         boolean cancelable) {
        DratetoDialog.Builder builder = builder(context, icon, title, message);
        builder.setPositiveButton(buttonText, listener);
        builder.setCancelable(cancelable);
        return show(builder);
    }

    /**
     * Bundle keys: "title", "message", "positive" (button text, 確定 when absent).
     */
    public static DratetoDialog showNormalAlertDialog(Context context, Bundle data,
                                                      DialogInterface.OnClickListener listener) {
        DratetoDialog.Builder builder = builder(context, NO_ICON, data.getString("title"), data.getString("message"));
        String positive = data.getString("positive");
        if (positive == null || positive.length() == 0) {
            positive = getText(context, R.string.confirm);
        }
        builder.setPositiveButton(positive, listener);
        return show(builder);
    }

    public static DratetoDialog showTwoButtonAlertDialog(Context context, String message,
                                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                                         String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showTwoButtonAlertDialog(context, NO_ICON, null, message, positiveText, positiveListener,
                negativeText, negativeListener, null, true);
    }

    public static DratetoDialog showTwoButtonAlertDialog(Context context, String message,
                                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                                         DialogInterface.OnCancelListener cancelListener) {
        return showTwoButtonAlertDialog(context, NO_ICON, null, message, positiveText, positiveListener,
                negativeText, negativeListener, cancelListener, true);
    }

    public static DratetoDialog showTwoButtonAlertDialog(Context context, String title, String message,
                                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                                         String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showTwoButtonAlertDialog(context, NO_ICON, title, message, positiveText, positiveListener,
                negativeText, negativeListener, null, true);
    }

    public static DratetoDialog showTwoButtonAlertDialog(Context context, String title, String message,
                                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                                         DialogInterface.OnCancelListener cancelListener) {
        return showTwoButtonAlertDialog(context, NO_ICON, title, message, positiveText, positiveListener,
                negativeText, negativeListener, cancelListener, true);
    }

    /**
     * cancelable: back key closes the dialog; canceledOnTouchOutside: a touch outside does.
     */
    public static DratetoDialog showTwoButtonAlertDialog(Context context, String message,
                                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                                         boolean cancelable, boolean canceledOnTouchOutside) {
        DratetoDialog dialog = showTwoButtonAlertDialog(context, NO_ICON, null, message, positiveText, positiveListener,
                negativeText, negativeListener, null, cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    public static DratetoDialog showTwoButtonAlertDialog(Context context, int icon, String title, String message,
                                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                                         String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showTwoButtonAlertDialog(context, icon, title, message, positiveText, positiveListener,
                negativeText, negativeListener, null, true);
    }

    public static DratetoDialog showTwoButtonAlertDialog(Context context, int icon, String title, String message,
                                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                                         boolean cancelable) {
        return showTwoButtonAlertDialog(context, icon, title, message, positiveText, positiveListener,
                negativeText, negativeListener, null, cancelable);
    }

    public static DratetoDialog showTwoButtonAlertDialog(Context context, int icon, String title, String message,
                                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                                         DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        DratetoDialog.Builder builder = builder(context, icon, title, message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        builder.setOnCancelListener(cancelListener);
        builder.setCancelable(cancelable);
        return show(builder);
    }

    public static DratetoDialog showThreeButtonDialog(Context context, String message,
                                                      String positiveText, DialogInterface.OnClickListener positiveListener,
                                                      String neutralText, DialogInterface.OnClickListener neutralListener,
                                                      String negativeText, DialogInterface.OnClickListener negativeListener) {
        DratetoDialog.Builder builder = builder(context, NO_ICON, null, message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNeutralButton(neutralText, neutralListener);
        builder.setNegativeButton(negativeText, negativeListener);
        return show(builder);
    }

    /** The caller's view (a form, a list) under the title, with two buttons. */
    public static DratetoDialog showTwoButtonViewDialog(Context context, String title, View view,
                                                        String positiveText, DialogInterface.OnClickListener positiveListener,
                                                        String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showTwoButtonViewDialog(context, NO_ICON, title, view, positiveText, positiveListener,
                negativeText, negativeListener, true);
    }

    /** label is a line of text shown above the view. */
    public static DratetoDialog showTwoButtonViewDialog(Context context, String title, String label, View view,
                                                        String positiveText, DialogInterface.OnClickListener positiveListener,
                                                        String negativeText, DialogInterface.OnClickListener negativeListener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            int padding = (int) (context.getResources().getDisplayMetrics().density * 10);
            labelView.setPadding(padding, padding, padding, padding);
            layout.addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (view != null) {
            layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return showTwoButtonViewDialog(context, NO_ICON, title, layout, positiveText, positiveListener,
                negativeText, negativeListener, true);
    }

    /** A null button text leaves that button out. */
    public static DratetoDialog showTwoButtonViewDialog(Context context, int icon, String title, View view,
                                                        String positiveText, DialogInterface.OnClickListener positiveListener,
                                                        String negativeText, DialogInterface.OnClickListener negativeListener,
                                                        boolean cancelable) {
        DratetoDialog.Builder builder = builder(context, icon, title, null);
        builder.setView(view);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.setCancelable(cancelable);
        return show(builder);
    }

    /** A list of items; a click calls the listener and closes the menu. */
    public static DratetoDialog showMenuAlertDialog(Context context, String[] items, String title,
                                                    boolean cancelable, AdapterView.OnItemClickListener listener) {
        return showMenuAlertDialog(context, items, title, cancelable, null, listener);
    }

    /** cancelText: a button under the list that only closes it. */
    public static DratetoDialog showMenuAlertDialog(Context context, String[] items, String title,
                                                    boolean cancelable, String cancelText,
                                                    AdapterView.OnItemClickListener listener) {
        DratetoDialog.Builder builder = builder(context, NO_ICON, title, null);
        final DratetoDialog[] holder = new DratetoDialog[1];
        builder.setView(createList(context, items, listener, holder));
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.setCancelable(cancelable);
        holder[0] = show(builder);
        return holder[0];
    }

    public static DratetoDialog showCustomListAlertDialog(Context context, String title, String[] items,
                                                          boolean cancelable, AdapterView.OnItemClickListener listener) {
        return showMenuAlertDialog(context, items, title, cancelable, null, listener);
    }

    /**
     * The group menu: groups named in groupActions open their children, whose clicks go to that
     * group's action; a click on any other group goes to defaultAction. showSyncButton puts the
     * caller's sync button under the list (see MainActivity.SyncBTN_Event).
     */
    public static DratetoDialog showCustomListAlertExpandableDialog(Context context, String title, String[] groups,
                                                                    HashMap<String, ArrayList<String>> groupChildren,
                                                                    boolean cancelable,
                                                                    DratetoExpandableListViewDialog.Builder.groupsAction defaultAction,
                                                                    Map<String, DratetoExpandableListViewDialog.Builder.groupsAction> groupActions,
                                                                    boolean showSyncButton) {
        DratetoExpandableListViewDialog.Builder builder = new DratetoExpandableListViewDialog.Builder(context);
        builder.setTitle(title);
        builder.setGroups(groups, groupChildren);
        builder.setGroupsAction(defaultAction, groupActions);
        builder.setShowSyncButton(showSyncButton);
        builder.setCancelable(cancelable);
        return builder.create();
    }

    /** Shows the dialog at the bottom of the screen, full width, sliding in. */
    public static void showPopFromBottomDialog(Dialog dialog, String title) {
        if (title != null) {
            dialog.setTitle(title);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.phone_Animation_Dialog_BottomIn300);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public static BottomOptionExpiryDateDialog showBottomOptionExpiryDateDialog(Activity activity) {
        return new BottomOptionExpiryDateDialog(activity);
    }

    private static ListView createList(Context context, String[] items,
                                       final AdapterView.OnItemClickListener listener, final DratetoDialog[] holder) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                items == null ? new String[0] : items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                if (holder[0] != null && holder[0].isShowing()) {
                    holder[0].dismiss();
                }
            }
        });
        return listView;
    }

    private static String getText(Context context, int id) {
        return context.getString(id);
    }
}
