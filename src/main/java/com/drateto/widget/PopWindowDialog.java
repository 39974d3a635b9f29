package com.drateto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The stock menu opened from a stock in a message: the stock's name and code, then buttons to
 * add it to a list, open its quote, its trend and financial diagnoses, and, when the stock can
 * be traded here, to buy or sell it. Each button runs the listener set for it.
 */
public class PopWindowDialog extends Dialog {

    /** whether buy and sell buttons are shown */
    public final boolean tradable;

    private final Button addCustomButton;
    private final Button offerPriceButton;
    private final Button trendDiagnoseButton;
    private final Button financeDiagnoseButton;
    private final Button orderButton;
    private final Button sellButton;
    private final TextView titleView;
    private final Button[] allButtons;
    private float scale = 1f;

    /** stock: code, name and market type. */
    public PopWindowDialog(Activity activity, String[] stock, boolean tradable) {
        super(activity);
        this.tradable = tradable;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFF262626);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        String name = stock != null && stock.length > 1 && stock[1] != null ? stock[1] : "";
        String code = stock != null && stock.length > 0 && stock[0] != null ? stock[0] : "";
        titleView.setText(name + " " + code);
        layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        addCustomButton = addButton(layout, "加入自選");
        offerPriceButton = addButton(layout, "報價");
        trendDiagnoseButton = addButton(layout, "趨勢診斷");
        financeDiagnoseButton = addButton(layout, "財務診斷");
        orderButton = addButton(layout, "買進");
        sellButton = addButton(layout, "賣出");
        orderButton.setVisibility(tradable ? View.VISIBLE : View.GONE);
        sellButton.setVisibility(tradable ? View.VISIBLE : View.GONE);
        allButtons = new Button[]{addCustomButton, offerPriceButton, trendDiagnoseButton, financeDiagnoseButton,
                orderButton, sellButton};
        setContentView(layout);
        setCanceledOnTouchOutside(true);
        applyScale();
    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setAllCaps(false);
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** Scales the texts for the screen's size (1 is a normal phone). */
    public void setScale(float scale) {
        this.scale = scale > 0 ? scale : 1f;
        applyScale();
    }

    private void applyScale() {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * scale);
        for (Button button : allButtons) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * scale);
        }
    }

    public void setOnAddCustomClickListener(View.OnClickListener listener) {
        addCustomButton.setOnClickListener(listener);
    }

    public void setOnOfferPriceClickListener(View.OnClickListener listener) {
        offerPriceButton.setOnClickListener(listener);
    }

    public void setOnTrendDiagnoseClickListener(View.OnClickListener listener) {
        trendDiagnoseButton.setOnClickListener(listener);
    }

    public void setOnFinanceDiagnoseClickListener(View.OnClickListener listener) {
        financeDiagnoseButton.setOnClickListener(listener);
    }

    public void setOnOrderButtonClickListener(View.OnClickListener listener) {
        orderButton.setOnClickListener(listener);
    }

    public void setOnSellClickListener(View.OnClickListener listener) {
        sellButton.setOnClickListener(listener);
    }

    public void showDialog() {
        show();
    }
}
