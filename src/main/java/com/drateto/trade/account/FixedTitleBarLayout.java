package com.drateto.trade.account;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.JSONCollection;

import org.json.JSONObject;

/**
 * The paging bar above an account query table: shows which page of how many is on screen and
 * asks for the next page (the page command of the query) through the callback.
 */
public class FixedTitleBarLayout extends LinearLayout {

    public interface FixedTitleBarCallback {
        void onSendCommand(String command);
    }

    private JSONCollection jsonCollection;
    private FixedTitleBarCallback callback;
    private int pageLimitCount;
    private TextView pageText;
    private Button nextButton;

    public FixedTitleBarLayout(Context context) {
        super(context);
    }

    public FixedTitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setJSONCollection(JSONCollection jsonCollection) {
        this.jsonCollection = jsonCollection;
    }

    /** Rows per page of the query; layout is the page the bar belongs to. */
    public void setPageLimitCount(int pageLimitCount, View layout) {
        this.pageLimitCount = pageLimitCount;
    }

    public void setCallback(FixedTitleBarCallback callback) {
        this.callback = callback;
    }

    /** Builds the bar from the query's count object (currentpage, totalpage). */
    public void init() {
        removeAllViews();
        setOrientation(HORIZONTAL);
        pageText = new TextView(getContext());
        pageText.setTextColor(Color.WHITE);
        addView(pageText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        nextButton = new Button(getContext());
        nextButton.setText("下一頁");
        addView(nextButton);

        int current = 0;
        int total = 0;
        if (jsonCollection != null && jsonCollection.mCountObject != null) {
            JSONObject count = jsonCollection.mCountObject;
            current = count.optInt("currentpage", 0);
            total = count.optInt("totalpage", 0);
        }
        pageText.setText(total > 0 ? current + "/" + total : "");
        boolean hasNext = pageLimitCount > 0 && current < total
                && jsonCollection != null && jsonCollection.PageCommand.length() > 0;
        nextButton.setVisibility(hasNext ? VISIBLE : GONE);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSendCommand(jsonCollection.PageCommand);
                }
            }
        });
    }
}
