/*
 * EditText styled with skin colours, a custom cursor and background, which reports a back-key
 * release to iStockEditText while the soft keyboard is judged to be open. onKeyPreIme only records
 * the back release in isKeyBack. A global layout listener, registered when setActivityRootView is
 * called, compares the visible window frame with the root view height on each layout pass. If the
 * keyboard seems to be up and the flag is set, it calls getImmAction and clears the flag. The
 * listener is removed when the view leaves its window.
 */
package com.drateto.trade.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.trade.R;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

import java.lang.reflect.Field;

public class StockEditText extends EditText {

    Activity activity;
    private boolean isKeyBack = false;
    /**
     * Must be set before a back release can reach the layout listener, which calls it without a
     * null check.
     */
    public IStockEditText iStockEditText = null;

    private View activityRootView = null;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;

    public StockEditText(Context context) {
        super(context);
        init();
    }

    public StockEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StockEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void checkSoftKeyBoard() {
        if (activityRootView != null) {
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    Rect r = new Rect();
                    activityRootView.getWindowVisibleDisplayFrame(r);
                    // Height hidden below the visible frame: with a root height of 2000 and
                    // r.bottom at 1400 the difference is 600, above the 300 limit, so the keyboard
                    // counts as shown.
                    int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;

                    if (heightDiff > (activityRootView.getRootView().getHeight() * 0.15)) {
                        // 被遮住的高度超过屏幕高度的 15%，则认为是显示了软键盘
                        if (isKeyBack) {
                            iStockEditText.getImmAction(isKeyBack);
                            isKeyBack = false;
                        }
                    }
                }
            };

            // Nothing is registered when the root view is null, so a null root disables the
            // back-key report.
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }

    }

    private void init() {
        try {
            // Reflection on a private TextView field swaps the cursor drawable; if the field is
            // missing, the error is printed and the rest of the styling still runs.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(this, R.drawable.bg_edittext_cursor_black);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        setHintTextColor(SkinUtility.getColor(SkinKey.A04));
        setTextColor(SkinUtility.getColor(SkinKey.Z05));
        super.setBackgroundDrawable(getResources().getDrawable(R.drawable.drateto_edit_text));
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returns false so the back release still goes on to normal handling, for example closing
        // the keyboard; only the flag is recorded here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            isKeyBack = true;
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // still attached here, so this is the window's observer that holds the listener
        if (globalLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        super.onDetachedFromWindow();
    }

    public void setActivityRootView(View activityRootView) {
        // Setting the root view is what registers the layout listener, so it should happen once
        // the view and iStockEditText are ready.
        this.activityRootView = activityRootView;
        checkSoftKeyBoard();
    }
}
