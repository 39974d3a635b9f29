package com.drateto.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's alert dialog. It is built through its own Builder, so create() always gives a
 * DratetoDialog, and it can keep itself open when the positive button is pressed (for dialogs
 * that check their input first).
 */
public class DratetoDialog extends AlertDialog {

    private boolean dismissOnPositiveButtonClicked = true;
    private DialogInterface.OnClickListener positiveListener;
    private int messageGravity = -1;
    private int positiveColor = 0;

    protected DratetoDialog(Context context) {
        super(context);
    }

    /**
     * With false the positive button only calls its listener; the listener closes the dialog
     * itself when the input is accepted.
     */
    public void setDimissOnPositiveButtonClicked(boolean dismiss) {
        dismissOnPositiveButtonClicked = dismiss;
        if (isShowing()) {
            applyPositiveButton();
        }
    }

    void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    void setMessageGravity(int gravity) {
        messageGravity = gravity;
    }

    /** Text colour of the positive button (0 keeps the theme's). */
    void setPositiveColor(int color) {
        positiveColor = color;
    }

    @Override
    public void show() {
        super.show();
        applyPositiveButton();
        if (positiveColor != 0) {
            Button positive = getButton(DialogInterface.BUTTON_POSITIVE);
            if (positive != null) {
                positive.setTextColor(positiveColor);
            }
        }
        if (messageGravity != -1) {
            TextView messageView = (TextView) findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setGravity(messageGravity);
            }
        }
    }

    private void applyPositiveButton() {
        if (dismissOnPositiveButtonClicked) {
            return;
        }
        Button button = getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(DratetoDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (dismissOnPositiveButtonClicked) {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Collects the dialog's parts like AlertDialog.Builder; create() puts them on a new
     * DratetoDialog.
     */
    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence message;
        protected int iconId;
        protected Drawable icon;
        protected View view;
        protected View customTitle;
        protected CharSequence positiveText;
        protected DialogInterface.OnClickListener positiveListener;
        protected CharSequence negativeText;
        protected DialogInterface.OnClickListener negativeListener;
        protected CharSequence neutralText;
        protected DialogInterface.OnClickListener neutralListener;
        protected CharSequence[] items;
        protected DialogInterface.OnClickListener itemsListener;
        protected AdapterView.OnItemClickListener itemClickListener;
        protected boolean cancelable = true;
        protected DialogInterface.OnCancelListener onCancelListener;
        protected DialogInterface.OnDismissListener onDismissListener;
        protected DialogInterface.OnKeyListener onKeyListener;
        protected int messageGravity = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = context.getText(titleId);
            return this;
        }

        public Builder setCustomTitle(View customTitle) {
            this.customTitle = customTitle;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** Gravity of the message text (e.g. Gravity.START for a long notice). */
        public Builder setGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            this.itemClickListener = null;
            return this;
        }

        public Builder setItems(CharSequence[] items, AdapterView.OnItemClickListener listener) {
            this.items = items;
            this.itemClickListener = listener;
            this.itemsListener = null;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            onCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            onKeyListener = listener;
            return this;
        }

        /**
         * Subclasses return their own dialog type; the parts are then applied by apply().
         */
        protected DratetoDialog newDialog() {
            return new DratetoDialog(context);
        }

        protected void apply(final DratetoDialog dialog) {
            if (customTitle != null) {
                dialog.setCustomTitle(customTitle);
            } else if (title != null) {
                dialog.setTitle(title);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            } else if (iconId > 0) {
                dialog.setIcon(iconId);
            }
            if (message != null) {
                dialog.setMessage(message);
                dialog.setMessageGravity(messageGravity);
            }
            if (items != null) {
                ListView listView = new ListView(context);
                listView.setAdapter(new ArrayAdapter<CharSequence>(context,
                        android.R.layout.simple_list_item_1, items));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(parent, v, position, id);
                        } else {
                            if (itemsListener != null) {
                                itemsListener.onClick(dialog, position);
                            }
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setView(listView);
            } else if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
                dialog.setPositiveListener(positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            if (onKeyListener != null) {
                dialog.setOnKeyListener(onKeyListener);
            }
        }

        public DratetoDialog create() {
            DratetoDialog dialog = newDialog();
            apply(dialog);
            return dialog;
        }

        /**
         * An order confirmation: with tradeColor the positive button shows the side's colour,
         * red for a buy and green for a sell.
         */
        public DratetoDialog create(boolean tradeColor, boolean isBuy) {
            DratetoDialog dialog = create();
            if (tradeColor) {
                dialog.setPositiveColor(isBuy ? Color.RED : Color.rgb(0, 160, 0));
            }
            return dialog;
        }

        public DratetoDialog show() {
            DratetoDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
