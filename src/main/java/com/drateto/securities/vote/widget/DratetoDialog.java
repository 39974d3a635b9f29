package com.drateto.securities.vote.widget;

import android.content.Context;

/**
 * The app's dialog (com.drateto.widget.DratetoDialog) as the vote and trade pages use it; its
 * Builder makes dialogs of this type.
 */
public class DratetoDialog extends com.drateto.widget.DratetoDialog {

    protected DratetoDialog(Context context) {
        super(context);
    }

    public static class Builder extends com.drateto.widget.DratetoDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected DratetoDialog newDialog() {
            return new DratetoDialog(getContext());
        }

        @Override
        public DratetoDialog create() {
            return (DratetoDialog) super.create();
        }

        @Override
        public DratetoDialog show() {
            return (DratetoDialog) super.show();
        }
    }
}
