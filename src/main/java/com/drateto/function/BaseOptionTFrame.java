/*
 * Shows an option chain as a T-shaped quote table, with calls on the left, strike prices in the
 * middle and puts on the right, one strike per row, and keeps it live from a push feed. queryOptEx
 * asks the query server ("S", or "E" when isOSF) for the chain and stores the parsed OptionData.
 * It then registers the target and every option code on the push server ("P" or "e") and posts
 * HANDLER_CALL_BACK_OPTEX, which posts SET_ADTAPTER to rebuild CustomAdapter and scroll to the
 * strike that findBalancePrice picks. The pushOptEx observer merges pushed fields into optionData,
 * records which columns changed and posts HANDLER_PUSH_DATA, which schedules a stepped highlight
 * on the matching row. The left and right column groups scroll as mirror images through three
 * ScrollerCompat instances shared by the title bars and every row, and rotation rebuilds titles
 * and adapter with new column widths.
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
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.OptionTFrameRowView;
import com.drateto.widget.utility.DialogUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class BaseOptionTFrame extends BaseFragment {

    /**
     * Gates every Log.d call in this class; with it false, the DEBUG blocks do nothing.
     */
    private static boolean DEBUG = false;
    private final String TAG = "BaseOptionTFrame";

    /**
     * A push highlight runs in steps ANIMATION_RANGE_TIME apart until TOTAL_ANIMATION_TIME is
     * reached, so a row gets messages at 0, 250, 500, 750, 1000 and 1250 ms, six steps in all. The
     * total is also handed to each row view through setTotalAnimationTime.
     */
    private final int TOTAL_ANIMATION_TIME = 1500;
    private final int ANIMATION_RANGE_TIME = 250;
    /**
     * How long, in milliseconds, a flashed underline under time, price or change stays visible
     * before dismissUnderline hides it.
     */
    private final int FLASH_LINE_TIME = 800;
    private int FLASH_LINE_COLOR;

    /**
     * UP_DN_BTN_SIZE and the other sizes below are filled in onCreate from
     * UICalculator.getRatioWidth, so they scale with the screen rather than being fixed pixels.
     */
    private int UP_DN_BTN_SIZE = 0;
    private int columnHeight;
    /**
     * Computed in initScroller rather than onCreate, because its base changes with orientation on
     * newer platform versions; width / 7 gives three call columns, the strike column and three put
     * columns in landscape.
     */
    private int horizentalColumnWidth;

    /**
     * One fifth of the screen width, which fits two call columns, the strike column and two put
     * columns in portrait.
     */
    private int verticalColumnWidth;
    private int timePriceUpdnTextSize;
    private int columnTitleTextSize;
    private int dataTextSize;

    private int rotateBtnSize;

    private int horizentalBtnHeight;

    private int vertialBtnWidthHeight;
    private int FLASH_LINE_HEIGHT = 3;

    /**
     * Formats the target's change against yesterday's close with two decimals, for example 5.5
     * becomes "5.50".
     */
    private DecimalFormat priceFormat = null;
    private CustomAdapter dataAdapter;

    /**
     * Both position bundles are created empty on a fresh start and are saved and restored with the
     * instance state; getGroup looks up an option code in mPositionCode by the row index as a
     * string.
     */
    private Bundle mCodePosition;

    private Bundle mPositionCode;

    /* 履約價 */
    private String[] exercisePrices;

    /**
     * Month sent to getOptEx. It is cleared when the product changes, set from the month dialog,
     * and replaced with optionData.getCurrentMonth() after each successful query.
     */
    protected String inMonth = "";

    /**
     * Index into functionIds and functionNames for the product being shown; switchBtnStatus(int)
     * clamps it to the first or last entry.
     */
    protected int optionProductsIndex = 0;
    /* 月份的名字如 4月 ， 5月*/
    protected String[] monthNames;
    /**
     * Replaced as a whole on each successful query; push updates mutate the items inside it in
     * place.
     */
    protected OptionData optionData;
    /**
     * The three column arrays share indices: columnTitle[i] is the label for columnLeftKey[i], and
     * columnRightKey is columnLeftKey reversed so that both sides meet at the strike column with
     * the same field.
     */
    private String[] columnTitle;
    private String[] columnLeftKey;
    private String[] columnRightKey;
    /**
     * Number of data columns per side, 12 with the arrays built in onCreate.
     */
    private int titleCount;
    /* 現在平值 */
    private String currentDV;
    /* 現在平值的陣列position */
    private int currentDVPorision;
    protected DratetoDialog monthDialog;

    /**
     * How many columns each side can scroll by: titleCount - 2 in portrait (two columns visible)
     * and titleCount - 3 in landscape (three visible), so 10 or 9 with twelve columns.
     */
    private int scrollerMaxColumn = 0;

    private FinanceDataLayout titleLeft;
    private FinanceDataLayout titleRight;

    /**
     * One scroller per column group. They are created once and reused across rotations, and each
     * is shared between a title bar and the data layouts of every row.
     */
    private ScrollerCompat scrollerCompatLeft;
    private ScrollerCompat scrollerCompatRight;
    private ScrollerCompat scrollerCompatMain;

    protected TextView titleMonthView;
    protected ArrayList<String> functionIds;
    private ArrayList<String> functionNames;

    protected int buttonTextSize;

    protected int subTitleTextSize;
    protected boolean isOSF = false;
    private TextView time;
    private TextView price;
    private TextView upDnPrice;

    /**
     * count is half the size of the option list, one call and one put per strike, and total is
     * count * 2.
     */
    private int count = 0;
    private int total = 0;
    /**
     * Pixel offset of the right column group. When it is 0, getGroupView puts rebound rows back at
     * their start position; otherwise rows copy the right title's scroll.
     */
    private int scrollXPos = 0;

    /**
     * Where the finger went down decides which side a drag or fling belongs to: the call area on
     * the left, the put area on the right, or the middle, which is ignored.
     */
    private float touchDownX;

    private float touchUpX;
    private String targetName;
    private String marketType;

    /**
     * up dn 上下一檔
     */
    protected View verticalUpBtn;
    protected View verticalDnBtn;
    private RelativeLayout verticalSubTilteMainLayout;
    protected ImageButton verticalRotateBtn;
    protected TextView verticalSubTitle;
    protected View actionBarView;

    protected boolean isPortrait = true;
    /**
     * Stays false until the first push arrives, so the underline flash in updateTimePriceUpDn is
     * skipped for values filled in by the initial query.
     */
    private boolean isPush = false;
    private FinanceListExpanableListView expandableListView;
    private LinearLayout right_actionbar_layout;

    private STKItem stkItem;
    /**
     * Keyed by option code; each entry is a bundle holding the current highlight step time, which
     * the animation handlers fill and pass to the row view.
     */
    private Bundle updateTime;
    private Bundle updateFlag;
    /**
     * Step time of the highlight being scheduled; the loop in HANDLER_PUSH_DATA advances it and
     * the animation handlers overwrite it with the step each message carries.
     */
    private int animationCallTime = 0;
    private int animationPutTime = 0;
    /**
     * First list position to show so that the at-the-money row sits a few rows below the top; see
     * findBalancePrice.
     */
    private int priceBalancePosition = 0;
    /**
     * What values for mainHandler; they only need to be distinct from each other.
     */
    private final int HANDLER_CHANGE_TITLE = 0;
    private final int HANDLER_CALL_BACK_OPTEX = 2;
    private final int SET_ADTAPTER = 3;
    private final int HANDLER_ROTATE = 4;
    private final int HANDLER_PUSH_DATA = 5;
    private final int HANDLER_UPDATE_TARGER = 6;

    /**
     * 選月份時 可選全選
     */
    protected boolean isMonthAll = false;

    private RelativeLayout horizentalSubTilteMainLayout;
    protected TextView horizentalSubTitle;
    protected DratetoButton horizentalChangeMonthBtn;
    protected ImageButton horizentalRotateBtn;
    protected DratetoButton horizentalUpBtn;
    protected DratetoButton horizentalDnBtn;
    protected View contentView;

    /**
     * All view changes after queries, pushes and rotations go through this handler, so they run in
     * order on the handler's thread; once the fragment is destroyed, messages are refused.
     */
    protected Handler mainHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (isDestroyed)
                return false;
            switch (msg.what) {
                case HANDLER_UPDATE_TARGER:
                    // Only the time, price and change header is refreshed for a target push; the
                    // list itself is left as it is.
                    updateTimePriceUpDn(optionData.getTarget());
                    break;
                case HANDLER_PUSH_DATA:
                    // msg.obj holds the pushed option code; an empty code skips the row update but
                    // still refreshes the before-match label below.
                    String code = msg.obj != null ? msg.obj.toString() : "";
                    if (!code.equals("")) {
                        Bundle data = msg.getData();

                        // Whether the code is found among calls or among puts decides which
                        // animation handler drives the highlight.
                        if (optionData
                                .getCallPositionByCode(msg.obj.toString()) >= 0) {
                            // 買權
                            OptionTFrameRowView optionRowView = (OptionTFrameRowView) expandableListView.findViewWithTag(msg.obj.toString());
                            if (optionRowView != null) {
                                animationCallTime = 0;
                                // A new bundle per push restarts the timing for this code, so
                                // steps left over from an earlier push write into the new bundle.
                                Bundle updateTimeBundle = new Bundle();
                                updateTime.putBundle(msg.obj.toString(),
                                        updateTimeBundle);
                                // The loop condition depends only on the step time, because data
                                // does not change inside it. Example: 0, 250, ..., 1250 are
                                // scheduled and the loop ends at 1500, giving six delayed messages
                                // that each carry their own step in arg1.
                                while (data != null && data.size() > 0
                                        && animationCallTime < TOTAL_ANIMATION_TIME) {
                                    optionRowView.setStkItem(optionData.getOptionById(msg.obj.toString()));

                                    if (DEBUG) {
                                        Log.d(TAG, "call set update key==" + data);
                                    }

                                    optionRowView.setUpdateColumnKey(data);
                                    Message message = Message.obtain();
                                    message.what = HANDLER_CALL_PUSH_ANIMATION;
                                    message.obj = optionRowView;
                                    message.arg1 = animationCallTime;
                                    callAnimationHandler.sendMessageDelayed(message, animationCallTime);
                                    animationCallTime += ANIMATION_RANGE_TIME;
                                }
                            }
                            // Clears the flag that pushOptEx set when a call field changed.
                            isUpdateCallPushData = false;
                        } else if (optionData.getPutPositionByCode(msg.obj.toString()) >= 0) {
                            // 賣權
                            OptionTFrameRowView optionRowView = (OptionTFrameRowView) expandableListView.findViewWithTag(msg.obj.toString());
                            if (optionRowView != null) {
                                animationPutTime = 0;
                                // Same scheduling as the call branch, but through
                                // putAnimationHandler and animationPutTime, so call and put
                                // highlights do not share one step counter.
                                Bundle updateTimeBundle = new Bundle();
                                updateTime.putBundle(msg.obj.toString(),
                                        updateTimeBundle);
                                while (data != null && data.size() > 0
                                        && animationPutTime < TOTAL_ANIMATION_TIME) {
                                    optionRowView.setStkItem(optionData.getOptionById(msg.obj.toString()));

                                    if (DEBUG) {
                                        Log.d(TAG, "put set update key==" + data);
                                    }
                                    optionRowView.setUpdateColumnKey(data);

                                    Message message = Message.obtain();
                                    message.what = HANDLER_PUT_PUSH_ANIMATION;
                                    message.obj = optionRowView;
                                    message.arg1 = animationPutTime;
                                    putAnimationHandler.sendMessageDelayed(message, animationPutTime);
                                    animationPutTime += ANIMATION_RANGE_TIME;
                                }
                            }
                            isUpdatePutPushData = false;
                        }
                    }

                    // Runs for every push, including target-only ones, so the before-match label
                    // follows the latest productStatus bit that pushOptEx stored.
                    if (optionData.beforeMatch) {
                        // messageProperties is loaded in onCreate, but it is loaded again here if
                        // it is missing, because the label text comes from it.
                        if (messageProperties == null) {
                            messageProperties = CommonUtility.getMessageProperties(activity);
                        }
                        // 靜默
                        UICalculator.setAutoText((TextView) contentView.findViewById(R.id.option_t_frame_dvprice),
                                messageProperties.getProperty("BEFORE_MATCH"), isPortrait ? verticalColumnWidth : horizentalColumnWidth, UICalculator.getRatioWidth(activity, 16), Color.WHITE);
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.GONE);

                    }


                    break;
                case HANDLER_ROTATE:
                    // Rotation message, posted after the rotate handlers have already switched
                    // isPortrait, rebuilt scrollers and titles and hidden the list.
                    functionCallback.showProgressDialog();
                    // The bottom menu is on only in portrait; onCreateView applies the same rule
                    // on first layout.
                    if (isPortrait) {
                        functionCallback.setBottomMenuEnable(true);
                    } else {
                        functionCallback.setBottomMenuEnable(false);
                    }

                    if (!isPortrait) {


                        // In landscape, the month button shows product name + month + MONTH_NAME
                        // within one sixth of the screen width.
                        UICalculator.setAutoText(horizentalChangeMonthBtn, String.format("%s%s%s", functionNames.get(optionProductsIndex), inMonth, messageProperties.getProperty("MONTH_NAME")), (int) (UICalculator.getWidth(activity) / 6f), buttonTextSize, Color.WHITE);
                    } else {
                        setVerticalSelectMonthText(functionNames.get(optionProductsIndex), inMonth, isPortrait);
                    }

                    // The before-match label is one column wide, so its width follows the column
                    // width of the new orientation.
                    if (isPortrait) {
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).getLayoutParams().width = verticalColumnWidth;
                    } else {
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).getLayoutParams().width = horizentalColumnWidth;
                    }
                    UICalculator.setAutoText(isPortrait ? verticalSubTitle : horizentalSubTitle, String.format("%s%s", targetName, "(" + optionData.getTarget().code + ")"), (int) (UICalculator.getWidth(activity) - (UICalculator.getRatioWidth(activity, 24))), subTitleTextSize, Color.YELLOW);
                    showSpinerIco();

                    updateTimePriceUpDn(optionData.getTarget());
                    // Titles go back to their start: the left title is scrolled by
                    // scrollerMaxColumn columns and the right title to 0. scrollXPos is reset to
                    // match, so rebound rows also start unscrolled.
                    titleLeft.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    titleRight.scrollTo(0, 0);
                    scrollXPos = 0;
                    // A new adapter is needed because getGroupView sizes each row view once, when
                    // it is inflated, using the orientation-dependent column width.
                    dataAdapter = new CustomAdapter();
                    contentView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    expandableListView.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();
                    // Must run before the posted Runnable so that priceBalancePosition matches the
                    // new orientation (an offset of 3 rows in portrait, 2 in landscape).
                    findBalancePrice();
                    // Posted so that the selection is applied after the list has taken the new
                    // adapter; switchBtnStatus(int) then enables the rotate and month controls
                    // that were disabled while loading.
                    expandableListView.post(new Runnable() {
                        @Override
                        public void run() {
                            expandableListView.setSelectionFromTop(priceBalancePosition, 0);
                            switchBtnStatus(optionProductsIndex);
                        }
                    });
                    functionCallback.dismissProgressDialog();
                    break;
                case SET_ADTAPTER:
                    if (DEBUG) {
                        Log.d(TAG, "SET_ADTAPTER");
                    }

                    // Rebuilds the list for new data; this is the same sequence as the rotation
                    // case without the title and menu updates.
                    dataAdapter = new CustomAdapter();
                    contentView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.VISIBLE);
                    expandableListView.setAdapter(dataAdapter);
                    titleLeft.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    titleRight.scrollTo(0, 0);
                    scrollXPos = 0;
                    dataAdapter.notifyDataSetChanged();
                    findBalancePrice();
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
                    break;
                // Sent by queryOptEx after a successful parse; it refreshes labels and target
                // prices, then posts SET_ADTAPTER so that the list rebuild runs as a separate
                // message.
                case HANDLER_CALL_BACK_OPTEX:
                    if (optionData.beforeMatch) {
                        // 靜默
                        UICalculator.setAutoText((TextView) contentView.findViewById(R.id.option_t_frame_dvprice),
                                messageProperties.getProperty("BEFORE_MATCH"), isPortrait ? verticalColumnWidth : horizentalColumnWidth, UICalculator.getRatioWidth(activity, 16), Color.WHITE);
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).getLayoutParams().width = isPortrait ? verticalColumnWidth : horizentalColumnWidth;
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) contentView.findViewById(R.id.option_t_frame_dvprice)).setVisibility(View.GONE);
                    }
                    // Exceptions from the subclass month text or the subtitle are swallowed, so a
                    // failure there still lets the target prices and the list update below run.
                    try {
                        setVerticalSelectMonthText(functionNames.get(optionProductsIndex), inMonth, isPortrait);
                        UICalculator.setAutoText(isPortrait ? verticalSubTitle : horizentalSubTitle, String.format("%s%s", targetName, "(" + optionData.getTarget().code + ")"), (int) (UICalculator.getWidth(activity) - (UICalculator.getRatioWidth(activity, 24))), subTitleTextSize, Color.YELLOW);
                        showSpinerIco();
                    } catch (Exception e) {

                    }
                    updateTimePriceUpDn(optionData.getTarget());
                    mainHandler.sendEmptyMessage(SET_ADTAPTER);
                    break;
                // Refreshes only the month text, subtitle and spinner icon, then lets
                // switchBtnStatus(int) re-enable the controls; the list is not touched.
                case HANDLER_CHANGE_TITLE:
                    functionCallback.showProgressDialog();
                    setVerticalSelectMonthText(functionNames.get(optionProductsIndex), inMonth, isPortrait);

                    UICalculator.setAutoText(verticalSubTitle, String.format("%s%s", targetName, "(" + optionData.getTarget().code + ")"), (int) (UICalculator.getWidth(activity) - (UICalculator.getRatioWidth(activity, 24))), subTitleTextSize, Color.YELLOW);
                    showSpinerIco();
                    if (DEBUG) {
                        Log.d(TAG, "HANDLER_CALL_BACK_OPTEX optionProductsIndex=" + optionProductsIndex);
                    }
                    switchBtnStatus(optionProductsIndex);
                    functionCallback.dismissProgressDialog();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });


    private final int HANDLER_CALL_PUSH_ANIMATION = 0;
    /**
     * Runs the delayed highlight steps for call rows. It uses its own what value 0, which does not
     * clash with mainHandler's codes because it is a separate handler.
     */
    protected Handler callAnimationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != HANDLER_CALL_PUSH_ANIMATION) {
                return false;
            }
            OptionTFrameRowView optionRowView = (OptionTFrameRowView) msg.obj;
            animationCallTime = msg.arg1;
            // The step time is stored under the row's tag in the bundle made by HANDLER_PUSH_DATA,
            // and the row redraws with it; any exception, such as a missing bundle, is printed and
            // the step is skipped.
            if (optionRowView != null) {
                try {
                    // 當下更新時間
                    updateTime.getBundle(optionRowView.getTag().toString()).putInt(optionRowView.getTag().toString(), animationCallTime);
                    // 準備更新欄位的Bundle
                    optionRowView.setUpdateTime(updateTime.getBundle(optionRowView.getTag().toString()));
                    optionRowView.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
    });

    private final int HANDLER_PUT_PUSH_ANIMATION = 0;
    /**
     * Mirror of callAnimationHandler for put rows, writing animationPutTime instead.
     */
    protected Handler putAnimationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != HANDLER_PUT_PUSH_ANIMATION) {
                return false;
            }
            OptionTFrameRowView optionRowView = (OptionTFrameRowView) msg.obj;
            animationPutTime = msg.arg1;
            if (optionRowView != null) {
                try {
                    // 當下更新時間
                    updateTime.getBundle(optionRowView.getTag().toString()).putInt(optionRowView.getTag().toString(), animationPutTime);
                    // 準備更新欄位的Bundle
                    optionRowView.setUpdateTime(updateTime.getBundle(optionRowView.getTag().toString()));
                    optionRowView.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
    });

    /**
     * Set by pushOptEx when a pushed call or put column differs from the stored value, and cleared
     * once HANDLER_PUSH_DATA has processed a code of that side.
     */
    private boolean isUpdateCallPushData;
    private boolean isUpdatePutPushData;

    /**
     * Back in portrait leaves the page after deregistering the push codes and dropping every
     * pending handler message, so no queued update touches views after leaving. Back in landscape
     * only rotates to portrait, with the same steps as the landscape rotate button.
     */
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
                // scrollerMaxColumn must be set before initScroller, which scrolls the left title
                // by that many columns, and initScroller must run before createColumnTitle, which
                // uses the width it computes.
                scrollerMaxColumn = titleCount - 2;
                initScroller();
                createColumnTitle();
                verticalLayout();
                contentView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(HANDLER_ROTATE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * status 0 means the connection succeeded. Reconnecting the query server reloads the whole
     * chain, while reconnecting the push server only registers the known codes again; any other
     * status just closes the progress dialog.
     */
    @Override
    protected void onNetworkStatusChanged(NetworkStatus status) {
        if (status.status == 0) {  // 連線成功
            if (status.serverName.equals(isOSF ? "E" : "S")) {
                queryOptEx();
            } else if (status.serverName.equals(isOSF ? "e" : "P")) {
                if (optionData.getTarget() != null) {
                    // The registration list puts the target code first, followed by every option
                    // code. For options A and B it is {target, A, B}, the same layout queryOptEx
                    // builds.
                    String[] productIds = optionData.getOptionList().keySet().toArray(new String[0]);
                    String[] productIds_ = new String[productIds.length + 1];
                    for (int i = 0; i < productIds.length + 1; i++) {
                        if (i == 0) {
                            productIds_[0] = optionData.getTarget().code;
                        } else {
                            productIds_[i] = productIds[i - 1];
                        }
                    }
                    targetName = optionData.getTarget().name;
                    PublishTelegram.getInstance().register(!isOSF ? "P" : "e", productIds_);
                }
            }
        } else {  //連線失敗
            functionCallback.dismissProgressDialog();
        }
    }

    /**
     * Request 101 turns the whole chain into a custom list. Once data is loaded it adds one call
     * and one put item per strike, in pairs; otherwise it shows a please-wait message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            if (optionData != null && optionData.getExercisePriceList() != null && optionData.getExercisePriceList().length > 0) {
                ArrayList<STKItem> stks = new ArrayList<STKItem>();
                String targetName = getActionBarTitle().getText().toString();
                for (int i = 0; i < optionData.getExercisePriceList().length; i++) {
                    STKItem stk = new STKItem();
                    STKItem stkPut = new STKItem();
                    // Relies on getCallCodes and getPutCodes having an entry at every index of
                    // getExercisePriceList. Names are the action bar title + strike + "C" or "P",
                    // for example title T and strike 17000 give "T17000C" and "T17000P".
                    stk.code = optionData.getCallCodes()[i];
                    stk.name = targetName + optionData.getExercisePriceList()[i] + "C";
                    stk.marketType = optionData.getOptionById(stk.code).marketType;
                    stks.add(stk);

                    stkPut.code = optionData.getPutCodes()[i];
                    stkPut.name = targetName + optionData.getExercisePriceList()[i] + "P";
                    stkPut.marketType = optionData.getOptionById(stkPut.code).marketType;
                    stks.add(stkPut);
                }
                // Event bundle read by functionCallback: FunctionType and FunctionEvent choose the
                // action, and Config carries the item list and the isOption flag.
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AddCustomList");
                Bundle config = new Bundle();
                config.putBoolean("isOption", true);
                config.putParcelableArrayList("ItemSet", stks);
                bundle.putBundle("Config", config);
                functionCallback.doFunctionEvent(bundle);
            } else {
                ToastUtility.showMessage(activity, messageProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.d(TAG, "onCreate");
        }
        float width = UICalculator.getWidth(activity);
        float height = UICalculator.getHeight(activity);
        // Row and data layout classes compute their sizes from the screen before any of them is
        // inflated in onCreateView.
        FinanceRowLayout.calcSize(activity, width, height);
        FinanceDataLayout.calcSize(activity, width, height);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // 從選股頁取值
        functionIds = arguments.getStringArrayList("functionIDs");
        functionNames = arguments.getStringArrayList("functionNames");
        isOSF = arguments.getBoolean("isOSF", false);


        // On recreation, state comes back from the bundle, and optionData falls back to an empty
        // OptionData so that the adapter's getCount works before the first query returns.
        if (savedInstanceState != null) {
            mCodePosition = savedInstanceState.getBundle("mCodePosition");
            mPositionCode = savedInstanceState.getBundle("mPositionCode");
            inMonth = savedInstanceState.getString("inMonth");
            optionProductsIndex = savedInstanceState.getInt("optionProductsIndex");
            isPortrait = savedInstanceState.getBoolean("isPortrait");

            optionData = savedInstanceState.getParcelable("optionData");
            if (optionData == null) {
                optionData = new OptionData();
            }
            stkItem = savedInstanceState.getParcelable("stkItem");
            updateTime = savedInstanceState.getBundle("updateTime");
            updateFlag = savedInstanceState.getBundle("updateFlag");

        } else {
            mCodePosition = new Bundle();
            mPositionCode = new Bundle();
            inMonth = "";
            // On a fresh start, the caller's "selected" index picks the first product to query.
            optionProductsIndex = arguments.getInt("selected");
            isPortrait = true;
            optionData = new OptionData();
            stkItem = new STKItem();
            updateTime = new Bundle();
            updateFlag = new Bundle();
        }
        priceFormat = new DecimalFormat("#0.00");

        // 設置欄位
        columnTitle = new String[]{messageProperties.getProperty("DATE"),
                messageProperties.getProperty("YCLOSE"), messageProperties.getProperty("OPEN"),
                messageProperties.getProperty("LOW"), messageProperties.getProperty("HI"),
                messageProperties.getProperty("VOLUME"), messageProperties.getProperty("STARTDAY"),
                messageProperties.getProperty("SELL"), messageProperties.getProperty("BUY"),
                messageProperties.getProperty("RANGE"), messageProperties.getProperty("UPDN_PRICE"),
                messageProperties.getProperty("DEAL")};

        columnLeftKey = new String[]{"DATE",// 日期
                "YCLOSE", // 昨收
                "OPEN", // 開盤
                "LOW", // 最低
                "HI", // 最高
                "VOLUME",// 總量
                "STARTDAY",
                "SELL", // 賣
                "BUY",// 買
                "RANGE",
                "UPDN_PRICE", "DEAL"// 成交
        };
        titleCount = columnTitle.length;
        columnRightKey = new String[titleCount];
        // Reverses the left keys: with 12 keys, i = 0 takes j = 11 ("DEAL") and i = 11 takes j = 0
        // ("DATE"), so the put side lists the columns outward from the strike in mirror order.
        for (int i = 0, j = titleCount - 1; j >= 0; i++, j--) {
            columnRightKey[i] = columnLeftKey[j];
        }
        if (DEBUG) {
            Log.d(TAG, "width=" + UICalculator.getWidth(activity) + ":hight=" + UICalculator.getHeight(activity));
        }

        // Portrait column width is fixed here; the landscape width is set in initScroller.
        // Example: a 1080-pixel-wide screen gives 216 pixels per portrait column.
        verticalColumnWidth = (int) (UICalculator.getWidth(activity) / 5f);
        columnHeight = (int) UICalculator.getRatioWidth(activity, 32);
        timePriceUpdnTextSize = (int) UICalculator.getRatioWidth(activity, 18);
        columnTitleTextSize = (int) UICalculator.getRatioWidth(activity, 18);
        dataTextSize = (int) UICalculator.getRatioWidth(activity, 18);
        subTitleTextSize = (int) UICalculator.getRatioWidth(activity, 18);
        rotateBtnSize = (int) UICalculator.getRatioWidth(activity, 12);
        vertialBtnWidthHeight = (int) UICalculator.getRatioWidth(activity, 24);
        UP_DN_BTN_SIZE = (int) UICalculator.getRatioWidth(activity, 36);
        horizentalBtnHeight = (int) UICalculator.getRatioWidth(activity, 24);
        buttonTextSize = (int) UICalculator.getRatioWidth(activity, 12);
        // Colour for the three flash underlines in the header.
        FLASH_LINE_COLOR = SkinUtility.getColor(SkinKey.Z16);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before super.onCreateView, which reads it to decide on the action bar.
        useCustomActionBar = true;
        super.onCreateView(inflater, container, savedInstanceState);
        if (DEBUG) {
            Log.d(TAG, "onCreateView");
        }
        functionCallback.setBottomMenuEnable(true);
        // Multiple-window mode uses the normal action bar layout; otherwise the option-specific
        // one is inflated.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        } else {
            //這邊實際上會是 actionbar_option_t_frame (ActionBar)
            actionBarView = inflater.inflate(R.layout.actionbar_option_t_frame, container, false);
        }

        contentView = inflater.inflate(R.layout.fragment_option_t_frame_v2, container, false);
        Utility.hiddenKeyboard(activity, contentView);

        verticalSubTilteMainLayout = (RelativeLayout) contentView.findViewById(R.id.option_t_frame_vertical_sub_title_main_layout);
        horizentalSubTilteMainLayout = (RelativeLayout) contentView.findViewById(R.id.option_t_frame_horizental_sub_title_main_layout);


        // The initial layout follows the saved orientation, with two visible columns per side in
        // portrait and three in landscape.
        if (isPortrait) {
            scrollerMaxColumn = titleCount - 2;
            verticalLayout();
        } else {
            scrollerMaxColumn = titleCount - 3;
            horizentalLayout();
        }
        // Height of the call/put header row comes from the subclass.
        contentView.findViewById(R.id.option_t_frame_call_put_layout).getLayoutParams().height = setCallPutHeight();
        UICalculator.setAutoText((TextView) contentView.findViewById(R.id.option_t_frame_call), messageProperties.getProperty("OPTION_CALL"), isPortrait ? verticalColumnWidth : horizentalColumnWidth, UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        UICalculator.setAutoText((TextView) contentView.findViewById(R.id.option_t_frame_put), messageProperties.getProperty("OPTION_PUT"), isPortrait ? verticalColumnWidth : horizentalColumnWidth, UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        UICalculator.setAutoText((TextView) contentView.findViewById(R.id.option_t_frame_title_time), messageProperties.getProperty("OPTION_TIME"), isPortrait ? verticalColumnWidth : horizentalColumnWidth, UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        UICalculator.setAutoText((TextView) contentView.findViewById(R.id.option_t_frame_title_price), messageProperties.getProperty("OPTION_PRICE"), isPortrait ? verticalColumnWidth : horizentalColumnWidth, UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        // Each header value has an underline that stays hidden until flashUnderLine shows it after
        // a push; its width starts at a quarter of the screen and later matches the text width.
        time = (TextView) contentView.findViewById(R.id.option_t_frame_title_time_val);
        contentView.findViewById(R.id.option_t_frame_title_time_val_under_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.option_t_frame_title_time_val_under_line).setBackgroundColor(FLASH_LINE_COLOR);
        contentView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
        contentView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().height = FLASH_LINE_HEIGHT;


        price = (TextView) contentView.findViewById(R.id.option_t_frame_title_price_val);
        contentView.findViewById(R.id.option_t_frame_title_price_val_under_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.option_t_frame_title_price_val_under_line).setBackgroundColor(FLASH_LINE_COLOR);
        contentView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
        contentView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().height = FLASH_LINE_HEIGHT;

        upDnPrice = (TextView) contentView.findViewById(R.id.option_t_frame_up_dn_price_val);
        contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).setBackgroundColor(FLASH_LINE_COLOR);
        contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;
        contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().height = FLASH_LINE_HEIGHT;

        // 初始化刻度尺
        initScroller();
        // Must follow initScroller, because the title cells are sized with horizentalColumnWidth,
        // which initScroller computes.
        createColumnTitle();

        expandableListView = (FinanceListExpanableListView) contentView.findViewById(R.id.option_t_frame_expanablelistview);
        // Touch callbacks from the list drive horizontal scrolling of both column groups; vertical
        // scrolling stays with the list itself.
        expandableListView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
            @Override
            public void onTouchDown(float x, float y) {
                touchDownX = x;
            }

            @Override
            public void onTouchUp(float x, float y) {
                touchUpX = x;
            }

            // A drag is taken only from the side areas: within the first two columns (portrait) or
            // three (landscape) the distance is negated, and within the same width from the right
            // edge it is used as is. Example: portrait with 216-pixel columns, a touch at x = 300
            // is on the call side (300 <= 432).
            @Override
            public void onSliding(int moveDistanceX) {
                // 往右滑就是 -
                // 往左滑動就是 +
                if (DEBUG) {
                    Log.d(TAG, "moveDistanceX=" + moveDistanceX);
                }
                int moveToDistanceX = 0;
                if (touchDownX <= (isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3)) {
                    moveToDistanceX = -moveDistanceX;
                } else if (touchDownX >= (UICalculator.getWidth(activity) - (isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3))) {
                    moveToDistanceX = moveDistanceX;
                } else {
                    return;
                }


                // At the start, a further backward move snaps every visible row and both titles to
                // their start positions, so the scroll never goes past 0.
                if (titleRight.getScrollX() <= 0 && moveToDistanceX < 0) {
                    // 已經滾到底
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).scrollTo(0, 0);
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).scrollTo(0, 0);
                        }
                    }
                    titleLeft.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    titleRight.scrollTo(0, 0);
                    scrollXPos = 0;
                } else if (titleRight.getScrollX() > (scrollerMaxColumn *
                        (isPortrait ? verticalColumnWidth : horizentalColumnWidth)) && moveToDistanceX > 0) {
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).scrollTo(-scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                        }
                    }
                    titleLeft.scrollTo(0, 0);
                    titleRight.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                    scrollXPos = scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                } else {
                    // Between the limits, the right side moves by the distance and the left side
                    // by its negative, keeping both groups mirrored; scrollXPos accumulates the
                    // same distance.
                    for (int i = 0; i < expandableListView.getChildCount(); i++) {
                        if (expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data) != null) {
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_right_column_data).scrollBy(moveToDistanceX, 0);
                            expandableListView.getChildAt(i).findViewById(R.id.list_item_option_t_left_column_data).scrollBy(-moveToDistanceX, 0);
                        }
                    }
                    titleLeft.scrollBy(-moveToDistanceX, 0);
                    titleRight.scrollBy(moveToDistanceX, 0);
                    scrollXPos = scrollXPos + moveToDistanceX;
                }
                if (DEBUG) {
                    Log.d(TAG, "onSliding scrollXPos=" + scrollXPos);
                }
            }

            @Override
            public void onPulling(int i, String orientation) {

            }

            @Override
            public void onRefreshing(int i, String orientation) {

            }

            @Override
            public void onOpenLeftMenu() {

            }

            @Override
            public void onCloseLeftMenu() {

            }

            @Override
            public void onCloseHeader() {

            }

            // Flings the two title scrollers in opposite directions: a fling from the call side
            // reverses the velocity for the right scroller, and one from the put side reverses it
            // for the left. Both are bounded by scrollerMaxColumn columns, and scrollXPos takes
            // the right scroller's end point.
            @Override
            public void onFling(int scrollX, int scrollY, int velocityX,
                                int velocityY, int minX, int maxX, int minY,
                                int maxY, int flingOverX, int flingOverY) {
                if (touchDownX <= (isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3)) {
                    if (DEBUG) {
                        Log.d(TAG, "fling 左邊==" + titleLeft.getScrollX() + "==" + titleRight.getScrollX());
                    }
                    scrollerCompatRight.fling(titleRight.getScrollX(), scrollY, -velocityX, velocityY, minX, (scrollerMaxColumn *
                            (isPortrait ? verticalColumnWidth : horizentalColumnWidth)), minY, maxY, flingOverX, flingOverY);
                    titleRight.invalidate();

                    scrollerCompatLeft.fling(titleLeft.getScrollX(), scrollY, velocityX, velocityY, minX, scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), minY, maxY, flingOverX, flingOverY);
                    titleLeft.invalidate();
                    scrollXPos = scrollerCompatRight.getFinalX();
                } else if (touchDownX >= (UICalculator.getWidth(activity) - (isPortrait ? verticalColumnWidth * 2 : horizentalColumnWidth * 3))) {
                    if (DEBUG) {
                        Log.d(TAG, "fling 右邊==" + titleLeft.getScrollX() + "==" + titleRight.getScrollX());
                    }
                    scrollerCompatRight.fling(titleRight.getScrollX(), scrollY, velocityX, velocityY, minX, scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), minY, maxY, flingOverX, flingOverY);
                    titleRight.invalidate();
                    scrollerCompatLeft.fling(titleLeft.getScrollX(), scrollY, -velocityX, velocityY, minX, scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), minY, maxY, flingOverX, flingOverY);
                    titleLeft.invalidate();
                    if (DEBUG) {
                        Log.d(TAG, (verticalColumnWidth * scrollerMaxColumn) + "===" + flingOverX);
                    }
                    scrollXPos = scrollerCompatRight.getFinalX();
                } else {
                    return;
                }

                // Visible rows share the same scrollers, so they are invalidated to redraw with
                // the fling in progress.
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
        });

        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0x00000000);
        expandableListView.setOnGroupExpandListener(null);
        // Posted before any data exists; with an empty optionData the list has no rows until
        // HANDLER_CALL_BACK_OPTEX posts SET_ADTAPTER again.
        mainHandler.sendEmptyMessage(SET_ADTAPTER);

        // Product, rotate and month controls stay disabled until switchBtnStatus(int) runs after
        // the adapter is set, so they cannot start a new query or rotation while loading.
        if (isPortrait) {
            verticalUpBtn.setEnabled(false);
            verticalUpBtn.setClickable(false);

            verticalDnBtn.setEnabled(false);
            verticalDnBtn.setClickable(false);

            verticalRotateBtn.setEnabled(false);
            verticalRotateBtn.setClickable(false);

            titleMonthView.setEnabled(false);
            titleMonthView.setClickable(false);
        } else {
            horizentalUpBtn.setEnabled(false);
            horizentalUpBtn.setClickable(false);
            horizentalDnBtn.setEnabled(false);
            horizentalDnBtn.setClickable(false);
            horizentalRotateBtn.setEnabled(false);
            horizentalRotateBtn.setClickable(false);

            horizentalChangeMonthBtn.setEnabled(false);
            horizentalChangeMonthBtn.setClickable(false);
        }

        // Matches the orientation rule used in HANDLER_ROTATE.
        if (isPortrait) {
            functionCallback.setBottomMenuEnable(true);
        } else {
            functionCallback.setBottomMenuEnable(false);
        }
        return contentView;
    }


    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }

    /**
     * The support action bar is shown only in portrait; landscape uses the in-page title bar
     * instead.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPortrait) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }


    }

    /**
     * Each strike is one group with no children; the call, strike and put cells of a row come from
     * the same position.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Returns 0 until optionData exists; the count comes from OptionData.
            return optionData != null ? optionData.getCount() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Looks up the option code stored in mPositionCode under the position as a string.
            return optionData.getOptionList().get(mPositionCode.get(Integer.toString(groupPosition)));
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Row views are sized and wired once, on inflation, with the current orientation's column
         * width. That is why rotation creates a new adapter instead of reusing these views.
         */
        @Override
        public View getGroupView(final int position, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            ViewDataHolder viewDataHolder;
            if (null == convertView) {
                viewDataHolder = new ViewDataHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_option_t_frame, parent, false);
                FinanceRowLayout titleRowLayout = (FinanceRowLayout) convertView.findViewById(R.id.list_item_option_t_frame_column_row);
                titleRowLayout.setScroller(scrollerCompatMain);
                titleRowLayout.setIsOption(true);
                titleRowLayout.setIsTitle(false);
                // The row spans both column groups plus the strike column. Example: portrait with
                // 216-pixel columns gives 216 * 12 * 2 + 216 = 5400 pixels.
                titleRowLayout.getLayoutParams().width = (isPortrait ? verticalColumnWidth : horizentalColumnWidth) * titleCount * 2 + (isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                titleRowLayout.getLayoutParams().height = columnHeight;
                // A new row starts at the same offset that initScroller gives the left title.
                titleRowLayout.scrollTo(scrollerMaxColumn * (isPortrait ? verticalColumnWidth : horizentalColumnWidth), 0);
                FinanceDataLayout leftColumnDataLayout = (FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_left_column_data);
                leftColumnDataLayout.setScroller(scrollerCompatLeft);
                // Scrollable width of each side: scrollerMaxColumn columns, 2160 pixels in the
                // portrait example.
                leftColumnDataLayout.setTotalRowWidth((isPortrait ? verticalColumnWidth : horizentalColumnWidth) * scrollerMaxColumn);
                leftColumnDataLayout.setIsOption(true);
                leftColumnDataLayout.isLeft(true);
                leftColumnDataLayout.setHeight();
                // The at-the-money row gets its own content description; any other row's
                // description includes its position.
                if (currentDVPorision == position) {
                    leftColumnDataLayout.setContentDescription("CDVleftDataLayout");
                } else {
                    leftColumnDataLayout.setContentDescription("leftDataLayout" + position);
                }
                leftColumnDataLayout.getLayoutParams().width = (isPortrait ? verticalColumnWidth : horizentalColumnWidth) * titleCount;

                viewDataHolder.callRowView = (OptionTFrameRowView) leftColumnDataLayout.findViewById(R.id.llist_item_option_t_left_data_textview);
                viewDataHolder.callRowView.setColumnWidth(isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                viewDataHolder.callRowView.setColumnHeight(columnHeight);
                viewDataHolder.callRowView.setColumnKey(columnLeftKey);
                viewDataHolder.callRowView.setFontSize(dataTextSize);
                viewDataHolder.callRowView.setPadding(0, (int) UICalculator.getRatioWidth(activity, 5));
                viewDataHolder.callRowView.setTotalAnimationTime(TOTAL_ANIMATION_TIME);
                // Call rows get the call code list and put rows the put code list.
                viewDataHolder.callRowView.setCallCodes(optionData.getCallCodes());
                viewDataHolder.callRowView.setGravity(Gravity.RIGHT);
                viewDataHolder.middleText = (TextView) convertView.findViewById(R.id.list_item_option_t_middle_column_data);
                viewDataHolder.middleText.getLayoutParams().width = isPortrait ? verticalColumnWidth : horizentalColumnWidth;
                viewDataHolder.middleText.setBackgroundResource(setDVDataBackgroundColor());

                FinanceDataLayout rightLayout = (FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_right_column_data);
                rightLayout.setScroller(scrollerCompatRight);
                rightLayout.setTotalRowWidth((isPortrait ? verticalColumnWidth : horizentalColumnWidth) * scrollerMaxColumn);
                rightLayout.setIsOption(true);
                rightLayout.isLeft(false);
                rightLayout.setHeight();
                if (currentDVPorision == position) {
                    rightLayout.setContentDescription("CDVrightDataLayout");
                } else {
                    rightLayout.setContentDescription("rightDataLayout" + position);
                }
                rightLayout.getLayoutParams().width = (isPortrait ? verticalColumnWidth : horizentalColumnWidth) * titleCount;
                viewDataHolder.putRowView = (OptionTFrameRowView) rightLayout.findViewById(R.id.llist_item_option_t_right_data_textview);
                viewDataHolder.putRowView.setColumnWidth(isPortrait ? verticalColumnWidth : horizentalColumnWidth);
                viewDataHolder.putRowView.setColumnHeight(columnHeight);
                viewDataHolder.putRowView.setColumnKey(columnRightKey);
                viewDataHolder.putRowView.setFontSize(dataTextSize);
                viewDataHolder.putRowView.setPadding(0, (int) UICalculator.getRatioWidth(activity, 5));
                viewDataHolder.putRowView.setTotalAnimationTime(TOTAL_ANIMATION_TIME);
                viewDataHolder.putRowView.setCallCodes(optionData.getPutCodes());
                viewDataHolder.putRowView.setGravity(Gravity.RIGHT);
                convertView.setTag(viewDataHolder);
            } else {
                viewDataHolder = (ViewDataHolder) convertView.getTag();
            }
            // Row views are tagged with their option code, which is how HANDLER_PUSH_DATA finds
            // the row for a pushed code; the bounds checks skip tagging when a list is shorter
            // than the strike count.
            if (position < optionData.getCallCodes().length) {
                viewDataHolder.callRowView.setTag(optionData.getCallCodes()[position]);
            }
            viewDataHolder.middleText.setTag(position);
            if (position < optionData.getPutCodes().length) {
                viewDataHolder.putRowView.setTag(optionData.getPutCodes()[position]);
            }
            // Listeners are set again on each bind so that they capture this row's position, not
            // the position of the row the view was first made for.
            viewDataHolder.callRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DEBUG) {
                        Log.d(TAG, "leftData=" + position);
                    }
                    // A tap in landscape first returns to portrait, resetting the visible column
                    // count, and then opens the detail page.
                    if (!isPortrait) {
                        getSupportActionBar().show();
                        isPortrait = !isPortrait;
                        scrollerMaxColumn = titleCount - 2;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // StockDetail receives every call in chain order plus the tapped index, so the
                    // detail page can page through the neighbouring strikes.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle config = new Bundle();
                    ArrayList<STKItem> stks = new ArrayList<STKItem>();
                    for (int i = 0; i < optionData.getCallCodes().length; i++) {
                        stks.add(optionData.getOptionById(optionData.getCallCodes()[i]));
                    }
                    config.putParcelableArrayList("ItemSet", stks);
                    config.putInt("ItemPosition", position);
                    bundle.putBundle("Config", config);
                    functionCallback.doFunctionEvent(bundle);
                }
            });
            viewDataHolder.putRowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (DEBUG) {
                        Log.d(TAG, "rightData=" + position);
                    }
                    if (!isPortrait) {
                        getSupportActionBar().show();
                        isPortrait = !isPortrait;
                        scrollerMaxColumn = titleCount - 2;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");
                    Bundle config = new Bundle();
                    ArrayList<STKItem> stks = new ArrayList<STKItem>();
                    for (int i = 0; i < optionData.getPutCodes().length; i++) {
                        stks.add(optionData.getOptionById(optionData.getPutCodes()[i]));
                    }
                    config.putParcelableArrayList("ItemSet", stks);
                    config.putInt("ItemPosition", position);
                    bundle.putBundle("Config", config);
                    functionCallback.doFunctionEvent(bundle);
                }
            });


            // The strike text is cleared before being set, so a recycled view does not keep its
            // old value while rebinding.
            viewDataHolder.middleText.setText("");
            // The option list is interleaved as call, put, call, put: row 3 reads the call at
            // index 6 and the put at index 7.
            viewDataHolder.callRowView.setStkItem(optionData.getOptionById(optionData.getOptionCodeByPosition(position * 2)));
            viewDataHolder.callRowView.invalidate();
            // The strike text uses the at-the-money colour only on currentDVPorision; other rows
            // use the normal colour.
            UICalculator.setAutoText(viewDataHolder.middleText, exercisePrices[position], isPortrait ? verticalColumnWidth : horizentalColumnWidth, dataTextSize, currentDVPorision != position ? setDVNormalTextColor() : setDVTextColor());
            viewDataHolder.putRowView.setStkItem(optionData.getOptionById(optionData.getOptionCodeByPosition((position * 2) + 1)));
            viewDataHolder.putRowView.invalidate();
            // Rebound rows copy the right title's current scroll, and the left group takes the
            // negative of it, so rows scrolled into view match rows already on screen.
            if (scrollXPos != 0) {
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_right_column_data)).scrollTo(titleRight.getScrollX(), 0);
                // 調整左是對應 以這個數值相反
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_left_column_data)).scrollTo(-titleRight.getScrollX(), 0);
            } else {
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_right_column_data)).scrollTo(0, 0);
                ((FinanceDataLayout) convertView.findViewById(R.id.list_item_option_t_left_column_data)).scrollTo(0, 0);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holds the three cells of a row so that a recycled view does not need new lookups.
     */
    private class ViewDataHolder {


        OptionTFrameRowView callRowView;
        TextView middleText;
        OptionTFrameRowView putRowView;
    }


    /**
     * Builds the two title bars and the strike title for the current orientation; it first removes
     * old cells, because it runs again after each rotation.
     */
    private void createColumnTitle() {
        if (DEBUG) {
            Log.d(TAG, "createColumnTitle");
        }
        if (((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_left_title)).getChildCount() > 0) {
            ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_left_title)).removeAllViews();
        }

        ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_left_title)).setIsTitle(true);
        TextView textView = null;
        // Each cell is one pixel narrower than a column, and a one-pixel separator is added after
        // it, so cell plus separator equals one column width and titles line up with the data.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((isPortrait ? verticalColumnWidth : horizentalColumnWidth) - 1, (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(1, (int) UICalculator.getRatioWidth(activity, 32));
        View view;
        for (int i = 0; i < titleCount; i++) {
            textView = new TextView(activity);
            textView.setBackgroundColor(setTitleBackqgoundColor());
            textView.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(textView, columnTitle[i], isPortrait ? verticalColumnWidth : horizentalColumnWidth, columnTitleTextSize, setTitleTextColor());

            textView.setTag("left_" + i);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DEBUG) {
                        Log.d(TAG, "v=" + v.getTag().toString());
                    }
                }
            });
            view = new View(activity);
            view.setBackgroundColor(Color.BLACK);

            ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_left_title)).addView(textView, lp);
            // Separators go between left cells only, giving 11 separators for 12 titles.
            if (i < (titleCount - 1)) {
                ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_left_title)).addView(view, lp2);
            }
        }

        ((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title)).setBackgroundColor(setTitleBackqgoundColor());


        ((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().width = isPortrait ? verticalColumnWidth : horizentalColumnWidth;
        ((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title)).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height));
        ((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title)).setTag("COMPLIANCE_TITLE");
        ((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.d(TAG, "v=" + v.getTag().toString());
                }
            }
        });
        // The strike title falls back to the default text when COMPLIANCE_TITLE is missing from
        // messageProperties.
        UICalculator.setAutoText((TextView) contentView.findViewById(R.id.option_t_frame_column_middle_title), messageProperties.getProperty("COMPLIANCE_TITLE", "履約價"), isPortrait ? verticalColumnWidth : horizentalColumnWidth, columnTitleTextSize, setTitleTextColor());

        if (((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_right_title)).getChildCount() > 0) {
            ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_right_title)).removeAllViews();
        }
        ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_right_title)).setIsTitle(true);
        TextView rightTextView;
        // The right title is built from the last label back to the first, matching columnRightKey.
        for (int i = titleCount - 1; i >= 0; i--) {
            rightTextView = new TextView(activity);
            rightTextView.setBackgroundColor(setTitleBackqgoundColor());
            rightTextView.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(rightTextView, columnTitle[i], isPortrait ? verticalColumnWidth : horizentalColumnWidth, columnTitleTextSize, setTitleTextColor());

            rightTextView.setTag("right_" + i);
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DEBUG) {
                        Log.d(TAG, "v=" + v.getTag().toString());
                    }
                }
            });
            View v = new View(activity);
            v.setBackgroundColor(Color.BLACK);
            // On the right side a separator is added before each cell, including the first.
            if (i >= 0) {
                ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_right_title)).addView(v, lp2);
            }
            ((FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_right_title)).addView(rightTextView, lp);
        }
    }

    /**
     * Text colour of the at-the-money strike in the middle column.
     */
    public abstract int setDVTextColor();

    /**
     * Text colour of the other strikes.
     */
    public abstract int setDVNormalTextColor();

    /**
     * Background resource for the middle strike cells.
     */
    public abstract int setDVDataBackgroundColor();

    /**
     * Background colour of title cells and of the main title row.
     */
    public abstract int setTitleBackqgoundColor();

    /**
     * Text colour of every title cell.
     */
    public abstract int setTitleTextColor();

    /**
     * Picks the strike nearest the target price and the list position to scroll to. If the target
     * is missing, has an error or lacks a deal or yesterday's close, the position stays at 0.
     */
    private void findBalancePrice() {
        if (DEBUG) {
            Log.d(TAG, "findBalancePrice");
        }
        int position = 0;
        // deal and yClose must be numeric text here, because both go through Float.parseFloat.
        if (optionData.getTarget() != null && optionData.getTarget().error == null && optionData.getTarget().deal != null && optionData.getTarget().yClose != null) {
            // Stays "-1" when no strike is chosen, which happens when the price is above every
            // strike; in that case the position is 0.
            currentDV = "-1";
            // With no trade yet (deal 0), yesterday's close is used as the reference price.
            float sellBuyPrice = Float.parseFloat(optionData.getTarget().deal);
            if (sellBuyPrice == 0) {
                sellBuyPrice = Float.parseFloat(optionData.getTarget().yClose);
            }
            if (exercisePrices != null) {
                float stkPrice;
                // The loop expects strikes in ascending order: it stops at the first strike equal
                // to or above the price.
                for (int i = 0; i < exercisePrices.length; i++) {
                    stkPrice = Float.parseFloat(exercisePrices[i]);
                    if (sellBuyPrice == stkPrice) {
                        currentDV = exercisePrices[i];
                        position = i;
                        break;
                    } else if (sellBuyPrice < stkPrice) {
                        // A price below the lowest strike takes the lowest strike. Otherwise the
                        // lower neighbour wins only if strictly nearer. Example: price 17020 with
                        // strikes 17000 and 17050 gives 20 < 30, so 17000 is chosen; at 17025 the
                        // distances tie at 25 and 17050 is taken.
                        if (i == 0) {
                            currentDV = exercisePrices[i];
                            position = i;
                            break;
                        } else {
                            // 比較平均動取較靠近的一筆
                            if ((sellBuyPrice - Float.parseFloat(exercisePrices[i - 1])) < (stkPrice - sellBuyPrice)) {
                                currentDV = exercisePrices[i - 1];
                                position = i - 1;
                                break;

                            } else {
                                currentDV = exercisePrices[i];
                                position = i;
                                break;
                            }
                        }
                    }
                }//for

            }//if
        }//if
        currentDVPorision = position;

        // Leaves three rows above the at-the-money row in portrait and two in landscape, but only
        // when position - 3 is not negative. Example: position 10 gives 7 in portrait and 8 in
        // landscape, while position 2 stays 2.
        priceBalancePosition = (position - 3) >= 0 ? (isPortrait ? position - 3 : position - 2) : position;
    }

    /**
     * Posted with a delay to hide one underline again.
     */
    private class dismissUnderline implements Runnable {
        View underLineView;

        public dismissUnderline(View underLine) {
            this.underLineView = underLine;
        }

        @Override
        public void run() {
            underLineView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Shows the underline now and hides it FLASH_LINE_TIME (800 ms) later; a second flash before
     * then posts another hide.
     */
    private void flashUnderLine(View underLine) {
        underLine.setVisibility(View.VISIBLE);
        underLine.postDelayed(new dismissUnderline(underLine), FLASH_LINE_TIME);
    }

    /**
     * Refreshes the header with time, price and change against yesterday's close. Each value is
     * redrawn only when its text changes, and after the first push a change also flashes that
     * value's underline.
     */
    private void updateTimePriceUpDn(STKItem target) {

        // With no deal there is nothing to compare, so the header keeps its previous values.
        if (target.deal == null) {
            return;
        }

        float price_ = Float.parseFloat(target.deal);
        float up = Float.parseFloat(target.yClose);
        // Example: deal 105.5 and yClose 100 give 5.5, shown as "5.50" in red; deal 98 gives -2,
        // shown as "-2.00" in green; a change of exactly 0 keeps "--" in white.
        float dnPrice_ = price_ - up;

        String updnStr = "--";
        int updnColor = Color.WHITE;
        // With deal 0 there has been no trade, so the change shows "--".
        if (price_ > 0) {
            if (dnPrice_ > 0) {
                updnStr = priceFormat.format((dnPrice_));
                updnColor = Color.RED;
            } else if (dnPrice_ < 0) {//跌
                updnStr = priceFormat.format((dnPrice_));
                updnColor = Color.GREEN;
            }

        } else {
            updnStr = "--";
            updnColor = Color.WHITE;
        }
        String timeStr = String.format("%s:%s:%s", target.hour,
                target.minute, target.second);
        // Compared with the current text so that an unchanged time is neither redrawn nor flashed.
        if (!time.getText().equals(timeStr)) { // 時間無變動則不閃

            UICalculator.setAutoText(time, timeStr, (int) UICalculator.getWidth(activity) / 4, timePriceUpdnTextSize, Color.WHITE);
            if (isPush) {
                // The underline takes the width of the text view before flashing.
                contentView.findViewById(R.id.option_t_frame_title_time_val_under_line).getLayoutParams().width = time.getWidth();
                flashUnderLine(contentView.findViewById(R.id.option_t_frame_title_time_val_under_line));
            }
        }
        // This is the text that will be shown: yesterday's close when there is no trade, otherwise
        // the deal.
        String priceStr = price_ == 0 ? target.yClose : target.deal;
        if (!price.getText().toString().equals(priceStr)) { // 成交價無變動則不閃

            // Yellow when unchanged, red above yesterday's close, green below it.
            int priceColor = Color.YELLOW;
            if (price_ > up) {
                priceColor = Color.RED;
            } else if (price_ < up) {
                priceColor = Color.GREEN;
            }

            //無成交價就抓昨收
            try {
                if (Float.parseFloat(target.deal) == 0) {
                    UICalculator.setAutoText(price, target.yClose, (int) UICalculator.getWidth(activity) / 4, timePriceUpdnTextSize, priceColor);
                } else {
                    UICalculator.setAutoText(price, target.deal, (int) UICalculator.getWidth(activity) / 4, timePriceUpdnTextSize, priceColor);
                }
            } catch (Exception e) {
                //若發生例外就直接抓昨收
                UICalculator.setAutoText(price, target.yClose, (int) UICalculator.getWidth(activity) / 4, timePriceUpdnTextSize, priceColor);
            }

            if (isPush) {
                contentView.findViewById(R.id.option_t_frame_title_price_val_under_line).getLayoutParams().width = price.getWidth();
                flashUnderLine(contentView.findViewById(R.id.option_t_frame_title_price_val_under_line));
            }
        }
        // Compared with updnStr, so a change whose text is the same does not flash.
        if (!upDnPrice.getText().toString().equals(updnStr)) { // up dn price
            // 無變動則不閃
            UICalculator.setAutoText(upDnPrice, updnStr, (int) UICalculator.getWidth(activity) / 4, timePriceUpdnTextSize, updnColor);
            if (isPush) {
                contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = upDnPrice.getWidth();
                flashUnderLine(contentView.findViewById(R.id.option_t_frame_up_dn_price_val_under_line));
            }
        }

    }


    /**
     * Binds the three scrollers to the title bars, sizes the titles for the current orientation
     * and scrolls the left title to its start. scrollerMaxColumn must already be set for the
     * orientation.
     */
    private void initScroller() {
        if (DEBUG) {
            Log.d(TAG, "initScroller");
        }
        // 最左邊的layout
        if (null == scrollerCompatLeft) {
            scrollerCompatLeft = ScrollerCompat.create(activity);
        }

        // On API 26 and later, in landscape, the column width comes from one seventh of the height
        // reported by UICalculator; otherwise from one seventh of the width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isPortrait) {
                horizentalColumnWidth = (int) (UICalculator.getWidth(activity) / 7f);
            } else {
                horizentalColumnWidth = (int) (UICalculator.getHeight(activity) / 7f);
            }
        } else {
            horizentalColumnWidth = (int) (UICalculator.getWidth(activity) / 7f);
        }


        titleLeft = (FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_left_title);
        titleLeft.setScroller(scrollerCompatLeft);
        titleLeft.setHeight();
        // Each side title shows two columns in portrait and three in landscape, the same widths
        // onSliding and onFling use to decide which side a touch belongs to.
        titleLeft.getLayoutParams().width = isPortrait ? (verticalColumnWidth * 2) : horizentalColumnWidth * 3;

        if (null == scrollerCompatRight) {
            scrollerCompatRight = ScrollerCompat.create(activity);
        }
        titleRight = (FinanceDataLayout) contentView.findViewById(R.id.option_t_frame_column_right_title);
        titleRight.setScroller(scrollerCompatRight);
        titleRight.setHeight();
        titleRight.getLayoutParams().width = isPortrait ? (verticalColumnWidth * 2) : horizentalColumnWidth * 3;

        if (null == scrollerCompatMain) {
            scrollerCompatMain = ScrollerCompat.create(activity);
        }
        // titleLayout = main layout
        FinanceRowLayout titleLayout = (FinanceRowLayout) contentView.findViewById(R.id.option_t_frame_column_main_title);
        titleLayout.setScroller(scrollerCompatMain);
        titleLayout.setIsTitle(true);
        titleLayout.setHeight();
        // The main title spans both sides plus the strike column, the same width formula as each
        // row.
        titleLayout.getLayoutParams().width = (isPortrait ? verticalColumnWidth
                : horizentalColumnWidth)
                * titleCount * 2 + (isPortrait ? verticalColumnWidth
                : horizentalColumnWidth);
        contentView.findViewById(R.id.option_t_frame_column_main_title).setBackgroundColor(setTitleBackqgoundColor());

        if (DEBUG) {
            Log.d(TAG,
                    "scrollTo="
                            + scrollerMaxColumn
                            * (isPortrait ? verticalColumnWidth
                            : horizentalColumnWidth)
                            + ":scrollerMaxColumn="
                            + scrollerMaxColumn + ":verticalColumnWidth=" + verticalColumnWidth + ":horizentalColumnWidth=" + horizentalColumnWidth);
        }
        // Starting offset for the left title: scrollerMaxColumn columns, for example 10 * 216 =
        // 2160 pixels in portrait.
        titleLeft.scrollTo(scrollerMaxColumn
                        * (isPortrait ? verticalColumnWidth
                        : horizentalColumnWidth),

                0);

    }

    /**
     * Delegates to the subclass, which draws the spinner icon on its action bar title.
     */
    private void showSpinerIco() {
        showActionBarTitleSpinnerIco();
    }

    /**
     * Queries the chain for the current product and month. On success it stores the data and
     * registers for pushes; every failure path closes the progress dialog and shows a message.
     */
    protected void queryOptEx() {
        if (DEBUG) {
            Log.d(TAG, "queryOptEx");
        }
        functionCallback.showProgressDialog();

        // Pending rebuild or rotation messages are dropped first, so they cannot apply to the data
        // being replaced.
        mainHandler.removeCallbacksAndMessages(null);
        // For "all months" the product id is prefixed with "*": id X becomes "*X".
        final String code = isMonthAll ? "*" + functionIds.get(optionProductsIndex) : functionIds.get(optionProductsIndex);  // 前頁帶入id
        final String telegram = FunctionTelegram.getInstance().getOptEx(code, 0, 9999, inMonth, true, TradeImpl.accInfo.check("enableOptionsContractExpiresOnFri"), com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract);
        // The query server is "E" when isOSF and "S" otherwise; send returns a negative code when
        // the telegram could not be sent, handled after the call.
        int response = PublishTelegram.getInstance().send(isOSF ? "E" : "S", telegram, new ICallback() {

            @Override
            public void callback(TelegramData telegramData) {
                // Success needs both peterCode and gatewayCode to be 0; anything else shows the
                // server's message.
                if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
                    OptionData parsed = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(telegramData.content));

                    if (parsed != null) {
                        optionData = parsed;
                        // Calls and puts are both in the option list, so half its size is the
                        // number of strikes.
                        count = optionData.getOptionList().size() / 2;
                        String[] monthItems = optionData.getMonthList();
                        monthNames = new String[monthItems.length];
                        for (int i = 0; i < monthItems.length; i++) {
                            // Each month entry is split on "Opt" and the second part is used; a
                            // leading "*" marks an all-months entry. Example: "XOpt*5" becomes "5"
                            // + MONTH_NAME + ALL_NAME, and "XOpt6" becomes "6" + MONTH_NAME.
                            String monthItem = monthItems[i].split("Opt")[1];
                            if (monthItem.startsWith("*")) {
                                monthNames[i] = monthItem.substring(1, monthItem.length()) + messageProperties.getProperty("MONTH_NAME") + messageProperties.getProperty("ALL_NAME");
                            } else {
                                monthNames[i] = monthItem + messageProperties.getProperty("MONTH_NAME");
                            }
                        }

                        // The month picker opens only when there is more than one month to choose
                        // from.
                        if (monthNames.length > 1) {
                            titleMonthView.setOnClickListener(titleClickListener());
                        } else {
                            titleMonthView.setOnClickListener(null);
                        }
                        if (!isPortrait) {
                            if (monthNames.length > 1) {
                                horizentalChangeMonthBtn.setOnClickListener(horizentalChangeClick);
                            } else {
                                horizentalChangeMonthBtn.setOnClickListener(null);
                            }
                        }
                        exercisePrices = optionData.getExercisePriceList();
                        // The server's current month replaces whatever was requested, so an empty
                        // inMonth gets a value after the first query.
                        inMonth = optionData.getCurrentMonth();
                        total = count * 2;
                        String[] productIds = optionData.getOptionList().keySet().toArray(new String[0]);
                        String[] productIds_ = new String[productIds.length + 1];
                        for (int i = 0; i < productIds.length + 1; i++) {
                            if (i == 0) {
                                productIds_[0] = optionData.getTarget().code;
                            } else {
                                productIds_[i] = productIds[i - 1];
                            }
                        }
                        targetName = optionData.getTarget().name;
                        // The target code comes first, then every option code, so both option and
                        // target pushes reach pushOptEx.
                        PublishTelegram.getInstance().register(isOSF ? "e" : "P", productIds_);
                        // The observer is added once; later queries reuse it.
                        if (!NetworkManager.getInstance().hasObserver(pushOptEx)) {
                            NetworkManager.getInstance().addObserver(pushOptEx);
                        } else {
                            if (DEBUG) {
                                Log.d(TAG, "pushOptEx hasObserver");
                            }
                        }
                        // Runs before the adapter rebuild so that the at-the-money row and scroll
                        // position come from the new data.
                        findBalancePrice();
                        mainHandler.sendEmptyMessage(HANDLER_CALL_BACK_OPTEX);
                    } else {
                        ToastUtility.showMessage(activity, telegramData.message);
                        functionCallback.dismissProgressDialog();
                    }
                } else {
                    ToastUtility.showMessage(activity, telegramData.message);
                    functionCallback.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout() {
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                functionCallback.dismissProgressDialog();
            }
        });
        // A negative result means the request was never sent, so no callback will close the
        // progress dialog.
        if (response < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(response));
            functionCallback.dismissProgressDialog();
        }
    }

    /**
     * Reloads the chain on every resume when the query server is connected; onNetworkStatusChanged
     * covers the case where it connects later.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (NetworkManager.getInstance().isConnect(isOSF ? "E" : "S")) {
            queryOptEx();
        }
    }

    /**
     * Stops pushes for the push server, removes the observer and drops all queued messages, so no
     * delayed highlight or rebuild reaches views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PublishTelegram.getInstance().deregister(isOSF ? "e" : "P");
        NetworkManager.getInstance().removeObserver(pushOptEx);
        functionCallback.dismissProgressDialog();
        mainHandler.removeCallbacksAndMessages(null);
        callAnimationHandler.removeCallbacksAndMessages(null);
        putAnimationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Saves the position bundles, month, product index, orientation, highlight timing and the
     * caller's product lists, so onCreate can restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("mCodePosition", mCodePosition);
        outState.putBundle("mPositionCode", mPositionCode);
        outState.putString("inMonth", inMonth);
        outState.putInt("optionProductsIndex", optionProductsIndex);
        outState.putBoolean("isPortrait", isPortrait);
        if (stkItem != null) {
            outState.putString("stkItem", stkItem.getSimpleString());
        }
        outState.putBundle("updateTime", updateTime);
        outState.putBundle("updateFlag", updateFlag);

        outState.putStringArrayList("functionIDs", functionIds);
        outState.putStringArrayList("functionNames", functionNames);
    }

    /**
     * Disables up and down for the current orientation while a product switch query is running;
     * switchBtnStatus(int) enables them again once the data is shown.
     */
    protected void switchBtnStatus(boolean isChange) {
        if (isChange) {
            if (isPortrait) {
                verticalUpBtn.setClickable(false);
                verticalUpBtn.setEnabled(false);

                verticalDnBtn.setClickable(false);
                verticalDnBtn.setEnabled(false);
            } else {
                horizentalUpBtn.setClickable(false);
                horizentalUpBtn.setEnabled(false);
                horizentalDnBtn.setClickable(false);
                horizentalDnBtn.setEnabled(false);
            }
        }
    }

    /**
     * Clamps optionProductsIndex and sets up/down for the position: at the first product only down
     * works, at the last only up, and in between both. With a single product both are disabled and
     * hidden. It then enables the rotate and month controls.
     */
    protected void switchBtnStatus(int index) {
        if (DEBUG) {
            Log.d(TAG, "switchRightUpBtnStatus=" + index);
        }
        if (index == 0) {
            optionProductsIndex = 0;
            if (isPortrait) {
                if (functionIds.size() > 1) {
                    verticalUpBtn.setClickable(false);
                    verticalUpBtn.setEnabled(false);
                    verticalDnBtn.setClickable(true);
                    verticalDnBtn.setEnabled(true);
                } else {
                    verticalUpBtn.setClickable(false);
                    verticalUpBtn.setEnabled(false);
                    verticalDnBtn.setClickable(false);
                    verticalDnBtn.setEnabled(false);
                    verticalUpBtn.setVisibility(View.INVISIBLE);
                    verticalDnBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                // In landscape, the rotate button is placed left of the up button when several
                // products exist, or at the right edge when the up and down buttons are hidden.
                if (functionIds.size() > 1) {
                    ((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    ((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.option_t_frame_horizental_up_btn);
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);
                    horizentalDnBtn.setClickable(true);
                    horizentalDnBtn.setEnabled(true);
                } else {
                    ((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ((RelativeLayout.LayoutParams) horizentalRotateBtn.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);
                    horizentalDnBtn.setClickable(false);
                    horizentalDnBtn.setEnabled(false);
                    horizentalUpBtn.setVisibility(View.GONE);
                    horizentalDnBtn.setVisibility(View.GONE);
                }
            }

        } else if (index >= functionIds.size() - 1) {
            if (DEBUG) {
                Log.d(TAG, "switchRightUpBtnStatus:" + optionProductsIndex);
            }
            // Any index past the end is pulled back to the last product.
            optionProductsIndex = functionIds.size() - 1;
            if (isPortrait) {
                if (functionIds.size() > 1) {
                    verticalUpBtn.setClickable(true);
                    verticalUpBtn.setEnabled(true);
                    verticalDnBtn.setClickable(false);
                    verticalDnBtn.setEnabled(false);
                } else {
                    verticalUpBtn.setClickable(false);
                    verticalUpBtn.setEnabled(false);
                    verticalDnBtn.setClickable(false);
                    verticalDnBtn.setEnabled(false);
                    verticalUpBtn.setVisibility(View.INVISIBLE);
                    verticalDnBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                if (functionIds.size() > 1) {
                    horizentalUpBtn.setClickable(true);
                    horizentalUpBtn.setEnabled(true);
                    horizentalDnBtn.setClickable(false);
                    horizentalDnBtn.setEnabled(false);
                } else {
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);
                    horizentalDnBtn.setClickable(false);
                    horizentalDnBtn.setEnabled(false);
                    horizentalUpBtn.setVisibility(View.INVISIBLE);
                    horizentalDnBtn.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "switchRightUpBtnStatus:" + optionProductsIndex);
            }
            if (isPortrait) {
                if (functionIds.size() > 1) {
                    verticalUpBtn.setClickable(true);
                    verticalUpBtn.setEnabled(true);
                    verticalDnBtn.setClickable(true);
                    verticalDnBtn.setEnabled(true);
                } else {
                    verticalUpBtn.setClickable(false);
                    verticalUpBtn.setEnabled(false);
                    verticalDnBtn.setClickable(false);
                    verticalDnBtn.setEnabled(false);
                }
            } else {
                if (functionIds.size() > 1) {
                    horizentalUpBtn.setClickable(true);
                    horizentalUpBtn.setEnabled(true);
                    horizentalDnBtn.setClickable(true);
                    horizentalDnBtn.setEnabled(true);
                } else {
                    horizentalUpBtn.setClickable(false);
                    horizentalUpBtn.setEnabled(false);
                    horizentalDnBtn.setClickable(false);
                    horizentalDnBtn.setEnabled(false);
                }
            }
        }
        // The rotate and month controls disabled in onCreateView become usable here, after the
        // first data load.
        if (isPortrait) {
            verticalRotateBtn.setEnabled(true);
            verticalRotateBtn.setClickable(true);
        } else {
            horizentalRotateBtn.setEnabled(true);
            horizentalRotateBtn.setClickable(true);
        }
        if (isPortrait) {
            titleMonthView.setEnabled(true);
            titleMonthView.setClickable(true);
        } else {
            horizentalChangeMonthBtn.setEnabled(true);
            horizentalChangeMonthBtn.setClickable(true);
        }
    }

    /**
     * Opens the month dialog in landscape; choosing an entry sets inMonth and isMonthAll and
     * queries again.
     */
    private View.OnClickListener horizentalChangeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (DEBUG) {
                Log.d(TAG, "橫式切換月份");
            }
            monthDialog = DialogUtility.showMenuAlertDialog(activity, monthNames, messageProperties.getProperty("CHANGE_MONTH_DIALOG_TITLE", "切換月份"), true, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int which, long id) {
                    if (DEBUG) {
                        Log.d(TAG, "which=" + which);
                    }

                    // Entries whose label holds ALL_NAME request all months through the "*" prefix
                    // in queryOptEx.
                    if (monthNames[which].contains(messageProperties.getProperty("ALL_NAME"))) {
                        isMonthAll = true;
                    } else {
                        isMonthAll = false;
                    }

                    // The month is the text before "月", which relies on MONTH_NAME starting with
                    // that character. Example: "5月" gives "5".
                    inMonth = monthNames[which].split("月")[0];
                    queryOptEx();
                    monthDialog.dismiss();
                }

            });
            monthDialog.show();
        }
    };


    /**
     * Receives push data for the registered codes. Option pushes update optionData and the
     * matching row, while target pushes update the header and the at-the-money row.
     */
    private IObserver pushOptEx = new IObserver() {
        @Override
        public void pushAlarm(String timeStamp, String key, byte[] data) {
            STKItemArray arr = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(data));
            // Only the first parsed item is used.
            STKItem push = arr.list.get(0);
            if (!(optionData.getOptionById(push.code) == null)) {
                // When productStatus parses, bit 0x100 sets beforeMatch and its absence clears it;
                // a parse failure leaves status 0, which clears it.
                if (push.productStatus != null) {
                    long status = 0;
                    try {
                        status = Long.parseLong(push.productStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if ((status & 0x100) > 0) {
                        optionData.beforeMatch = true;
                    } else {
                        optionData.beforeMatch = false;
                    }
                }


                isPush = true;
                Bundle bundle = new Bundle();
                // Decides whether a change is recorded on the call flag or the put flag.
                boolean isCallField = optionData.getCallPositionByCode(push.code) >= 0;
                try {
                    // Each column is compared before the merge below, because afterwards the
                    // stored and pushed values would be equal. Example: a push with new DEAL and
                    // VOLUME gives a bundle holding exactly those two keys.
                    for (int k = 0; k < titleCount; k++) {

                        if (STKItemUtility.getSTKItemColumn(push, columnLeftKey[k]) != null &&
                                !STKItemUtility.getSTKItemColumn(push, columnLeftKey[k]).equals(STKItemUtility.getSTKItemColumn(optionData.getOptionById(push.code), columnLeftKey[k]))) {
                            if (isCallField) {
                                isUpdateCallPushData = true;
                            } else {
                                isUpdatePutPushData = true;
                            }
                            bundle.putString(columnLeftKey[k], columnLeftKey[k]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Merges the pushed fields into the stored option, so rows rebound later show the
                // new values.
                STKItemUtility.updateItem(optionData.getOptionById(push.code), push);
                Message message = Message.obtain();
                message.what = HANDLER_PUSH_DATA;
                message.obj = push.code;
                message.setData(bundle);

                // View work is handed to mainHandler rather than done here.
                mainHandler.sendMessage(message);

            } else {
                // A push that is not an option is handled only when its code is the target's; any
                // other code leaves the data alone.
                if (optionData.getTarget().code.equals(push.code)) {
                    STKItem target = arr.list.get(0);
                    if (target != null) {
                        isPush = true;
                        // The pushed fields are merged into the stored target, which keeps the old
                        // marketType that price formatting depends on. The at-the-money row is then
                        // recomputed against the new price.
                        target.marketType = optionData.getTarget().marketType;
                        STKItemUtility.updateItem(optionData.getTarget(), target);
                        findBalancePrice();
                        mainHandler.sendEmptyMessage(HANDLER_UPDATE_TARGER);

                    } else {
                        isPush = false;
                        if (DEBUG) {
                            Log.d(TAG, "target=null");
                        }
                    }

                } else {

                    // Clearing isPush here means a later header refresh does not flash until the
                    // next matching push.
                    isPush = false;
                    if (DEBUG) {
                        Log.d(TAG, "optionData.getOptionById(idCode)==null");
                    }
                }

            }
        }

        @Override
        public void pushMessage(String serverName, String message) {

        }
    };

    /**
     * Draws the spinner icon on the subclass's action bar title.
     */
    public abstract void showActionBarTitleSpinnerIco();

    /**
     * Its text is the name prefix for the custom list items built in onActivityResult.
     */
    public abstract TextView getActionBarTitle();

    /**
     * Height of the call/put header row, set in onCreateView.
     */
    public abstract int setCallPutHeight();

    /**
     * 橫式
     */
    private void horizentalLayout() {
        // Sets up the landscape title bar: month button, subtitle, rotate button and the product
        // up/down buttons.
        getSupportActionBar().hide();
        verticalSubTilteMainLayout.setVisibility(View.GONE);
        horizentalSubTilteMainLayout.setVisibility(View.VISIBLE);

        horizentalChangeMonthBtn = (DratetoButton) horizentalSubTilteMainLayout.findViewById(R.id.option_t_frame_change_month_btn);
        horizentalChangeMonthBtn.getLayoutParams().height = horizentalBtnHeight;
        // Before the first query the button shows only the raw month; HANDLER_ROTATE and
        // HANDLER_CALL_BACK_OPTEX replace it with the full label.
        UICalculator.setAutoText(horizentalChangeMonthBtn, inMonth, (int) UICalculator.getWidth(activity) / 6, buttonTextSize, Color.WHITE);

        // Before any query monthNames is null, so the dialog listener is attached; queryOptEx
        // removes it later if there is only one month.
        if (monthNames != null && monthNames.length <= 1) {
            horizentalChangeMonthBtn.setOnClickListener(null);
        } else {
            horizentalChangeMonthBtn.setOnClickListener(horizentalChangeClick);
        }
        horizentalSubTitle = (TextView) horizentalSubTilteMainLayout.findViewById(R.id.option_t_frame_horizental_sub_title);

        UICalculator.setAutoText(horizentalSubTitle, "--", (int) (UICalculator.getWidth(activity) - (rotateBtnSize)), subTitleTextSize, Color.YELLOW);

        horizentalRotateBtn = (ImageButton) horizentalSubTilteMainLayout.findViewById(R.id.option_t_frame_horizental_rotate_btn);
        horizentalRotateBtn.setContentDescription("橫式旋轉鈕");
        horizentalRotateBtn.setImageResource(R.drawable.ic_screen_rotate);
        horizentalRotateBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        horizentalRotateBtn.getLayoutParams().height = horizentalBtnHeight;
        horizentalRotateBtn.getLayoutParams().width = UP_DN_BTN_SIZE;
        // Rotating to portrait follows the same order as Back in landscape: flip the flag, request
        // portrait, set scrollerMaxColumn, rebuild scrollers and titles, switch layout, hide the
        // list and post HANDLER_ROTATE.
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
                contentView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(HANDLER_ROTATE);
            }
        });

        horizentalUpBtn = (DratetoButton) horizentalSubTilteMainLayout.findViewById(R.id.option_t_frame_horizental_up_btn);
        horizentalUpBtn.getLayoutParams().width = UP_DN_BTN_SIZE;
        horizentalUpBtn.getLayoutParams().height = horizentalBtnHeight;
        UICalculator.setAutoText(horizentalUpBtn, getResources().getString(R.string.BtnPageUp), UP_DN_BTN_SIZE - buttonTextSize, buttonTextSize, Color.WHITE);
        horizentalUpBtn.setVisibility(View.VISIBLE);

        // Steps to the previous product, never below 0, resets the month choices so the server
        // picks the month, and queries again.
        horizentalUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (DEBUG) {
                    Log.d(TAG, "橫式更換上一檔");
                }
                switchBtnStatus(true);
                isMonthAll = false;
                if (optionProductsIndex <= 0) {
                    optionProductsIndex = 0;
                } else {
                    optionProductsIndex--;
                }
                inMonth = "";
                queryOptEx();
            }
        });

        horizentalDnBtn = (DratetoButton) horizentalSubTilteMainLayout.findViewById(R.id.option_t_frame_horizental_dn_btn);
        horizentalDnBtn.getLayoutParams().width = UP_DN_BTN_SIZE;
        horizentalDnBtn.getLayoutParams().height = horizentalBtnHeight;
        UICalculator.setAutoText(horizentalDnBtn, getResources().getString(R.string.BtnPageDown), UP_DN_BTN_SIZE - buttonTextSize, buttonTextSize, Color.WHITE);
        horizentalDnBtn.setVisibility(View.VISIBLE);

        // Steps to the next product, never past the last, with the same month reset and query.
        horizentalDnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (DEBUG) {
                    Log.d(TAG, "橫式更換下一檔");
                }
                switchBtnStatus(true);
                isMonthAll = false;
                if (optionProductsIndex >= (functionIds.size() - 1)) {
                    optionProductsIndex = functionIds.size() - 1;
                } else {
                    optionProductsIndex++;
                }
                inMonth = "";
                queryOptEx();

            }
        });


        // Enables or disables up and down for the current index as soon as the layout is built.
        switchBtnStatus(optionProductsIndex);
    }

    /**
     * 垂直
     */
    private void verticalLayout() {
        // Sets up the portrait title bar through the subclass hooks and wires the rotate button
        // that switches to landscape.
        getSupportActionBar().show();
        setSubTitleVisibleStatus();
        horizentalSubTilteMainLayout.setVisibility(View.GONE);
        setVerticalActionBar();

        verticalSubTitle = (TextView) contentView.findViewById(R.id.option_t_frame_vertical_sub_title);

        UICalculator.setAutoText(verticalSubTitle, "--", (int) (UICalculator.getWidth(activity) - (rotateBtnSize)), subTitleTextSize, Color.YELLOW);

        verticalRotateBtn = (ImageButton) contentView.findViewById(R.id.option_t_frame_vertical_rotate_btn);
        verticalRotateBtn.setContentDescription("選擇權旋轉");
        verticalRotateBtn.setImageResource(R.drawable.ic_screen_rotate);
        verticalRotateBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        verticalRotateBtn.getLayoutParams().height = vertialBtnWidthHeight;
        // The portrait rotate button is one tenth of the screen width.
        verticalRotateBtn.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10f);

        // Rotating to landscape sets three visible columns per side (titleCount - 3), then follows
        // the same rebuild order as the reverse rotation before HANDLER_ROTATE rebuilds the list.
        verticalRotateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.d(TAG, "直式旋轉");
                }
                isPortrait = !isPortrait;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                scrollerMaxColumn = titleCount - 3;
                initScroller();
                createColumnTitle();
                horizentalLayout();
                contentView.findViewById(R.id.option_t_frame_expanablelistview).setVisibility(View.GONE);
                mainHandler.sendEmptyMessage(HANDLER_ROTATE);
            }
        });

        switchBtnStatus(optionProductsIndex);
    }

    /**
     * Called at the start of verticalLayout to show or hide the portrait subtitle area.
     */
    public abstract void setSubTitleVisibleStatus();

    /**
     * Called from verticalLayout to set up the subclass's portrait action bar.
     */
    public abstract void setVerticalActionBar();

    /**
     * Gives the subclass the product name, month and orientation so it can draw the month label.
     */
    public abstract void setVerticalSelectMonthText(String functionName, String inMonth, boolean isPortrait);

    /**
     * Listener for the portrait month title, attached by queryOptEx only when there is more than
     * one month.
     */
    public abstract View.OnClickListener titleClickListener();
}
