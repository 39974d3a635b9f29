/*
 * Gathers UI helpers for the fund screens. An instance wires single-tap and long-press detection
 * onto one RecyclerView and reports the adapter position and view of the touched item to optional
 * listeners. Static members provide a horizontal scroll view that reports scroll changes, a
 * two-button confirmation dialog sized from screen width, row-range slicing for arrays and lists,
 * a bordered button background, and a flag-gated debug log. The constructor registers the touch
 * listener at once, and the click listeners are read when each gesture fires, so they can be set
 * before or after construction.
 */
package com.drateto.function.fondation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.R;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class FondationUtil {
    //-----------------recyclerview ontouch起-----------------//
    private GestureDetector mGestureDetector = null;
    private RecyclerView mRecyclerView;
    /**
     * Both listeners may stay null; each gesture callback checks for null and does nothing for
     * that gesture when no listener is set.
     */
    private OnItemClickListener mOnItemClickListener = null;//單點
    private OnItemLongClickListener mOnItemLongClickListener = null;
    private RecyclerView.SimpleOnItemTouchListener mSimpleOnItemTouchListener;//滑動
    private Context context;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }
    //-----------------recyclerview ontouch止-----------------//

    private static boolean mDebLogFlag = true;

    public FondationUtil(Context context, RecyclerView recyclerView) {
        this.context = context;
        //-----------------recyclerview ontouch起-----------------//
        this.mRecyclerView = recyclerView;
        // The detector turns the raw touch stream into long-press and single-tap events. Each
        // handler finds the child under the touch point and converts it to a layout position
        // before calling the listener.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
                // 有長按事件，並且mOnItemLongClickListener不為空
                if (mOnItemLongClickListener != null) {
                     // 得到當前長按的ItemView
                     View child = mRecyclerView.findChildViewUnder(event.getX(), event.getY());
                     // 需判斷返回值非空
                     if (child != null) {
                         // 回調長按接口
                         int position = mRecyclerView.getChildLayoutPosition(child);//利用getChildLayoutPosition()獲得長按item位置
                         mOnItemLongClickListener.onItemLongClick(position, child);
                     }
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {//單點
                // 有點選事件並且mOnItemClickListener不為空
                if (mOnItemClickListener != null) {
                    // 得到當前點選的ItemView
                    View child = mRecyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (child != null) {//需判斷返回值非空
                        // 回調點選接口
                        int position = mRecyclerView.getChildLayoutPosition(child);//利用getChildLayoutPosition()獲得點選item位置
                        mOnItemClickListener.onItemClick(position, child);
                        // This false becomes the detector's result for the up event, so
                        // onInterceptTouchEvent does not intercept the tap and the item view still
                        // receives it.
                        return false;
                    }
                }
                return super.onSingleTapUp(event);
            }
        });

        /**
         * 滑動
         */
        mSimpleOnItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // 交給手勢操作GestureDetector處理 --> 這裏指長按和單擊
                if (mGestureDetector.onTouchEvent(e)) {
                    return true;
                }
                // 默認返回false，即不攔截觸摸事件
                return false;
            }
        };
        // Each instance adds its own listener, so creating two helpers for the same RecyclerView
        // dispatches every gesture twice.
        mRecyclerView.addOnItemTouchListener(mSimpleOnItemTouchListener);
        //-----------------recyclerview ontouch止-----------------//
    }

    /**
     * 點選 的 接口
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * 長按 的接口
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int position, View v);
    }


    //自定義 view
    public static class CustomizeScrollView extends HorizontalScrollView {
        private OnScrollViewListener viewListener;

        /**
         * All constructors chain to the three-argument one, so creating the view in code and
         * inflating it from a layout both end in the same super call.
         */
        public CustomizeScrollView(Context context) {
            this(context, null);
        }

        public CustomizeScrollView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CustomizeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // Without a listener, scrolling behaves exactly as in the base class.
            if (viewListener != null) {
                viewListener.onScroll(l, t, oldl, oldt);
            }
        }

        public void setViewListener(OnScrollViewListener viewListener) {
            this.viewListener = viewListener;
        }

    }

    /**
     * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the previous
     * ones.
     */
    public interface OnScrollViewListener {
        public void onScroll(int l, int t, int oldl, int oldt);
    }

    /**
     * 建立自定義dialog
     */
    public static class FondationDialog extends Dialog {

        /**
         * The view fields are filled by init, which the constructor calls, so every setter below
         * can be used right after construction.
         */
        private Context mContext;
        private TextView mMessage;
        private Button mLeftButton;
        private Button mRightButton;


        public FondationDialog(@NonNull Context context) {
            super(context);
            this.mContext = context;
            init();
        }


        public void init() {
            // Replaces the default window background with a transparent one, so the layout's own
            // background is what shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // One size is shared by the message and both buttons; COMPLEX_UNIT_PX makes
            // setTextSize take it as raw pixels with no further scaling.
            int textSize = UICalculator.getRatioWidthInt(mContext, 13);

            // Android requires requestWindowFeature before setContentView and throws if the
            // content is already set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.fondation_dialog);

            //本文
            mMessage = (TextView) findViewById(R.id.message);
            mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mMessage.setPadding(0, UICalculator.getRatioWidthInt(mContext, 13), 0, UICalculator.getRatioWidthInt(mContext, 13));
            // The cast needs the message's parent to be a ConstraintLayout, or it throws
            // ClassCastException. The margin is changed on the view's existing params object.
            ConstraintLayout.LayoutParams messageLayouParams = (ConstraintLayout.LayoutParams) mMessage.getLayoutParams();
            messageLayouParams.leftMargin = UICalculator.getRatioWidthInt(mContext, 13);

            //button
            mLeftButton = (Button) findViewById(R.id.left_button);
            mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Heights are written into the existing params before the first layout pass, so they
            // apply when the dialog is first measured.
            mLeftButton.getLayoutParams().height = UICalculator.getRatioWidthInt(mContext, 28);
            mRightButton = (Button) findViewById(R.id.right_button);
            mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mRightButton.getLayoutParams().height = UICalculator.getRatioWidthInt(mContext, 28);
        }

        @Override
        public void show() {
            super.show();
            Window dialogWindow = getWindow();
            // The decor view gets its window layout params only once it is attached, so the width
            // is set after super.show(). With a screen width of 1080 this gives 756.
            // updateViewLayout then applies the new width.
            dialogWindow.getDecorView().getLayoutParams().width = (int) (UICalculator.getWidth(mContext) * 0.7);
            dialogWindow.getWindowManager().updateViewLayout(dialogWindow.getDecorView(), dialogWindow.getDecorView().getLayoutParams());
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        // button: 0 = 全部, 1 = 左, 2 = 右
        public void setButtonText(int button, String text) {
            // Index 0 sets both buttons, 1 the left and 2 the right; any other value changes
            // nothing. The same rule holds for setButtonColor and goneButton.
            switch (button) {
                case 0:
                    mLeftButton.setText(text);
                    mRightButton.setText(text);
                    break;
                case 1:
                    mLeftButton.setText(text);
                    break;
                case 2:
                    mRightButton.setText(text);
                    break;
            }
        }

        public void setButtonColor(int button, int color) {
            switch (button) {
                case 0:
                    mLeftButton.setBackgroundColor(color);
                    mRightButton.setBackgroundColor(color);
                    break;
                case 1:
                    mLeftButton.setBackgroundColor(color);
                    break;
                case 2:
                    mRightButton.setBackgroundColor(color);
                    break;
            }
        }

        /**
         * setOnClickListener replaces any earlier listener. The dialog does not close by itself,
         * so the listener must call dismiss.
         */
        public void onClickLeftButton(View.OnClickListener onClickListener) {
            mLeftButton.setOnClickListener(onClickListener);
        }

        public void onClickRightButton(View.OnClickListener onClickListener) {
            mRightButton.setOnClickListener(onClickListener);
        }

        /**
         * GONE also removes the button from layout, so the other button can take its space
         * depending on the layout's constraints.
         */
        public void goneButton(int button) {
            switch (button) {
                case 0:
                    mLeftButton.setVisibility(View.GONE);
                    mRightButton.setVisibility(View.GONE);
                    break;
                case 1:
                    mLeftButton.setVisibility(View.GONE);
                    break;
                case 2:
                    mRightButton.setVisibility(View.GONE);
                    break;
            }
        }

        public void setMessage(String text) {
            mMessage.setText(text);
        }
    }

    /**
     * Writes to the debug log under a fixed tag only while mDebLogFlag is set.
     */
    public static void debugLog(String msg) {
        if (mDebLogFlag) Log.d("waycheck", msg);
    }

    /**
     * 切割string[][]
     *
     * @param data      -   二維陣列
     * @param fromIndex -   index開始
     * @param toIndex   -   index結束
     * @param dataLong  -   陣列內有幾個資料
     * @return
     */
    public static String[][] getSliceOfArray(String[][] data, int fromIndex, int toIndex, int dataLong) {
        // Copies rows fromIndex up to but not including toIndex. For fromIndex 2 and toIndex 5 the
        // result holds data[2], data[3] and data[4]. The inner arrays of length dataLong are
        // replaced by references to data's own rows, so the rows are shared, not copied. toIndex
        // below fromIndex throws NegativeArraySizeException, and an index past the end of data
        // throws ArrayIndexOutOfBoundsException.
        String[][] result = new String[toIndex - fromIndex][dataLong];
        for (int i = 0; i < result.length; ++i)
            result[i] = data[fromIndex + i];
        return result;
    }

    /**
     * 切割ArrayList<String[]>
     *
     * @param data - 資料列表
     * @return
     */
    public static ArrayList<String[]> getSliceOfArray(ArrayList<String[]> data, int fromIndex, int toIndex, int dataLong) {
        // Same half-open range as the array version, and the rows are shared. toIndex at or below
        // fromIndex gives an empty list, and indices outside data throw IndexOutOfBoundsException.
        ArrayList<String[]> result = new ArrayList();

        for (int i = 0; i < toIndex - fromIndex; ++i) {
            result.add(data.get(fromIndex + i));
        }

        return result;
    }

    /**
     * button style
     *
     * @param button
     * @param state  背景顏色
     */
    public static void setButtonStyle(Button button, int state) {

        // Builds a new rectangle each call with a 2-pixel border and the given color int as the
        // fill, replacing the button's previous background.
        GradientDrawable draw = new GradientDrawable();// 創建drawable
        draw.setShape(GradientDrawable.RECTANGLE);
        draw.setStroke(2, Color.parseColor("#212628"));
        draw.setColor(state);
        button.setBackground(draw);
    }


}
