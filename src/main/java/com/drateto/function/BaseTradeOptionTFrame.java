/*
 * Displays an option chain as a T-shaped table: call quotes on the left, strike prices in the
 * middle and put quotes on the right, for one underlying and one expiry month, in portrait or
 * landscape. queryOptEx asks the quote server for the chain, fills optionData and exercisePrices,
 * then posts HANDLER_CALL_BACK_OPTEX to mainHandler, which refreshes the header and chains
 * SET_ADTAPTER to rebuild CustomAdapter and scroll to the strike nearest the underlying price. For
 * non-flex chains the codes are registered for push, and pushOptEx merges each pushed quote into
 * optionData and posts HANDLER_PUSH_DATA. That message schedules stepped redraws on
 * callAnimationHandler or putAnimationHandler, which share the per-code updateTime bundles with
 * the row views. The left and right column groups scroll in opposite directions through three
 * ScrollerCompat instances and the shared scrollXPos, and every rotation re-runs initScroller,
 * createColumnTitle, the layout method and HANDLER_ROTATE, in that order.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.FlexOptionData;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BottomOptionExpiryDateDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.OptionTFrameRowView;
import com.drateto.widget.utility.DialogUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Subclasses supply colours, the action bar, the month title text and the title click handling
 * through the abstract methods. This class owns data loading, push handling, scrolling and
 * rotation.
 */
public abstract class BaseTradeOptionTFrame extends BaseFragment {
    /**
     * Only gates Log.d output; no behaviour depends on it.
     */
    private static boolean DEBUG = false;
    private final String TAG = "BaseOptionTFrame";
    /**
     * A pushed change on a row is replayed in steps of ANIMATION_RANGE_TIME while the offset stays
     * below this value: 0, 250, 500, 750, 1000 and 1250 ms, so six steps in all.
     */
    private final int TOTAL_ANIMATION_TIME = 1500;
    private final int ANIMATION_RANGE_TIME = 250;
    /**
     * Milliseconds an underline under the header time, price or change value stays visible after a
     * pushed change, through dismissUnderline.
     */
    private final int FLASH_LINE_TIME = 800;
    /**
     * Set in onCreate to the ratio width of 36 and used as the width of the landscape rotate, up
     * and down buttons.
     */
    private int UP_DN_BTN_SIZE = 0;
    /**
     * Pixel height given to the three flash underlines in onCreateView.
     */
    private int FLASH_LINE_HEIGHT = 3;

    protected View rootView;
    protected View actionBarView;

    /**
     * Both bundles are created empty or restored from saved state. getGroup reads mPositionCode
     * with the row position as a string key.
     */
    private Bundle mCodePosition;
    private Bundle mPositionCode;

    /**
     * functionIds and functionNames are parallel lists indexed by optionProductsIndex. flexIds and
     * flexDates come from the fragment arguments alongside them.
     */
    protected ArrayList<String> functionIds, functionNames, flexIds, flexDates;

    /**
     * columnTitle holds the header labels and columnLeftKey the STKItem column keys for the call
     * side, in the same order. columnRightKey is columnLeftKey reversed for the put side.
     */
    private String[] columnTitle;
    private String[] columnLeftKey;
    private String[] columnRightKey;
    private DecimalFormat priceFormat = null;
    /**
     * Month passed to the OptEx query. It is cleared when the product changes and set from
     * optionData.getCurrentMonth() after each successful response, so a reload keeps the month the
     * server chose.
     */
    protected String inMonth = "";
    /**
     * Index into functionIds and functionNames. The up and down buttons step it, and
     * switchBtnStatus clamps it to the first or last entry.
     */
    protected int optionProductsIndex = 0;
    private String targetName;
    private FinanceListExpanableListView expandableListView;
    protected TextView titleView, verticalSubTitle, horizentalSubTitle;
    protected View verticalPrevBtn, verticalNextBtn;

    private TextView time, price, upDnPrice;
    private CustomAdapter dataAdapter;
    private ScrollerCompat scrollerCompatLeft, scrollerCompatRight, scrollerCompatMain;
    private FinanceDataLayout titleLeft, titleRight;
    /**
     * verticalColumnWidth is a fifth of the screen width: two columns per side plus the strike
     * column. horizentalColumnWidth is a seventh: three per side plus the strike.
     * scrollerMaxColumn is titleCount minus 2 in portrait and minus 3 in landscape, so the twelve
     * columns give a scroll range of 10 or 9 column widths.
     */
    private int columnHeight, verticalColumnWidth, horizentalColumnWidth, timePriceUpdnTextSize,
            columnTitleTextSize, dataTextSize, scrollerMaxColumn, titleCount,
            vertialBtnWidthHeight, horizentalBtnHeight;
    protected int subTitlePadding, btnTextSize, subTitleTextSize;
    protected boolean isOSF = false;
    /**
     * currentDV is the strike chosen by findBalancePrice, and currentDVPorision is its row. That
     * row gets the highlight text colour in the middle column.
     */
    private String currentDV;
    private int currentDVPorision;
    /**
     * count is the number of strike rows, the option list size divided by two (one call and one
     * put per strike). total is set back to count * 2.
     */
    private int count = 0;
    private int total = 0;
    /**
     * Shared horizontal offset of the data columns. Zero is the rest position, where the
     * nearest-to-strike columns show. getGroupView uses it to bring newly bound rows level with
     * the headers.
     */
    private int scrollXPos = 0;
    protected boolean isPortrait = true;
    /**
     * Becomes true after a push for a listed option or the underlying. While true,
     * updateTimePriceUpDn flashes an underline under each header value that changed.
     */
    private boolean isPush = false;
    /**
     * Set in pushAlarm when a pushed column differs from the stored one, and cleared once
     * HANDLER_PUSH_DATA has run for that side.
     */
    private boolean isUpdateCallPushData, isUpdatePutPushData;
    /**
     * Offsets of the animation step being scheduled or drawn. The push handler counts them up by
     * 250, and the animation handlers copy them back from each message's arg1.
     */
    private int animationCallTime = 0;
    private int animationPutTime = 0;
    /**
     * Row index that SET_ADTAPTER and HANDLER_ROTATE scroll to, derived in findBalancePrice.
     */
    private int priceBalancePosition = 0;
    /**
     * Index of the selected flex expiry. It selects the rows of strikePriceGroups and
     * flexOptionCodes and the entry of expiryDates used by the flex query.
     */
    protected int monthIndex = 0;
    /**
     * touchDownX decides whether a drag or fling belongs to the left group, the right group or
     * neither. touchUpX is only recorded.
     */
    private float touchDownX, touchUpX;
    /**
     * Keyed by option code. Each value is an inner bundle holding the current animation offset
     * under the same code, handed to the row view with setUpdateTime. It is saved and restored
     * with the instance state.
     */
    private Bundle updateTime;
    private Bundle updateFlag;
    private RelativeLayout verticalSubTilteMainLayout;
    protected RelativeLayout horizentalSubTitleLayout;
    protected ImageButton verticalRotateBtn, horizentalRotateBtn;
    protected DratetoButton changeMonthBtn, horizentalUpBtn, horizentalDownBtn;
    /**
     * What codes for mainHandler messages. Value 1 is not used, and the two animation handlers use
     * their own code 0 separately.
     */
    private final int HANDLER_CHANGE_TITLE = 0;
    private final int HANDLER_CALL_BACK_OPTEX = 2;
    private final int SET_ADTAPTER = 3;
    private final int HANDLER_ROTATE = 4;
    private final int HANDLER_PUSH_DATA = 5;
    private final int HANDLER_UPDATE_TARGER = 6;
    /**
     * When true, the product id sent to OptEx gets a "*" prefix. The month dialog sets it from the
     * chosen label, and the product up and down buttons clear it.
     */
    protected boolean isAllMonth = false;

    /**
     * Kept in a field so the item click listener can dismiss the dialog it belongs to.
     */
    protected DratetoDialog monthDialog;
    private STKItem stkItem;
    private LinearLayout right_actionbar_layout;

    private int FLASH_LINE_COLOR;

    /**
     * Network callbacks and the push observer post here instead of touching the list. Each case
     * returns true when handled, and an unknown code returns false.
     */
    protected Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // isViewDestroyed comes from BaseFragment. Messages that arrive after the view is gone
            // are ignored, because every case below dereferences rootView or list views.
            if (isViewDestroyed) {
                return false;
            }
            switch (msg.what) {
                case HANDLER_UPDATE_TARGER:
                    // Only the underlying changed, so just the time, price and change header is
                    // redrawn; the rows are left alone.
                    updateTimePriceUpDn(optionData.getTarget());
                    return true;
                case HANDLER_PUSH_DATA:
                    // msg.obj carries the pushed option code. Without it only the before-match
                    // banner below is refreshed.
                    String idCode = "";
                    if (msg.obj != null) {
                        idCode = msg.obj.toString();
                    }
                    if (!idCode.equals("")) {
                        Bundle bundle = msg.getData();
                        // The pushed code is looked up as a call first and as a put second.
                        // findViewWithTag finds the row view that getGroupView tagged with this
                        // code; if the row is scrolled off screen it returns null and only the
                        // merged data remains, to be drawn on the next bind.
                        if (optionData.getCallPositionByCode(idCode) >= 0) {
                            OptionTFrameRowView rowView = (OptionTFrameRowView) expandableListView.findViewWithTag(idCode);
                            if (rowView != null) {
                                animationCallTime = 0;
                                Bundle newBundle = new Bundle();
                                // A fresh inner bundle resets the animation offset for this code,
                                // so a new push restarts its highlight from zero.
                                updateTime.putBundle(idCode, newBundle);
                                // Schedules one delayed message per step while the offset stays
                                // below 1500. The row's item and changed keys are set again on
                                // each pass, and an empty or null key bundle schedules nothing.
                                while (bundle != null && bundle.size() > 0 && animationCallTime < TOTAL_ANIMATION_TIME) {
                                    rowView.setStkItem(optionData.getOptionById(idCode));
                                    if (DEBUG) {
                                        Log.d(TAG, "call set update key==" + bundle);
                                    }
                                    rowView.setUpdateColumnKey(bundle);
                                    Message mess = Message.obtain();
                                    mess.what = HANDLER_CALL_PUSH_ANIMATION;
                                    mess.obj = rowView;
                                    mess.arg1 = animationCallTime;
                                    // The step offset travels in arg1 because animationCallTime
                                    // has already moved on when the message is handled.
                                    callAnimationHandler.sendMessageDelayed(mess, animationCallTime);
                                    animationCallTime = animationCallTime + ANIMATION_RANGE_TIME;
                                }
                            }
                            isUpdateCallPushData = false;
                        } else if (optionData.getPutPositionByCode(idCode) >= 0) {
                            OptionTFrameRowView rowView = (OptionTFrameRowView) expandableListView.findViewWithTag(idCode);
                            if (rowView != null) {
                                animationPutTime = 0;
                                Bundle mBundle = new Bundle();
                                updateTime.putBundle(idCode, mBundle);
                                while (bundle != null && bundle.size() > 0 && animationPutTime < TOTAL_ANIMATION_TIME) {
                                    rowView.setStkItem(optionData.getOptionById(idCode));
                                    if (DEBUG) {
                                        Log.d(TAG, "put set update key==" + bundle);
                                    }
                                    rowView.setUpdateColumnKey(bundle);
                                    Message mess = Message.obtain();
                                    mess.what = HANDLER_PUT_PUSH_ANIMATION;
                                    mess.obj = rowView;
                                    mess.arg1 = animationPutTime;
                                    putAnimationHandler.sendMessageDelayed(mess, animationPutTime);
                                    animationPutTime = animationPutTime + ANIMATION_RANGE_TIME;
                                }
                            }
                            isUpdatePutPushData = false;
                        }
                    }
                    // beforeMatch is set from the pushed product status bit. While set, the
                    // strike-area banner shows the BEFORE_MATCH text, sized to one column of the
                    // current orientation; otherwise the banner is hidden.
                    if (optionData.beforeMatch) {
                        // Loads the message properties lazily in case they are not loaded yet.
                        if (messageProperties == null) {
                            messageProperties = CommonUtility.getMessageProperties(activity);
                        }
                        TextView textView = (TextView) rootView.findViewById(R.id.option_t_frame_dvprice);
                        String message = messageProperties.getProperty("BEFORE_MATCH");
                        int setLayoutSize = isPortrait ? verticalColumnWidth : horizentalColumnWidth;
                        UICalculator.setAutoText(textView, message, setLayoutSize, UICalculator.getRatioWidth(activity, 16), Color.WHITE);
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.GONE);
                    }
                    return true;

                // Refreshes the month title, the "name(code)" subtitle and the navigation button
                // state while a progress dialog is shown.
                case HANDLER_CHANGE_TITLE:
                    functionCallback.showProgressDialog();
                    setVerticalSelectMonthText(functionNames.get(optionProductsIndex), inMonth, isPortrait);
                    // The subtitle reads targetName followed by the underlying code in brackets,
                    // for example "Index(ABC)", and is fitted to the screen width less 24 ratio
                    // units.
                    UICalculator.setAutoText(verticalSubTitle, String.format("%s%s", targetName, "(" + optionData.getTarget().code + ")"),
                            (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 24)), subTitleTextSize, Color.YELLOW);
                    showSpinerIco();
                    if (DEBUG) {
                        Log.d(TAG, "HANDLER_CALL_BACK_OPTEX optionProductsIndex=" + optionProductsIndex);
                    }
                    switchBtnStatus(optionProductsIndex);
                    functionCallback.dismissProgressDialog();
                    return true;

                // Sent after a successful query. It updates the banner, titles and header values,
                // then queues SET_ADTAPTER, so the adapter is rebuilt in a later message.
                case HANDLER_CALL_BACK_OPTEX:
                    if (optionData.beforeMatch) {
                        TextView textView = (TextView) rootView.findViewById(R.id.option_t_frame_dvprice);
                        String message = messageProperties.getProperty("BEFORE_MATCH");
                        int setLayoutSize = isPortrait ? verticalColumnWidth : horizentalColumnWidth;
                        UICalculator.setAutoText(textView, message, setLayoutSize, UICalculator.getRatioWidth(activity, 16), Color.WHITE);
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).getLayoutParams().width = setLayoutSize;
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.GONE);
                    }
                    // Any exception while building the titles, such as a bad optionProductsIndex,
                    // is swallowed so the header values and the list still get refreshed below.
                    try {
                        setVerticalSelectMonthText(functionNames.get(optionProductsIndex), inMonth, isPortrait);
                        String showTitle = optionData.getTarget().code;
                        UICalculator.setAutoText(isPortrait ? verticalSubTitle : horizentalSubTitle, String.format("%s%s", targetName, "(" + showTitle + ")"),
                                (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 24)), subTitleTextSize, Color.YELLOW);
                        showSpinerIco();
                    } catch (Exception e) {
                    }
                    updateTimePriceUpDn(optionData.getTarget());
                    mainHandler.sendEmptyMessage(SET_ADTAPTER);

                    return true;
                // Replaces the adapter rather than only notifying it. setAdapter drops recycled
                // rows, so every row is inflated again with the current column widths, which
                // getGroupView applies only on inflate.
                case SET_ADTAPTER:
                    if (DEBUG) {
                        Log.d(TAG, "SET_ADTAPTER");
                    }
                    dataAdapter = new CustomAdapter();
                    rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    expandableListView.setAdapter(dataAdapter);
                    // Both headers go back to the rest position. The left header is scrolled to
                    // its far end so its last columns, nearest the strike, show: in portrait 10 *
                    // verticalColumnWidth reveals the UPDN_PRICE and DEAL cells. The right header,
                    // which is reversed, shows DEAL first at offset 0.
                    titleLeft.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    titleRight.scrollTo(0, 0);
                    scrollXPos = 0;
                    dataAdapter.notifyDataSetChanged();
                    // findBalancePrice must run before the posted task, since it sets
                    // priceBalancePosition.
                    findBalancePrice();
                    // Posting waits until the list has laid out the new adapter; a selection made
                    // before that could be lost. The button state is refreshed in the same task.
                    expandableListView.post(new Runnable() {
                        @Override
                        public void run() {
                            expandableListView.setSelectionFromTop(priceBalancePosition, 0);
                            if (DEBUG) {
                                Log.d(TAG, "HANDLER_CALL_BACK_OPTEX optionProductsIndex=" + optionProductsIndex);
                            }
                            switchBtnStatus(optionProductsIndex);
                        }
                    });

                    functionCallback.dismissProgressDialog();
                    return true;
                // Runs after a rotation has already flipped isPortrait, set scrollerMaxColumn and
                // rebuilt the headers. It redraws the header texts for the new orientation,
                // rebuilds the adapter and restores the scroll position as SET_ADTAPTER does. The
                // bottom menu is enabled only in portrait.
                case HANDLER_ROTATE:
                    functionCallback.showProgressDialog();
                    if (isPortrait) {
                        functionCallback.setBottomMenuEnable(true);
                    } else {
                        functionCallback.setBottomMenuEnable(false);
                    }
                    if (!isPortrait) {
                        // In landscape the month button shows product name and month. Flex labels
                        // get no MONTH_NAME suffix and use a fixed text size of 10 ratio units
                        // instead of btnTextSize.
                        if (isFlex) {
                            UICalculator.setAutoText(changeMonthBtn, String.format("%s%s", functionNames.get(optionProductsIndex),
                                    inMonth), (int) (UICalculator.getWidth(activity) / 6), (int) UICalculator.getRatioWidth(activity, 10), Color.WHITE);
                        } else {
                            UICalculator.setAutoText(changeMonthBtn, String.format("%s%s%s", functionNames.get(optionProductsIndex),
                                    inMonth, messageProperties.getProperty("MONTH_NAME")), (int) (UICalculator.getWidth(activity) / 6), btnTextSize, Color.WHITE);
                        }
                    } else {
                        setVerticalSelectMonthText(functionNames.get(optionProductsIndex), inMonth, isPortrait);
                    }
                    // The banner width tracks the middle column width of the new orientation.
                    if (isPortrait) {
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).getLayoutParams().width = verticalColumnWidth;
                    } else {
                        ((TextView) rootView.findViewById(R.id.option_t_frame_dvprice)).getLayoutParams().width = horizentalColumnWidth;
                    }
                    String showTitle;
                    if (isFlex) {
                        if (optionData.getTarget().code.equals("POW13")) {
                            showTitle = "POW00";
                        } else {
                            showTitle = "POW13";
                        }
                    } else {
                        showTitle = optionData.getTarget().code;
                    }
                    UICalculator.setAutoText(isPortrait ? verticalSubTitle : horizentalSubTitle, String.format("%s%s", targetName, "(" + showTitle + ")"),
                            (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 24)), subTitleTextSize, Color.YELLOW);
                    showSpinerIco();
                    updateTimePriceUpDn(optionData.getTarget());
                    // The same scroll reset as SET_ADTAPTER, so rows and headers start aligned
                    // after the width change.
                    titleLeft.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    titleRight.scrollTo(0, 0);
                    scrollXPos = 0;
                    dataAdapter = new CustomAdapter();
                    rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    expandableListView.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();
                    findBalancePrice();
                    expandableListView.post(new Runnable() {
                        @Override
                        public void run() {
                            expandableListView.setSelectionFromTop(priceBalancePosition, 0);
                            switchBtnStatus(optionProductsIndex);
                        }
                    });
                    functionCallback.dismissProgressDialog();
                    return true;
                default:
                    return false;
            }
        }
    });
    /**
     * Shares the value 0 with other codes, but only callAnimationHandler receives it, so they do
     * not clash.
     */
    private final int HANDLER_CALL_PUSH_ANIMATION = 0;
    /**
     * Handles each delayed animation step for a call row. It stores the step offset in the row's
     * inner updateTime bundle, hands that bundle to the row and invalidates it so the row redraws
     * for that step.
     */
    protected Handler callAnimationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_CALL_PUSH_ANIMATION) {
                OptionTFrameRowView updateView = (OptionTFrameRowView) msg.obj;
                animationCallTime = msg.arg1;
                if (updateView != null) {
                    try {
                        // The row tag is the option code set in getGroupView. If updateTime has no
                        // bundle for that code, the resulting exception is caught and printed and
                        // the step is skipped.
                        updateTime.getBundle(updateView.getTag().toString()).putInt(updateView.getTag().toString(), animationCallTime);
                        updateView.setUpdateTime(updateTime.getBundle(updateView.getTag().toString()));
                        updateView.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            return false;
        }
    });
    private final int HANDLER_PUT_PUSH_ANIMATION = 0;
    /**
     * Mirror of callAnimationHandler for put rows, using animationPutTime.
     */
    protected Handler putAnimationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_PUT_PUSH_ANIMATION) {
                OptionTFrameRowView updateView = (OptionTFrameRowView) msg.obj;
                animationPutTime = msg.arg1;
                if (updateView != null) {
                    try {
                        updateTime.getBundle(updateView.getTag().toString()).putInt(updateView.getTag().toString(), animationPutTime);
                        updateView.setUpdateTime(updateTime.getBundle(updateView.getTag().toString()));
                        updateView.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            return false;
        }
    });

    /**
     * Rebuilds both header rows from columnTitle for the current orientation. Existing children
     * are removed first, because rotation calls this again and would otherwise append a second set
     * of cells. It must run after initScroller has set horizentalColumnWidth.
     */
    private void createColumnTitle() {
        if (DEBUG) {
            Log.d(TAG, "createColumnTitle");
        }
        if (((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).getChildCount() > 0) {
            ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).removeAllViews();
        }
        ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).setIsTitle(true);

        // Each cell is one column width minus 1, leaving a pixel for the separator. Twelve left
        // cells and eleven separators come to 12 * width - 1.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams((isPortrait ? verticalColumnWidth : horizentalColumnWidth) - 1,
                (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)));
        LinearLayout.LayoutParams mSeparatorViewParams = new LinearLayout.LayoutParams(1, (int) UICalculator.getRatioWidth(activity, 32));
        for (int i = 0; i < titleCount; i++) {
            TextView mTextView = new TextView(activity);
            mTextView.setBackgroundColor(setTitleBackqgoundColor());
            mTextView.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(mTextView, columnTitle[i], (isPortrait ? verticalColumnWidth : horizentalColumnWidth), columnTitleTextSize, setTitleTextColor());
            mTextView.setTag("left_" + i);

            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DEBUG) {
                        Log.d(TAG, "v=" + v.getTag().toString());
                    }
                }
            });
            View separatorView = new View(this.activity);
            separatorView.setBackgroundColor(Color.BLACK);

            ((FinanceDataLayout) (rootView.findViewById(R.id.option_t_frame_column_left_title))).addView(mTextView, mParams);
            // Separators go only between left cells, never after the last one.
            if (i < (titleCount - 1)) {
                ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title)).addView(separatorView, mSeparatorViewParams);
            }
        }

        ((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).setBackgroundColor(setTitleBackqgoundColor());
        ((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().width = isPortrait ? verticalColumnWidth : horizentalColumnWidth;
        ((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height));
        ((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).setTag("COMPLIANCE_TITLE");
        ((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.d(TAG, "v=" + v.getTag().toString());
                }
            }
        });
        // Falls back to a built-in label when COMPLIANCE_TITLE is missing from the properties.
        UICalculator.setAutoText(((TextView) rootView.findViewById(R.id.option_t_frame_column_middle_title)), messageProperties.getProperty("COMPLIANCE_TITLE", "履約價"),
                (isPortrait ? verticalColumnWidth : horizentalColumnWidth), columnTitleTextSize, setTitleTextColor());


        if (((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).getChildCount() > 0) {
            ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).removeAllViews();
        }
        ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).setIsTitle(true);

        // Walks the titles backwards so the right header reads DEAL first, beside the strike
        // column, matching the order of columnRightKey.
        for (int i = (titleCount - 1); i >= 0; i--) {
            TextView mTextView = new TextView(activity);
            mTextView.setBackgroundColor(setTitleBackqgoundColor());
            mTextView.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(mTextView, columnTitle[i], (isPortrait ? verticalColumnWidth : horizentalColumnWidth), columnTitleTextSize, setTitleTextColor());
            mTextView.setTag("right_" + i);

            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DEBUG) {
                        Log.d(TAG, "v=" + v.getTag().toString());
                    }
                }
            });
            View separatorView = new View(this.activity);
            separatorView.setBackgroundColor(Color.BLACK);
            // A separator is added before every right cell, including the first, so the right
            // header has twelve separators and one sits beside the middle column.
            if (i >= 0) {
                ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).addView(separatorView, mSeparatorViewParams);
            }
            ((FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title)).addView(mTextView, mParams);
        }
    }

    /**
     * Central model of the chain. A non-flex query replaces it with the parsed response, while the
     * flex path fills the existing object. The adapter, the push observer and the header all read
     * it.
     */
    protected OptionData optionData;
    private String marketType;
    /**
     * Labels offered by the month picker. The non-flex path builds them from the month list, and
     * the flex path from the target name plus each expiry.
     */
    protected String[] monthNames = null;
    /**
     * Flex data parsed in setupFlexOption. expiryDates, strikePriceGroups and flexOptionCodes are
     * indexed by monthIndex, and monthLabels and monthGroups feed the expiry dialog tabs.
     */
    protected String[] expiryDates;
    protected String[][] flexOptionCodes;
    protected String[][] strikePriceGroups;
    protected FlexOptionData flexOptionData;
    protected ArrayList<String> monthLabels;
    protected ArrayList<ArrayList<String>> monthGroups;

    /**
     * Strike prices in row order, used for the middle column text and the nearest-strike search.
     * The search assumes they are in ascending order.
     */
    private String[] exercisePrices;

    // Finds the strike price nearest to the underlying's price and the row the list should scroll to.
    private void findBalancePrice() {
        // The strike is chosen by walking the ascending list for the first strike not below the
        // price. An exact match is taken. A first strike already above the price is taken.
        // Otherwise the closer of the two neighbours is taken, and a tie goes to the upper one.
        if (DEBUG) {
            Log.d(TAG, "findBalancePrice");
        }

        STKItem target = optionData.getTarget();
        int inFor = 0;
        // The search runs only with a target that has no error and non-null deal and yClose.
        // Otherwise the row stays 0 and currentDV keeps its old value.
        if ((target != null) && (optionData.getTarget().error == null) && (optionData.getTarget().deal != null && optionData.getTarget().yClose != null)) {
            currentDV = "-1";
            float basePriceline = Float.parseFloat(optionData.getTarget().deal);

            // A deal of 0 means no trade yet, so the previous close is used as the base price.
            if (basePriceline == 0) {
                basePriceline = Float.parseFloat(optionData.getTarget().yClose);
            }
            if (exercisePrices != null) {
                for (int i = 0; i < exercisePrices.length; i++) {
                    float exercisePriceLine = Float.parseFloat(exercisePrices[i]);
                    if (basePriceline == exercisePriceLine) {
                        currentDV = exercisePrices[i];
                        inFor = i;
                        break;
                    } else if (basePriceline < exercisePriceLine) {
                        if (i == 0) {
                            currentDV = exercisePrices[i];
                            inFor = i;
                            break;
                        } else {
                            float minusMin = basePriceline - Float.parseFloat(exercisePrices[i - 1]);
                            float minusMax = exercisePriceLine - basePriceline;
                            if (minusMin < minusMax) {
                                currentDV = exercisePrices[i - 1];
                                inFor = (i - 1);
                                break;
                            } else {
                                currentDV = exercisePrices[i];
                                inFor = i;
                                break;
                            }
                        }
                    }
                }
            }
        }
        currentDVPorision = inFor;
        // Scrolls so the balance row sits a few rows below the top: 3 rows in portrait and 2 in
        // landscape, and only when the row index is at least 3. Row 10 gives position 7 in
        // portrait and 8 in landscape, and row 2 gives 2.
        int balanceZhou = ((inFor - 3) >= 0) ? (isPortrait ? (inFor - 3) : (inFor - 2)) : inFor;
        priceBalancePosition = balanceZhou;
    }

    /**
     * Push listener, added in the non-flex query callback and removed in onDestroyView. It only
     * reacts to pushAlarm; pushMessage is ignored.
     */
    private IObserver pushOptEx = new IObserver() {

        @Override
        public void pushMessage(String key, String value) {
        }

        @Override
        public void pushAlarm(String serverType, String key, byte[] data) {
            // Parses the push packet with ParserTelegram in PUSH mode and uses only the first
            // item.
            STKItemArray item2 = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(data));
            STKItem item = item2.list.get(0);
            String idCode = item.code;
            if (optionData.getOptionById(idCode) != null) {
                // When the status is not numeric the parse fails and productStatus stays 0, which
                // clears beforeMatch.
                if (item.productStatus != null) {
                    long productStatus = 0;
                    try {
                        productStatus = Long.parseLong(item.productStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Bit 0x100 of the product status marks the pre-match period.
                    boolean status = (productStatus & 256) > 0;
                    if (status) {
                        optionData.beforeMatch = true;
                    } else {
                        optionData.beforeMatch = false;
                    }
                }

                isPush = true;
                Bundle mBundle = new Bundle();
                // A code found in the call position map counts as a call; any other listed code is
                // treated as a put.
                boolean isCall = (optionData.getCallPositionByCode(idCode) >= 0) ? true : false;
                try {
                    // Compares every column key of the new item with the stored option and
                    // collects the keys that changed, each stored with itself as the value. A null
                    // new value counts as unchanged. The right keys are the same set reversed, so
                    // only the left keys are checked.
                    for (int i = 0; i < titleCount; i++) {
                        if ((STKItemUtility.getSTKItemColumn(item, columnLeftKey[i]) != null)
                                && (!STKItemUtility.getSTKItemColumn(item, columnLeftKey[i]).equals(STKItemUtility.getSTKItemColumn(optionData.getOptionById(idCode), columnLeftKey[i])))) {
                            if (isCall) {
                                isUpdateCallPushData = true;
                            } else {
                                isUpdatePutPushData = true;
                            }
                            mBundle.putString(columnLeftKey[i], columnLeftKey[i]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The merge must come after the comparison above; once the stored item is updated,
                // no difference could be detected.
                STKItemUtility.updateItem(optionData.getOptionById(idCode), item);

                // Row views are not touched here. The code and changed keys go to
                // HANDLER_PUSH_DATA, which animates the row if it is on screen.
                Message mess = Message.obtain();
                mess.what = HANDLER_PUSH_DATA;
                mess.obj = item.code;
                mess.setData(mBundle);
                mainHandler.sendMessage(mess);
            } else {
                // A push for the underlying replaces the target but keeps the old marketType. It
                // recomputes the balance strike and asks mainHandler to redraw the header.
                if (optionData.getTarget().code.equals(item.code)) {
                    item = item2.list.get(0);
                    if (item != null) {
                        isPush = true;
                        item.marketType = optionData.getTarget().marketType;
                        optionData.setTarget(item);
                        findBalancePrice();
                        mainHandler.sendEmptyMessage(HANDLER_UPDATE_TARGER);
                    } else {
                        isPush = false;
                        if (DEBUG) {
                            Log.d(TAG, "target=null");
                        }
                    }
                } else {
                    isPush = false;
                    if (DEBUG) {
                        Log.d(TAG, "optionData.getOptionById(idCode)==null");
                    }
                }
            }
        }
    };

    /**
     * Caches the two quote row views and the strike text of a recycled list item, so binding skips
     * findViewById.
     */
    private class ViewDataHolder {
        OptionTFrameRowView leftView;
        TextView middleView;
        OptionTFrameRowView rightView;
    }

    /**
     * One group per strike row and no children, so the expandable list behaves as a plain list.
     * The group count is optionData.getCount(), or 0 with no data.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupCount() {
            return optionData != null ? optionData.getCount() : 0;
        }

        @Override
        public long getGroupId(int position) {
            return 0;
        }

        @Override
        public Object getGroup(int position) {
            // Looks the code up in mPositionCode under the position as a string, then the option
            // under that code. A missing code yields whatever the option map returns for null.
            Object selectCode = mPositionCode.get(Integer.toString(position));
            return optionData.getOptionList().get(selectCode);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View v, ViewGroup parent) {
            return v;
        }


        @Override
        public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
            final ViewDataHolder groupHolder;

            if (convertView == null) {
                LayoutInflater linf = activity.getLayoutInflater();
                convertView = linf.inflate(R.layout.item_option_t_frame, parent, false);
                groupHolder = new ViewDataHolder();

                FinanceRowLayout middleRow = (FinanceRowLayout) convertView.findViewById(R.id.list_item_option_t_frame_column_row);
                middleRow.setScroller(scrollerCompatMain);
                middleRow.setIsOption(true);
                middleRow.setIsTitle(false);
                // The middle row spans both column groups and the strike: (12 * 2 + 1) column
                // widths, that is 25.
                middleRow.getLayoutParams().width = ((isPortrait ? verticalColumnWidth : horizentalColumnWidth) * titleCount * 2) + (isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                middleRow.getLayoutParams().height = columnHeight;
                middleRow.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);

                FinanceDataLayout leftLayoutDataRow = (FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_left_column_data);
                leftLayoutDataRow.setScroller(scrollerCompatLeft);
                // The scrollable width of each side is scrollerMaxColumn columns: 10 in portrait
                // and 9 in landscape.
                leftLayoutDataRow.setTotalRowWidth((isPortrait ? verticalColumnWidth : horizentalColumnWidth) * scrollerMaxColumn);
                leftLayoutDataRow.setIsOption(true);
                leftLayoutDataRow.isLeft(true);
                leftLayoutDataRow.setHeight();

                // Marks the data layouts of the balance row with a distinct content description,
                // using currentDVPorision as it is when the row is inflated.
                if (currentDVPorision == position) {
                    leftLayoutDataRow.setContentDescription("CDVleftDataLayout");
                } else {
                    leftLayoutDataRow.setContentDescription("leftDataLayout" + position);
                }

                leftLayoutDataRow.getLayoutParams().width = (isPortrait ? verticalColumnWidth : horizentalColumnWidth) * titleCount;

                groupHolder.leftView = (OptionTFrameRowView) leftLayoutDataRow.findViewById(R.id.llist_item_option_t_left_data_textview);
                groupHolder.leftView.setColumnWidth(isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                groupHolder.leftView.setColumnHeight(columnHeight);
                groupHolder.leftView.setColumnKey(columnLeftKey);
                groupHolder.leftView.setFontSize(dataTextSize);
                groupHolder.leftView.setPadding(0, (int) UICalculator.getRatioWidth(activity, 5));
                groupHolder.leftView.setTotalAnimationTime(TOTAL_ANIMATION_TIME);
                // Each side gets its own list of codes: calls on the left, puts on the right.
                groupHolder.leftView.setCallCodes(optionData.getCallCodes());
                groupHolder.leftView.setGravity(Gravity.RIGHT);

                groupHolder.middleView = (TextView) convertView.findViewById(R.id.list_item_option_t_middle_column_data);
                groupHolder.middleView.getLayoutParams().width = isPortrait ? verticalColumnWidth : horizentalColumnWidth;
                groupHolder.middleView.setBackgroundResource(setDVDataBackgroundColor());

                FinanceDataLayout rightLayoutDataRow = (FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_right_column_data);
                rightLayoutDataRow.setScroller(scrollerCompatRight);
                rightLayoutDataRow.setTotalRowWidth((isPortrait ? verticalColumnWidth : horizentalColumnWidth) * scrollerMaxColumn);
                rightLayoutDataRow.setIsOption(true);
                rightLayoutDataRow.isLeft(false);
                rightLayoutDataRow.setHeight();

                if (currentDVPorision == position) {
                    rightLayoutDataRow.setContentDescription("CDVrightDataLayout");
                } else {
                    rightLayoutDataRow.setContentDescription("rightDataLayout" + position);
                }
                rightLayoutDataRow.getLayoutParams().width = (isPortrait ? verticalColumnWidth : horizentalColumnWidth) * titleCount;

                groupHolder.rightView = (OptionTFrameRowView) rightLayoutDataRow.findViewById(R.id.llist_item_option_t_right_data_textview);
                groupHolder.rightView.setColumnWidth(isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                groupHolder.rightView.setColumnHeight(columnHeight);
                groupHolder.rightView.setColumnKey(columnRightKey);
                groupHolder.rightView.setFontSize(dataTextSize);
                groupHolder.rightView.setPadding(0, (int) UICalculator.getRatioWidth(activity, 5));
                groupHolder.rightView.setTotalAnimationTime(TOTAL_ANIMATION_TIME);
                groupHolder.rightView.setCallCodes(optionData.getPutCodes());
                groupHolder.rightView.setGravity(Gravity.RIGHT);

                convertView.setTag(groupHolder);
            } else {
                groupHolder = (ViewDataHolder) convertView.getTag();
            }

            // Tags are the option codes that HANDLER_PUSH_DATA searches for with findViewWithTag.
            // The bounds check skips positions beyond the code arrays.
            if (position < optionData.getCallCodes().length) {
                groupHolder.leftView.setTag(optionData.getCallCodes()[position]);
            }
            groupHolder.middleView.setTag(position);
            if (position < optionData.getPutCodes().length) {
                groupHolder.rightView.setTag(optionData.getPutCodes()[position]);
            }

            // Listeners are replaced on every bind so the captured position always matches the row
            // now shown.
            groupHolder.leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DEBUG) {
                        Log.d(TAG, "leftData=" + position);
                    }
                    showCallStockDetail(position);
                }
            });
            groupHolder.rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DEBUG) {
                        Log.d(TAG, "rightData=" + position);
                    }
                    showPutStockDetail(position);
                }
            });


            groupHolder.middleView.setText("");
            // Options are stored interleaved: position 2p is the call and 2p + 1 the put of row p.
            // Row 3, for example, reads entries 6 and 7.
            groupHolder.leftView.setStkItem(optionData.getOptionById(optionData.getOptionCodeByPosition(2 * position)));
            // A call whose code starts with "0" is hidden but keeps its space, so the strike and
            // put columns stay aligned.
            if (optionData.getOptionById(optionData.getOptionCodeByPosition(2 * position)).code.startsWith("0")) {
                groupHolder.leftView.setVisibility(View.INVISIBLE);
            } else {
                groupHolder.leftView.setVisibility(View.VISIBLE);
            }
            groupHolder.leftView.invalidate();

            // The strike text uses the highlight colour only on the balance row.
            UICalculator.setAutoText(groupHolder.middleView, exercisePrices[position], isPortrait ? verticalColumnWidth : horizentalColumnWidth, dataTextSize
                    , currentDVPorision != position ? setDVNormalTextColor() : setDVTextColor());

            groupHolder.rightView.setStkItem(optionData.getOptionById(optionData.getOptionCodeByPosition(2 * position + 1)));
            if (optionData.getOptionById(optionData.getOptionCodeByPosition(2 * position + 1)).code.startsWith("0")) {
                groupHolder.rightView.setVisibility(View.INVISIBLE);
            } else {
                groupHolder.rightView.setVisibility(View.VISIBLE);
            }
            groupHolder.rightView.invalidate();
            // Recycled rows are brought level with the headers: the right data to the right
            // header's offset, and the left data to its negative, since the two sides scroll in
            // mirror. At rest both go to 0.
            if (scrollXPos != 0) {
                (convertView.findViewById(R.id.list_item_option_t_right_column_data)).scrollTo(titleRight.getScrollX(), 0);
                (convertView.findViewById(R.id.list_item_option_t_left_column_data)).scrollTo(-(titleRight.getScrollX()), 0);
            } else {
                (convertView.findViewById(R.id.list_item_option_t_right_column_data)).scrollTo(0, 0);
                (convertView.findViewById(R.id.list_item_option_t_left_column_data)).scrollTo(0, 0);
            }
            return convertView;
        }
    }

    /**
     * Posted by flashUnderLine to hide the underline again once the flash time is over.
     */
    private class dismissUnderline implements Runnable {
        View underlineView;

        public dismissUnderline(View underlineView) {
            this.underlineView = underlineView;
        }

        @Override
        public void run() {
            underlineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the underline, then hides it with INVISIBLE after 800 ms, so the header layout does
     * not shift.
     */
    private void flashUnderLine(View tagView) {
        tagView.setVisibility(View.VISIBLE);
        tagView.postDelayed(new BaseTradeOptionTFrame.dismissUnderline(tagView), FLASH_LINE_TIME);
    }

    /**
     * Redraws the header time, price and change for the underlying. Each text is set only when its
     * value differs, so the flash marks real changes only. Returns at once when deal is null;
     * otherwise deal and yClose must both parse as numbers.
     */
    private void updateTimePriceUpDn(STKItem target) {
        if (target.deal == null) {
            return;
        }
        float price2 = Float.parseFloat(target.deal);
        float yClose = Float.parseFloat(target.yClose);
        float upDnPriceValue = price2 - yClose;

        // Fields are joined with colons and no padding, so hour "9", minute "5" and second "3"
        // give "9:5:3".
        String timeValue = String.format("%s:%s:%s", target.hour, target.minute, target.second);

        if (!(time.getText().equals(timeValue))) {
            UICalculator.setAutoText(time, timeValue, (int) (UICalculator.getWidth(activity) / 4), timePriceUpdnTextSize, Color.WHITE);
            if (isPush) {
                // The underline takes the width of the text as measured by the last layout.
                rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = time.getWidth();
                flashUnderLine(rootView.findViewById(R.id.option_t_frame_title_time_val_under_line));
            }
        }

        // Before the first trade (deal 0) the previous close is shown instead. Red means above the
        // previous close, green below and yellow equal.
        String priceValue = (price2 == 0) ? target.yClose : target.deal;
        if (!(price.getText().toString().equals(priceValue))) {
            int showColor;
            if (price2 > yClose) {
                showColor = Color.RED;
            } else if (price2 < yClose) {
                showColor = Color.GREEN;
            } else {
                showColor = Color.YELLOW;
            }
            try {
                if (Float.parseFloat(target.deal) == 0) {
                    UICalculator.setAutoText(price, target.yClose, (int) (UICalculator.getWidth(activity) / 4), timePriceUpdnTextSize, showColor);
                } else {
                    UICalculator.setAutoText(price, target.deal, (int) (UICalculator.getWidth(activity) / 4), timePriceUpdnTextSize, showColor);
                }
            } catch (Exception e) {
                UICalculator.setAutoText(price, target.yClose, (int) (UICalculator.getWidth(activity) / 4), timePriceUpdnTextSize, showColor);
            }
            if (isPush) {
                rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = price.getWidth();
                flashUnderLine(rootView.findViewById(R.id.option_t_frame_title_price_val_under_line));
            }
        }

        // The change is shown only once a trade exists and only when it is non-zero. Deal 101.5
        // with yClose 100 gives "1.50" in red, and deal 0 or an unchanged price gives "--" in
        // white.
        String changeValue = "--";
        int changeTextColor = Color.WHITE;
        if (price2 > 0) {
            if (upDnPriceValue > 0) {
                changeTextColor = Color.RED;
                changeValue = priceFormat.format(upDnPriceValue);
            } else if (upDnPriceValue < 0) {
                changeTextColor = Color.GREEN;
                changeValue = priceFormat.format(upDnPriceValue);
            } else {
                changeValue = "--";
            }
        }
        if (!upDnPrice.getText().toString().equals(changeValue)) {
            UICalculator.setAutoText(upDnPrice, changeValue, (int) (UICalculator.getWidth(activity) / 4), timePriceUpdnTextSize, changeTextColor);
            if (isPush) {
                rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = upDnPrice.getWidth();
                flashUnderLine(rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line));
            }
        }
    }

    /**
     * Sets the scrollers and header geometry for the current isPortrait, so callers flip the flag
     * and set scrollerMaxColumn first. The scrollers are created once and kept across rotations.
     */
    private void initScroller() {
        if (DEBUG) {
            Log.d(TAG, "initScroller");
        }
        if (scrollerCompatLeft == null) {
            scrollerCompatLeft = ScrollerCompat.create(activity);
        }
        // On API 26 and above the landscape column width is the screen height over 7 when
        // isPortrait is false, and the width over 7 otherwise; older versions always use the
        // width.
        if (Build.VERSION.SDK_INT >= 26) {
            if (isPortrait) {
                horizentalColumnWidth = (int) (UICalculator.getWidth(activity) / 7f);
            } else {
                horizentalColumnWidth = (int) (UICalculator.getHeight(activity) / 7f);
            }
        } else {
            horizentalColumnWidth = (int) (UICalculator.getWidth(activity) / 7f);
        }
        titleLeft = (FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_left_title);
        titleLeft.setScroller(scrollerCompatLeft);
        titleLeft.setHeight();
        // Each header viewport shows two columns in portrait and three in landscape, the same
        // widths the gesture listener uses for its touch zones.
        titleLeft.getLayoutParams().width = isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3;

        if (scrollerCompatRight == null) {
            scrollerCompatRight = ScrollerCompat.create(activity);
        }
        titleRight = (FinanceDataLayout) rootView.findViewById(R.id.option_t_frame_column_right_title);
        titleRight.setScroller(scrollerCompatRight);
        titleRight.setHeight();
        titleRight.getLayoutParams().width = isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3;

        if (scrollerCompatMain == null) {
            scrollerCompatMain = ScrollerCompat.create(activity);
        }
        FinanceRowLayout middleTitle = (FinanceRowLayout) rootView.findViewById(R.id.option_t_frame_column_main_title);
        middleTitle.setScroller(scrollerCompatMain);
        middleTitle.setIsTitle(true);
        middleTitle.setHeight();
        ((LinearLayout.LayoutParams) rootView.findViewById(R.id.option_t_frame_column_main_title).getLayoutParams()).width
                = ((isPortrait ? verticalColumnWidth : horizentalColumnWidth) * titleCount * 2) + (isPortrait ? verticalColumnWidth : horizentalColumnWidth);
        rootView.findViewById(R.id.option_t_frame_column_main_title).setBackgroundColor(setTitleBackqgoundColor());
        if (DEBUG) {
            Log.d(TAG, "scrollTo=" + scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth) + ":scrollerMaxColumn=" + scrollerMaxColumn + ":verticalColumnWidth=" + verticalColumnWidth + ":horizentalColumnWidth=" + horizentalColumnWidth);
        }
        // Puts the left header at its rest position, the far end, where the columns next to the
        // strike show.
        titleLeft.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.d(TAG, "onCreate");
        }
        float screenWidth = UICalculator.getWidth(activity);
        float screenHeight = UICalculator.getHeight(activity);
        // Both layout classes calculate their sizes from the screen size before any row of theirs
        // is created.
        FinanceRowLayout.calcSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.calcSize(activity, screenWidth, screenHeight);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        functionIds = fragmentArgs.getStringArrayList("functionIDs");
        functionNames = fragmentArgs.getStringArrayList("functionNames");
        flexIds = fragmentArgs.getStringArrayList("flexIDs");
        flexDates = fragmentArgs.getStringArrayList("flexDates");
        flexOptionData = (FlexOptionData) fragmentArgs.getSerializable("flexOptionData");
        isOSF = fragmentArgs.getBoolean("isOSF", false);
        isFlex = fragmentArgs.getBoolean("isFlex", false);
        // With saved state, the chain data, month, product, orientation and animation bundles are
        // restored, so a recreated fragment can redraw without waiting for a query.
        if (savedInstanceState != null) {
            mCodePosition = savedInstanceState.getBundle("mCodePosition");
            mPositionCode = savedInstanceState.getBundle("mPositionCode");
            inMonth = savedInstanceState.getString("inMonth");
            optionProductsIndex = savedInstanceState.getInt("optionProductsIndex");
            isPortrait = savedInstanceState.getBoolean("isPortrait");
            optionData = (OptionData) savedInstanceState.getParcelable("optionData");
            stkItem = (STKItem) savedInstanceState.getParcelable("stkItem");
            updateTime = savedInstanceState.getBundle("updateTime");
            updateFlag = savedInstanceState.getBundle("updateFlag");
        } else {
            mCodePosition = new Bundle();
            mPositionCode = new Bundle();

            if (fragmentArgs.containsKey("inMonth")) {
                inMonth = fragmentArgs.getString("inMonth");
            } else {
                inMonth = "";
            }
            // A fresh start always begins in portrait with an empty chain, on the product selected
            // by the caller.
            optionProductsIndex = fragmentArgs.getInt("selected");
            isPortrait = true;
            optionData = new OptionData();
            stkItem = new STKItem();
            updateTime = new Bundle();
            updateFlag = new Bundle();
        }
        priceFormat = new DecimalFormat("#0.00");
        // Twelve titles. They must keep the same order as columnLeftKey, because the header cells
        // and the row columns are matched by index.
        columnTitle = new String[]{messageProperties.getProperty("DATE"), messageProperties.getProperty("YCLOSE")
                , messageProperties.getProperty("OPEN"), messageProperties.getProperty("LOW"), messageProperties.getProperty("HI"), messageProperties.getProperty("VOLUME")
                , messageProperties.getProperty("STARTDAY"), messageProperties.getProperty("SELL"), messageProperties.getProperty("BUY"), messageProperties.getProperty("RANGE")
                , messageProperties.getProperty("UPDN_PRICE"), messageProperties.getProperty("DEAL")};

        columnLeftKey = new String[]{"DATE", "YCLOSE", "OPEN", "LOW", "HI", "VOLUME", "STARTDAY", "SELL", "BUY", "RANGE", "UPDN_PRICE", "DEAL"};

        // titleCount, which is 12, sizes every header, row and scroll calculation.
        titleCount = columnTitle.length;
        columnRightKey = new String[titleCount];
        // The right-hand (put) side shows the columns in reverse order.
        for (int i = 0, ridx = (titleCount - 1); i < titleCount; i++, ridx--) {
            // Example: columnRightKey[0] is "DEAL" and columnRightKey[11] is "DATE".
            columnRightKey[i] = columnLeftKey[ridx];
        }
        if (DEBUG) {
            Log.d(TAG, "width=" + UICalculator.getWidth(activity) + ":hight=" + UICalculator.getHeight(activity));
        }
        // Five portrait columns fill the width: two per side and the strike. On a 1080-pixel-wide
        // screen each is 216 pixels.
        verticalColumnWidth = (int) (UICalculator.getWidth(activity) / 5f);
        columnHeight = (int) UICalculator.getRatioWidth(activity, 32);
        timePriceUpdnTextSize = (int) UICalculator.getRatioWidth(activity, 18);
        columnTitleTextSize = (int) UICalculator.getRatioWidth(activity, 18);
        dataTextSize = (int) UICalculator.getRatioWidth(activity, 18);
        subTitleTextSize = (int) UICalculator.getRatioWidth(activity, 18);
        subTitlePadding = (int) UICalculator.getRatioWidth(activity, 12);
        vertialBtnWidthHeight = (int) UICalculator.getRatioWidth(activity, 24);
        UP_DN_BTN_SIZE = (int) UICalculator.getRatioWidth(activity, 36);
        horizentalBtnHeight = (int) UICalculator.getRatioWidth(activity, 24);
        btnTextSize = (int) UICalculator.getRatioWidth(activity, 12);
        FLASH_LINE_COLOR = SkinUtility.getColor(SkinKey.Z16);
        // Flex parsing needs the flex data from the arguments. Without it the flex arrays stay
        // null.
        if (isFlex && flexOptionData != null) {
            setupFlexOption(flexOptionData);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPortrait) {
                PublishTelegram.getInstance().deregister(isOSF ? "e" : "P");
                mainHandler.removeCallbacksAndMessages(null);
                callAnimationHandler.removeCallbacksAndMessages(null);
                putAnimationHandler.removeCallbacksAndMessages(null);
                activity.onBackPressed();
            } else {
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // scrollerMaxColumn must be set before initScroller, which scrolls the left header
                // by it.
                scrollerMaxColumn = titleCount - 2;
                initScroller();
                createColumnTitle();
                verticalLayout();
                // The list stays hidden until HANDLER_ROTATE has rebuilt the adapter for the new
                // widths and made it visible again.
                rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(HANDLER_ROTATE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before calling super so the base class uses the custom action bar.
        useCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);
        if (DEBUG) {
            Log.d(TAG, "onCreateView");
        }
        functionCallback.setBottomMenuEnable(true);
        setActionBar(inflater, container);

        rootView = inflater.inflate(R.layout.fragment_option_t_frame_v2, container, false);

        Utility.hiddenKeyboard(activity, rootView);
        verticalSubTilteMainLayout = (RelativeLayout) rootView.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout);
        horizentalSubTitleLayout = (RelativeLayout) rootView.findViewById(R.id.option_t_frame_horizental_sub_title_main_layout);


        // The orientation may come from saved state. scrollerMaxColumn and the layout are chosen
        // before initScroller, which depends on both.
        if (isPortrait) {
            scrollerMaxColumn = titleCount - 2;
            verticalLayout();
        } else {
            scrollerMaxColumn = titleCount - 3;
            horizentalLayout();
        }
        rootView.findViewById(R.id.option_t_frame_call_put_layout).getLayoutParams().height = setCallPutHeight();
        UICalculator.setAutoText((TextView) rootView.findViewById(R.id.option_t_frame_call), messageProperties.getProperty("OPTION_CALL")
                , isPortrait ? verticalColumnWidth : horizentalColumnWidth, UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        UICalculator.setAutoText((TextView) rootView.findViewById(R.id.option_t_frame_put), messageProperties.getProperty("OPTION_PUT")
                , isPortrait ? verticalColumnWidth : horizentalColumnWidth, UICalculator.getRatioWidth(activity, 16), Color.WHITE);

        UICalculator.setAutoText((TextView) rootView.findViewById(R.id.option_t_frame_title_time), messageProperties.getProperty("OPTION_TIME")
                , isPortrait ? verticalColumnWidth : horizentalColumnWidth, UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        UICalculator.setAutoText((TextView) rootView.findViewById(R.id.option_t_frame_title_price), messageProperties.getProperty("OPTION_PRICE")
                , isPortrait ? verticalColumnWidth : horizentalColumnWidth, UICalculator.getRatioWidth(activity, 16), Color.WHITE);

        time = (TextView) rootView.findViewById(R.id.option_t_frame_title_time_val);
        // Underlines start GONE, so nothing flashes until updateTimePriceUpDn runs with isPush
        // set.
        rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).setVisibility(View.GONE);
        rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).setBackgroundColor(FLASH_LINE_COLOR);
        rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
        rootView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().height = FLASH_LINE_HEIGHT;

        price = (TextView) rootView.findViewById(R.id.option_t_frame_title_price_val);
        rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).setVisibility(View.GONE);
        rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).setBackgroundColor(FLASH_LINE_COLOR);
        rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
        rootView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().height = FLASH_LINE_HEIGHT;

        upDnPrice = (TextView) rootView.findViewById(R.id.option_t_frame_up_dn_price_val);
        rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setVisibility(View.GONE);
        rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setBackgroundColor(FLASH_LINE_COLOR);
        rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
        rootView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().height = FLASH_LINE_HEIGHT;

        initScroller();
        createColumnTitle();
        expandableListView = (FinanceListExpanableListView) rootView.findViewById(R.id.option_t_frame_expanablelistview);
        expandableListView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {

            @Override
            public void onCloseHeader() {
            }

            @Override
            public void onCloseLeftMenu() {
            }

            @Override
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                // Left and right column groups scroll in opposite directions.
                if (touchDownX <= (isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3)) {
                    if (DEBUG) {
                        Log.d(TAG, "fling 左邊==" + titleLeft.getScrollX() + "==" + titleRight.getScrollX());
                    }
                    scrollerCompatRight.fling(titleRight.getScrollX(), startY, -velocityX, velocityY, minX,
                            scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), minY, maxY, overX, overY);
                    titleRight.invalidate();
                    scrollerCompatLeft.fling(titleLeft.getScrollX(), startY, velocityX, velocityY, minX,
                            scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), minY, maxY, overX, overY);
                    titleLeft.invalidate();
                    // scrollXPos takes the final fling offset so later binds line up new rows with
                    // the headers.
                    scrollXPos = scrollerCompatLeft.getFinalX();
                } else if (touchDownX >= (UICalculator.getWidth(activity) - (isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3))) {
                    if (DEBUG) {
                        Log.d(TAG, "fling 右邊==" + titleLeft.getScrollX() + "==" + titleRight.getScrollX());
                    }
                    scrollerCompatRight.fling(titleRight.getScrollX(), startY, velocityX, velocityY, minX,
                            scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), minY, maxY, overX, overY);
                    titleRight.invalidate();
                    scrollerCompatLeft.fling(titleLeft.getScrollX(), startY, -velocityX, velocityY, minX,
                            scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), minY, maxY, overX, overY);
                    titleLeft.invalidate();

                    if (DEBUG) {
                        Log.d(TAG, ((scrollerMaxColumn * verticalColumnWidth) + "===" + overX));
                    }
                    scrollXPos = scrollerCompatRight.getFinalX();
                } else {
                    return;
                }

                // Invalidates the data layouts of every visible row so they redraw while the
                // scrollers run.
                for (int i = 0; i < expandableListView.getChildCount(); i++) {
                    if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                        expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).invalidate();
                        expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).invalidate();
                    }
                }
                if (DEBUG) {
                    Log.d(TAG, "onFling scrollXPos=" + scrollXPos + ":velocityX=" + velocityX);
                }
            }

            @Override
            public void onOpenLeftMenu() {
            }

            @Override
            public void onPulling(int refreshType, String message) {
            }

            @Override
            public void onRefreshing(int refreshType, String message) {
            }

            @Override
            public void onSliding(int moveDistanceX) {

                if (DEBUG) {
                    Log.d(TAG, "moveDistanceX=" + moveDistanceX);
                }
                if (touchDownX <= (isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3)) {
                    moveDistanceX = -moveDistanceX;
                } else if (touchDownX >= (UICalculator.getWidth(activity) - (isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3))) {

                } else {
                    return;
                }
                // Dragging back past the start snaps every visible row and both headers to the
                // rest position.
                if ((titleRight.getScrollX() <= 0) && (moveDistanceX < 0)) {
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).scrollTo(0, 0);
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).scrollTo(0, 0);
                        }
                    }
                    titleLeft.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    titleRight.scrollTo(0, 0);
                    scrollXPos = 0;
                } else if (titleRight.getScrollX() > scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth) && (moveDistanceX > 0)) {
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data)
                                    .scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data)
                                    .scrollTo(-scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                        }
                    }
                    titleLeft.scrollTo(0, 0);
                    titleRight.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    scrollXPos = scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                } else {
                    // Within range, the right side scrolls by the distance and the left side by
                    // its negative, and scrollXPos accumulates the distance.
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).scrollBy(moveDistanceX, 0);
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).scrollBy(-moveDistanceX, 0);
                        }
                    }
                    titleLeft.scrollBy(-moveDistanceX, 0);
                    titleRight.scrollBy(moveDistanceX, 0);
                    scrollXPos += moveDistanceX;

                }
                if (DEBUG) {
                    Log.d(TAG, "onSliding scrollXPos=" + scrollXPos);
                }
            }

            @Override
            public void onTouchDown(float x, float y) {
                // Stored for the zone checks in onFling and onSliding.
                touchDownX = x;
            }

            @Override
            public void onTouchUp(float x, float y) {
                touchUpX = x;
            }
        });

        // No expand arrows, since groups have no children. A cache colour hint of 0 is
        // transparent.
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setOnGroupExpandListener(null);
        // The first bind runs through the handler like later ones. With no data yet the list shows
        // whatever the current optionData holds.
        mainHandler.sendEmptyMessage(SET_ADTAPTER);
        // Navigation is disabled until data is loaded, so the product cannot be switched during
        // the first query.
        if (isPortrait) {
            verticalPrevBtn.setEnabled(false);
            verticalPrevBtn.setClickable(false);

            verticalNextBtn.setEnabled(false);
            verticalNextBtn.setClickable(false);
            if (verticalRotateBtn != null) {
                verticalRotateBtn.setEnabled(false);
                verticalRotateBtn.setClickable(false);
            }
            titleView.setEnabled(false);
            titleView.setClickable(false);
        } else {
            if (horizentalUpBtn != null) {
                horizentalUpBtn.setClickable(false);
                horizentalUpBtn.setEnabled(false);
            }
            if (horizentalDownBtn != null) {
                horizentalDownBtn.setEnabled(false);
                horizentalDownBtn.setClickable(false);
            }
            if (horizentalRotateBtn != null) {
                horizentalRotateBtn.setEnabled(false);
                horizentalRotateBtn.setClickable(false);
            }
            if (changeMonthBtn != null) {
                changeMonthBtn.setEnabled(false);
                changeMonthBtn.setClickable(false);
            }
        }
        if (isPortrait) {
            functionCallback.setBottomMenuEnable(true);
        } else {
            functionCallback.setBottomMenuEnable(false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPortrait) {
            getCustomActionBar().show();
        } else {
            getCustomActionBar().hide();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (NetworkManager.getInstance().isConnect(isOSF ? "E" : "S")) {
            queryOptEx();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PublishTelegram.getInstance().deregister(isOSF ? "e" : "P");
        NetworkManager.getInstance().removeObserver(this.pushOptEx);
        functionCallback.dismissProgressDialog();
        mainHandler.removeCallbacksAndMessages(null);
        callAnimationHandler.removeCallbacksAndMessages(null);
        putAnimationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBundle("mCodePosition", mCodePosition);
        savedInstanceState.putBundle("mPositionCode", mPositionCode);
        savedInstanceState.putString("inMonth", inMonth);
        savedInstanceState.putInt("optionProductsIndex", optionProductsIndex);
        savedInstanceState.putBoolean("isPortrait", isPortrait);
        savedInstanceState.putParcelable("optionData", optionData);
        savedInstanceState.putParcelable("stkItem", stkItem);
        savedInstanceState.putBundle("updateTime", updateTime);
        savedInstanceState.putBundle("updateFlag", updateFlag);

        savedInstanceState.putStringArrayList("functionIDs", functionIds);
        savedInstanceState.putStringArrayList("functionNames", functionNames);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                if (optionData != null && optionData.getExercisePriceList() != null && optionData.getExercisePriceList().length > 0) {
                    ArrayList<STKItem> itemArray = new ArrayList<STKItem>();
                    String category2Name = getActionBarTitle().getText().toString();
                    for (int i = 0; i < optionData.getExercisePriceList().length; i++) {
                        STKItem callItem = new STKItem();
                        STKItem putItem = new STKItem();
                        callItem.code = optionData.getCallCodes()[i];
                        callItem.name = (category2Name + optionData.getExercisePriceList()[i] + "C");
                        callItem.marketType = optionData.getOptionById(callItem.code).marketType;
                        itemArray.add(callItem);
                        putItem.code = optionData.getPutCodes()[i];
                        putItem.name = (category2Name + optionData.getExercisePriceList()[i] + "P");
                        putItem.marketType = optionData.getOptionById(putItem.code).marketType;
                        itemArray.add(putItem);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AddCustomList");
                    Bundle config = new Bundle();
                    config.putBoolean("isOption", true);
                    config.putParcelableArrayList("ItemSet", itemArray);
                    bundle.putBundle("Config", config);
                    functionCallback.doFunctionEvent(bundle);
                } else {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                }
                break;
        }
        // The superclass also receives every result, whether or not it was handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void setActionBar(LayoutInflater inflater, ViewGroup container) {
        // The multiple-window show mode uses the normal action bar layout; any other mode uses the
        // option layout.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        } else {
            actionBarView = inflater.inflate(R.layout.actionbar_option_t_frame, container, false);
        }
    }

    /**
     * Called with the product name, the month and the orientation whenever the month title needs
     * redrawing.
     */
    public abstract void setVerticalSelectMonthText(String title, String b, boolean isPortrated);

    /**
     * Colour hooks: header background and text are used by createColumnTitle and initScroller, and
     * the strike column colours by getGroupView.
     */
    public abstract int setTitleBackqgoundColor();

    public abstract int setTitleTextColor();

    public abstract int setDVNormalTextColor();

    public abstract int setDVDataBackgroundColor();

    public abstract int setDVTextColor();

    /**
     * Height of the row holding the call and put labels, applied in onCreateView.
     */
    public abstract int setCallPutHeight();

    /**
     * Read from the arguments in onCreate. It switches the query, month picker and titles to the
     * flex data path.
     */
    protected boolean isFlex;

    /**
     * Parses the flex strings into per-month arrays. The month key of an expiry is its characters
     * at indexes 2 and 3, so each expiry needs at least four characters. Keys stay in first-seen
     * order through the LinkedHashSet: expiries "ab12", "cd12" and "ef34" give labels [all, "12",
     * "34"] and groups [all three], ["ab12", "cd12"] and ["ef34"].
     */
    protected void setupFlexOption(FlexOptionData flexData) {
        expiryDates = flexData.getExpiryDate().split(",");
        int monthCount = expiryDates.length;
        String[] expiryDate3 = new String[monthCount];

        for (int i = 0; i < expiryDates.length; i++) {
            expiryDate3[i] = expiryDates[i].substring(2, 4);
        }
        Set<String> uniqueCheckMap = new LinkedHashSet<String>();
        for (int i = 0; i < monthCount; i++) {
            uniqueCheckMap.add(expiryDate3[i]);
        }
        monthLabels = new ArrayList<>();
        monthGroups = new ArrayList<>();
        monthLabels.add("全部月份");
        Object[] templates = uniqueCheckMap.toArray();
        for (int j = 0; j < templates.length; j++) {
            monthLabels.add((String) templates[j]);
        }
        for (int i = 0; i < monthLabels.size(); i++) {
            String[] template2 = new String[expiryDates.length];
            for (int j = 0; j < expiryDates.length; j++) {
                template2[j] = expiryDates[j];
            }
            if (i == 0) {
                monthGroups.add(new ArrayList<String>(Arrays.asList(template2)));
            } else {
                ArrayList<String> temp = new ArrayList<>();
                for (int j = 0; j < monthCount; j++) {
                    if (expiryDate3[j].equals(monthLabels.get(i))) {
                        temp.add(template2[j]);
                    }
                }
                monthGroups.add(temp);
            }
        }
        // ";" separates months and "," separates items within a month, so strikePriceGroups and
        // flexOptionCodes each get one row per month. The code rows interleave call and put, two
        // codes per strike.
        String[] tmpStrikePrice = flexData.getStrikePrice().split(";");
        int strikePriceCount = tmpStrikePrice.length;
        strikePriceGroups = new String[strikePriceCount][];
        try {
            for (int i = 0; i < strikePriceCount; i++) {
                strikePriceGroups[i] = tmpStrikePrice[i].split(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String[] tmpCodes = flexData.getFlexOption().split(";");
        int codesCount = tmpCodes.length;
        flexOptionCodes = new String[codesCount][];
        try {
            for (int i = 0; i < codesCount; i++) {
                flexOptionCodes[i] = tmpCodes[i].split(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Loads the chain for the current product and month. Pending main-handler messages are dropped
     * first so a queued rebuild or push redraw does not run against the data being replaced. The
     * progress dialog is closed on every failure path and otherwise by SET_ADTAPTER.
     */
    protected void queryOptEx() {
        if (DEBUG) {
            Log.d(TAG, "queryOptEx");
        }
        functionCallback.showProgressDialog();
        mainHandler.removeCallbacksAndMessages(null);
        if (isFlex) {
            // The flex query lists the underlying first and then every code of the selected month,
            // each followed by a comma: "T,c1,p1,c2,p2,".
            StringBuilder sb = new StringBuilder();
            sb.append(flexOptionData.getTargetCode()).append(",");
            for (int i = 0; i < flexOptionCodes[monthIndex].length; i++) {
                sb.append(flexOptionCodes[monthIndex][i]).append(",");
            }
            String codesQuery = sb.toString();
            int result = PublishTelegram.getInstance().send(isOSF ? "E" : "S", FunctionTelegram.getInstance().getSTK(codesQuery), new ICallback() {

                @Override
                public void callback(TelegramData td) {
                    // Success needs both result codes to be 0, and any item returned.
                    if (td.gatewayCode == 0 && td.peterCode == 0) {
                        STKItem item2 = new STKItem();
                        STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));
                        if (stkArray.count > 0) {
                            // The response must hold the underlying at index 0 and then one item
                            // per code in the order sent, because the loop reads entry i + 1 for
                            // code i.
                            optionData.setCount(strikePriceGroups[monthIndex].length);
                            optionData.setMonthList(expiryDates);
                            optionData.setCurrentMonth(expiryDates[monthIndex]);
                            item2 = new STKItem();
                            item2.name = functionNames.get(optionProductsIndex);
                            item2.code = functionIds.get(optionProductsIndex);
                            optionData.setTarget(stkArray.list.get(0));
                            optionData.setExercisePriceList(strikePriceGroups[monthIndex]);
                            String[] calls = new String[strikePriceGroups[monthIndex].length];
                            String[] puts = new String[strikePriceGroups[monthIndex].length];
                            String[] codes = flexOptionCodes[monthIndex];
                            // Codes alternate call/put; the first queried item is the underlying.
                            for (int i = 0; i < codes.length; i++) {
                                optionData.setOptionPosition(i, codes[i]);
                                // Even indexes are calls and odd ones puts, both in row i / 2;
                                // codes 4 and 5, for example, fill row 2.
                                if ((i % 2) == 0) {
                                    optionData.setCallPositionByCode(codes[i], i / 2);
                                    calls[i / 2] = codes[i];
                                } else {
                                    optionData.setPutPositionByCode(codes[i], (int) (Math.floor(i / 2)));
                                    puts[i / 2] = codes[i];
                                }
                                item2 = stkArray.list.get(i + 1);
                                optionData.setOptionById(codes[i], item2);
                            }
                            optionData.setCallCodes(calls);
                            optionData.setPutCodes(puts);
                            exercisePrices = optionData.getExercisePriceList();
                            targetName = optionData.getTarget().name;
                            inMonth = optionData.getCurrentMonth();
                            String[] months = optionData.getMonthList();
                            monthNames = new String[months.length];
                            for (int i = 0; i < months.length; i++) {
                                monthNames[i] = optionData.getTarget().name + months[i];
                            }
                            // Month switching is offered only when there is more than one month; a
                            // single month removes the click handler.
                            if (monthNames.length > 1) {
                                titleView.setOnClickListener(titleClickListener());
                            } else {
                                titleView.setOnClickListener(null);
                            }
                            if (!isPortrait) {
                                if (monthNames.length > 1) {
                                    changeMonthBtn.setOnClickListener(horizentalChangeClick);
                                } else {
                                    changeMonthBtn.setOnClickListener(null);
                                }
                            }
                            mainHandler.sendEmptyMessage(HANDLER_CALL_BACK_OPTEX);
                        } else {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockError"));
                            functionCallback.dismissProgressDialog();
                        }
                    } else {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockError"));
                        functionCallback.dismissProgressDialog();
                    }
                }

                @Override
                public void callbackTimeout() {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockTimeout"));
                    functionCallback.dismissProgressDialog();
                }
            });
            // A negative result means the send itself failed, so no callback will come and the
            // dialog is closed here.
            if (result < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(result));
                functionCallback.dismissProgressDialog();
            }
        } else {
            String codesQuery = "";
            int result = PublishTelegram.getInstance().send(isOSF ? "E" : "S",

                    FunctionTelegram.getInstance().getOptEx(functionIds == null ? codesQuery : (isAllMonth ? "*" : "") + functionIds.get(optionProductsIndex), 0, 9999, inMonth, true,
                            TradeImpl.accInfo.check("enableOptionsContractExpiresOnFri"), com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract), new ICallback() {
                        @Override
                        public void callback(TelegramData td) {
                            if (td.peterCode == 0 && td.gatewayCode == 0) {
                                // The parsed chain replaces optionData entirely, so references to
                                // the old object no longer match what the list shows.
                                optionData = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(td.content));
                                if (optionData != null) {
                                    count = optionData.getOptionList().size() / 2;
                                    String[] months = optionData.getMonthList();
                                    monthNames = new String[months.length];
                                    for (int i = 0; i < months.length; i++) {
                                        // Each month string is split on "Opt" and the part after
                                        // it is used; a leading "*" marks the all-month variant,
                                        // which is stripped and given MONTH_NAME plus ALL_NAME.
                                        // "XOpt06" gives "06" plus MONTH_NAME, and a string
                                        // without "Opt" throws.
                                        String month = months[i].split("Opt")[1];
                                        if (month.startsWith("*")) {
                                            monthNames[i] = month.substring(1, month.length()) + messageProperties.getProperty("MONTH_NAME") + messageProperties.getProperty("ALL_NAME");
                                        } else {
                                            monthNames[i] = month + messageProperties.getProperty("MONTH_NAME");
                                        }
                                    }
                                    if (monthNames.length > 1) {
                                        titleView.setOnClickListener(titleClickListener());
                                    } else {
                                        titleView.setOnClickListener(null);
                                    }
                                    if (!isPortrait) {
                                        if (monthNames.length > 1) {
                                            changeMonthBtn.setOnClickListener(horizentalChangeClick);
                                        } else {
                                            changeMonthBtn.setOnClickListener(null);
                                        }
                                    }
                                    exercisePrices = optionData.getExercisePriceList();
                                    inMonth = optionData.getCurrentMonth();
                                    total = count * 2;
                                    // Registers the underlying first and then every option code
                                    // for push, and adds the observer only once, so requeries do
                                    // not duplicate callbacks.
                                    String[] codes = optionData.getOptionList().keySet().toArray(new String[0]);

                                    String[] registCodes = new String[codes.length + 1];
                                    for (int i = 0; i < (codes.length + 1); i++) {
                                        if (i == 0) {
                                            registCodes[0] = optionData.getTarget().code;
                                        } else {
                                            registCodes[i] = codes[i - 1];
                                        }
                                    }
                                    targetName = optionData.getTarget().name;
                                    PublishTelegram.getInstance().register(isOSF ? "e" : "P", registCodes);
                                    if (!NetworkManager.getInstance().hasObserver(pushOptEx)) {
                                        NetworkManager.getInstance().addObserver(pushOptEx);
                                    } else {
                                        if (DEBUG) {
                                            Log.d(TAG, "pushOptEx hasObserver");
                                        }
                                    }
                                    // findBalancePrice runs before the message is posted, so the
                                    // highlight row and scroll target are ready when the list is
                                    // rebuilt.
                                    findBalancePrice();
                                    mainHandler.sendEmptyMessage(HANDLER_CALL_BACK_OPTEX);
                                } else {
                                    ToastUtility.showMessage(activity, td.message);
                                    functionCallback.dismissProgressDialog();
                                }
                            } else {
                                ToastUtility.showMessage(activity, td.message);
                                functionCallback.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            functionCallback.dismissProgressDialog();
                        }
                    });
            if (result < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(result));
                functionCallback.dismissProgressDialog();
            }
        }
    }

    @Override
    protected void onNetworkStatusChanged(NetworkStatus networkStatus) {
        if (networkStatus.status == 0) {
            if (networkStatus.serverName.equals(isOSF ? "E" : "S")) {
                queryOptEx();
            } else if (networkStatus.serverName.equals(isOSF ? "e" : "P")) {
                if (optionData.getTarget() != null) {
                    String[] codes = optionData.getOptionList().keySet().toArray(new String[0]);

                    String[] registCodes = new String[codes.length + 1];
                    for (int i = 0; i < (codes.length + 1); i++) {
                        if (i == 0) {
                            registCodes[0] = optionData.getTarget().code;
                        } else {
                            registCodes[i] = codes[i - 1];
                        }
                    }
                    targetName = optionData.getTarget().name;
                    PublishTelegram.getInstance().register(isOSF ? "e" : "P", registCodes);
                }
            }
        } else {
            functionCallback.dismissProgressDialog();
        }
    }

    public abstract TextView getActionBarTitle();

    public abstract View.OnClickListener titleClickListener();

    public abstract void showActionBarTitleSpinnerIco();

    private void showSpinerIco() {
        // Delegates to the subclass, which decides how the action bar title shows its dropdown
        // icon.
        showActionBarTitleSpinnerIco();
    }

    /**
     * Landscape month button. Non-flex chains use a list dialog of monthNames; flex chains use the
     * bottom expiry dialog with the month tabs built in setupFlexOption.
     */
    private View.OnClickListener horizentalChangeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isFlex) {
                if (DEBUG) {
                    Log.d(TAG, "橫式切換月份");
                }
                // Rewrites monthNames in place, turning any "*" marker into the ALL_NAME suffix so
                // the list shows readable labels.
                for (int i = 0; i < monthNames.length; i++) {
                    if (monthNames[i].contains("*")) {
                        monthNames[i] = monthNames[i].replace("*", "") + messageProperties.getProperty("ALL_NAME");
                    }
                }

                monthDialog = DialogUtility.showMenuAlertDialog(activity, monthNames, messageProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", "切換月份"), true, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        if (DEBUG) {
                            Log.d(TAG, "which=" + which);
                        }
                        if (monthNames[which].contains(messageProperties.getProperty("ALL_NAME"))) {
                            isAllMonth = true;
                        } else {
                            isAllMonth = false;
                        }

                        // The query month is the part of the label before the first "月" character,
                        // and ALL_NAME in the label selects the all-month query.
                        inMonth = monthNames[which].split("月")[0];
                        queryOptEx();
                        monthDialog.dismiss();
                    }
                });
                monthDialog.show();
            } else {

                BottomOptionExpiryDateDialog dialogOpetionT = DialogUtility.showBottomOptionExpiryDateDialog(activity);
                dialogOpetionT.setInitFullHeight(true);
                dialogOpetionT.setPageTabTitle(monthLabels, monthGroups);
                dialogOpetionT.setItemClickListener(date -> {
                    // The chosen date is matched, minus its first two characters, against
                    // expiryDates. The last match wins and no match falls back to 0. inMonth then
                    // takes that month's label.
                    monthIndex = 0;
                    for (int j = 0; j < expiryDates.length; j++) {
                        if (expiryDates[j].equals(date.substring(2))) {
                            monthIndex = j;
                        }
                    }
                    inMonth = monthNames[monthIndex];
                    queryOptEx();

                    dialogOpetionT.dismiss();
                });
                dialogOpetionT.showDialog(activity);
            }

        }
    };

    /**
     * Opens stock detail for the calls, with the whole call list and the tapped row as the start
     * position. From landscape it first flips the state and requests portrait, without rebuilding
     * the layout here.
     */
    protected void showCallStockDetail(int position) {
        if (!isPortrait) {
            getCustomActionBar().show();
            isPortrait = !isPortrait;
            scrollerMaxColumn = titleCount - 2;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "StockDetail");
        Bundle config = new Bundle();
        ArrayList<STKItem> item1 = new ArrayList<STKItem>();
        for (int i = 0; i < optionData.getCallCodes().length; i++) {
            item1.add(optionData.getOptionById(optionData.getCallCodes()[i]));
        }
        config.putParcelableArrayList("ItemSet", item1);
        config.putInt("ItemPosition", position);
        bundle.putBundle("Config", config);

        functionCallback.doFunctionEvent(bundle);
    }

    /**
     * Put-side mirror of showCallStockDetail, passing the whole put list.
     */
    protected void showPutStockDetail(int position) {
        if (!isPortrait) {
            getCustomActionBar().show();
            isPortrait = !isPortrait;
            scrollerMaxColumn = titleCount - 2;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "StockDetail");
        Bundle config = new Bundle();
        ArrayList<STKItem> item2 = new ArrayList<STKItem>();
        for (int i = 0; i < optionData.getPutCodes().length; i++) {
            item2.add(optionData.getOptionById(optionData.getPutCodes()[i]));
        }
        config.putParcelableArrayList("ItemSet", item2);
        config.putInt("ItemPosition", position);
        bundle.putBundle("Config", config);
        functionCallback.doFunctionEvent(bundle);
    }

    public abstract void setVerticalActionBar();

    public abstract void setSubTitleVisibleStatus();

    protected void verticalLayout() {
        // Builds the portrait subtitle bar and rotate button. The subtitle shows "--" until data
        // arrives, and the button state is refreshed at the end.
        getCustomActionBar().show();
        setSubTitleVisibleStatus();
        horizentalSubTitleLayout.setVisibility(View.GONE);
        setVerticalActionBar();
        verticalSubTitle = (TextView) rootView.findViewById(R.id.option_t_frame_vertical_sub_title);
        UICalculator.setAutoText(verticalSubTitle, "--", (int) (UICalculator.getWidth(activity) - subTitlePadding), subTitleTextSize, Color.YELLOW);
        verticalRotateBtn = (ImageButton) rootView.findViewById(R.id.option_t_frame_vertical_rotate_btn);
        verticalRotateBtn.setContentDescription("選擇權旋轉");
        verticalRotateBtn.setImageResource(R.drawable.ic_screen_rotate);
        verticalRotateBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        verticalRotateBtn.getLayoutParams().height = vertialBtnWidthHeight;
        verticalRotateBtn.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10f);
        verticalRotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.d(TAG, "直式旋轉");
                }
                // Rotation order matters: flip the flag, request the orientation and set
                // scrollerMaxColumn before initScroller and createColumnTitle read them, then
                // rebuild the layout, hide the list and let HANDLER_ROTATE rebind it.
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                scrollerMaxColumn = titleCount - 3;
                initScroller();
                createColumnTitle();
                horizentalLayout();
                rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(HANDLER_ROTATE);
            }
        });
        switchBtnStatus(optionProductsIndex);
    }

    private void horizentalLayout() {
        // Builds the landscape subtitle bar with the month button, the rotate button and the
        // product up and down buttons, then refreshes their state.
        getCustomActionBar().hide();
        verticalSubTilteMainLayout.setVisibility(View.GONE);
        horizentalSubTitleLayout.setVisibility(View.VISIBLE);
        changeMonthBtn = (DratetoButton) horizentalSubTitleLayout.findViewById(R.id.option_t_frame_change_month_btn);
        changeMonthBtn.getLayoutParams().height = horizentalBtnHeight;
        UICalculator.setAutoText(changeMonthBtn, inMonth, (int) (UICalculator.getWidth(activity)) / 6, btnTextSize, Color.WHITE);
        // The month button stays clickable unless a single month is known; with no month list yet
        // it is still wired.
        if (monthNames != null && monthNames.length <= 1) {
            changeMonthBtn.setOnClickListener(null);
        } else {
            changeMonthBtn.setOnClickListener(horizentalChangeClick);
        }
        horizentalSubTitle = (TextView) horizentalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_sub_title);
        UICalculator.setAutoText(horizentalSubTitle, "--", (int) (UICalculator.getWidth(activity) - subTitlePadding), subTitleTextSize, Color.YELLOW);
        horizentalRotateBtn = (ImageButton) horizentalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_rotate_btn);
        horizentalRotateBtn.setContentDescription("橫式旋轉鈕");
        horizentalRotateBtn.setImageResource(R.drawable.ic_screen_rotate);
        horizentalRotateBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        horizentalRotateBtn.getLayoutParams().height = horizentalBtnHeight;
        horizentalRotateBtn.getLayoutParams().width = UP_DN_BTN_SIZE;
        horizentalRotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.d(TAG, "橫式旋轉");
                }
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                scrollerMaxColumn = titleCount - 2;
                initScroller();
                createColumnTitle();
                verticalLayout();
                rootView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(HANDLER_ROTATE);
            }
        });

        horizentalUpBtn = (DratetoButton) horizentalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_up_btn);
        horizentalUpBtn.getLayoutParams().width = UP_DN_BTN_SIZE;
        horizentalUpBtn.getLayoutParams().height = horizentalBtnHeight;
        UICalculator.setAutoText(horizentalUpBtn, getResources().getString(R.string.BtnPageUp), UP_DN_BTN_SIZE - btnTextSize, btnTextSize, Color.WHITE);
        horizentalUpBtn.setVisibility(View.VISIBLE);
        horizentalUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.d(TAG, "橫式更換上一檔");
                }
                // Navigation is disabled while reloading. The index steps down, never below 0, and
                // the month and all-month flag are reset so the server picks the month for the new
                // product.
                switchBtnStatus(true);
                isAllMonth = false;
                if (optionProductsIndex <= 0) {
                    optionProductsIndex = 0;
                } else {
                    optionProductsIndex = optionProductsIndex - 1;
                }
                inMonth = "";
                queryOptEx();
            }
        });

        horizentalDownBtn = (DratetoButton) horizentalSubTitleLayout.findViewById(R.id.option_t_frame_horizental_dn_btn);
        horizentalDownBtn.getLayoutParams().width = UP_DN_BTN_SIZE;
        horizentalDownBtn.getLayoutParams().height = horizentalBtnHeight;
        UICalculator.setAutoText(horizentalDownBtn, getResources().getString(R.string.BtnPageDown), UP_DN_BTN_SIZE - btnTextSize, btnTextSize, Color.WHITE);
        horizentalDownBtn.setVisibility(View.VISIBLE);
        horizentalDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.d(TAG, "橫式更換下一檔");
                }
                switchBtnStatus(true);
                isAllMonth = false;
                // Steps to the next product, never past the last, then reloads like the up button.
                if (optionProductsIndex >= (functionIds.size() - 1)) {
                    optionProductsIndex = functionIds.size() - 1;
                } else {
                    optionProductsIndex = optionProductsIndex + 1;
                }
                inMonth = "";
                queryOptEx();
            }
        });
        switchBtnStatus(optionProductsIndex);
    }

    /**
     * Sets the prev and next controls from the selected index and clamps optionProductsIndex at
     * the first and last entries. With three products, index 2 enables prev and disables next. A
     * single product disables both and hides them. It also re-enables the rotate and month
     * controls that onCreateView disabled.
     */
    protected void switchBtnStatus(int selectedItem) {
        if (DEBUG) {
            Log.d(TAG, "switchRightUpBtnStatus=" + selectedItem);
        }
        if (selectedItem == 0) {
            optionProductsIndex = 0;
            if (isPortrait) {
                if (functionIds.size() > 1) {
                    verticalPrevBtn.setClickable(false);
                    verticalPrevBtn.setEnabled(false);

                    verticalNextBtn.setClickable(true);
                    verticalNextBtn.setEnabled(true);
                } else {
                    verticalPrevBtn.setClickable(false);
                    verticalPrevBtn.setEnabled(false);

                    verticalNextBtn.setClickable(false);
                    verticalNextBtn.setEnabled(false);
                    verticalPrevBtn.setVisibility(View.INVISIBLE);
                    verticalNextBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                // In landscape with several products, the rotate button moves left of the up
                // button; with one product it aligns to the parent's right edge and the up and
                // down buttons are removed with GONE.
                if (functionIds.size() > 1) {
                    ((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    ((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.option_t_frame_horizental_up_btn);
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);

                    horizentalDownBtn.setClickable(true);
                    horizentalDownBtn.setEnabled(true);
                } else {
                    ((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);

                    horizentalDownBtn.setClickable(false);
                    horizentalDownBtn.setEnabled(false);
                    horizentalUpBtn.setVisibility(View.GONE);
                    horizentalDownBtn.setVisibility(View.GONE);
                }
            }
        } else if (selectedItem >= (functionIds.size() - 1)) {
            if (DEBUG) {
                Log.d(TAG, "switchRightUpBtnStatus:" + optionProductsIndex);
            }
            optionProductsIndex = functionIds.size() - 1;
            if (isPortrait) {
                if (functionIds.size() > 1) {
                    verticalPrevBtn.setClickable(true);
                    verticalPrevBtn.setEnabled(true);

                    verticalNextBtn.setClickable(false);
                    verticalNextBtn.setEnabled(false);
                } else {
                    verticalPrevBtn.setClickable(false);
                    verticalPrevBtn.setEnabled(false);

                    verticalNextBtn.setClickable(false);
                    verticalNextBtn.setEnabled(false);
                    verticalPrevBtn.setVisibility(View.INVISIBLE);
                    verticalNextBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                if (functionIds.size() > 1) {
                    horizentalUpBtn.setClickable(true);
                    horizentalUpBtn.setEnabled(true);

                    horizentalDownBtn.setClickable(false);
                    horizentalDownBtn.setEnabled(false);
                } else {
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);

                    horizentalDownBtn.setClickable(false);
                    horizentalDownBtn.setEnabled(false);
                    horizentalUpBtn.setVisibility(View.INVISIBLE);
                    horizentalDownBtn.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "switchRightUpBtnStatus:" + optionProductsIndex);
            }
            if (isPortrait) {
                if (functionIds.size() > 1) {
                    verticalPrevBtn.setClickable(true);
                    verticalPrevBtn.setEnabled(true);

                    verticalNextBtn.setClickable(true);
                    verticalNextBtn.setEnabled(true);
                } else {
                    verticalPrevBtn.setClickable(false);
                    verticalPrevBtn.setEnabled(false);

                    verticalNextBtn.setClickable(false);
                    verticalNextBtn.setEnabled(false);
                }
            } else {
                if (functionIds.size() > 1) {
                    horizentalUpBtn.setClickable(true);
                    horizentalUpBtn.setEnabled(true);

                    horizentalDownBtn.setClickable(true);
                    horizentalDownBtn.setEnabled(true);
                } else {
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);

                    horizentalDownBtn.setClickable(false);
                    horizentalDownBtn.setEnabled(false);
                }
            }
        }
        // Only the rotate control of the current orientation is enabled, and only if it exists.
        if (isPortrait && verticalRotateBtn != null) {
            verticalRotateBtn.setEnabled(true);
            verticalRotateBtn.setClickable(true);
        } else {
            if (horizentalRotateBtn != null) {
                horizentalRotateBtn.setEnabled(true);
                horizentalRotateBtn.setClickable(true);
            }
        }
        if (isPortrait) {
            titleView.setEnabled(true);
            titleView.setClickable(true);
        } else {
            changeMonthBtn.setEnabled(true);
            changeMonthBtn.setClickable(true);
        }
    }

    /**
     * true disables both navigation buttons of the current orientation during a reload; false does
     * nothing. The int overload enables them again after the list is bound.
     */
    protected void switchBtnStatus(boolean isReload) {
        if (isReload) {
            if (isPortrait) {
                verticalPrevBtn.setClickable(false);
                verticalPrevBtn.setEnabled(false);

                verticalNextBtn.setClickable(false);
                verticalNextBtn.setEnabled(false);
            } else {
                horizentalUpBtn.setClickable(false);
                horizentalUpBtn.setEnabled(false);

                horizentalDownBtn.setClickable(false);
                horizentalDownBtn.setEnabled(false);
            }
        }
    }
}
