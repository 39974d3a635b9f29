/*
 * Shows an odd-lot quote header (odd-lot deal price, change, volume and related values, plus a
 * time stamp) above two child fragments, TransactionDetail and BestFive, and keeps the header and
 * children in step for one stock. onCreate builds the fragment's own STKItem, onCreateView
 * inflates and binds the header views to it, and onActivityCreated mounts the children into frames
 * inside that layout. Stock events (setSTKItem, pushStock, changeStock, refreshData) update
 * mItemData, are passed on to both children, and then post a Handler message that redraws the
 * header. In double-window composite mode the fragment also observes window size and touch
 * changes, resizing or hiding its parts.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;

/**
 * Implements IObserver so AppInfo.observer can call updateChange with WINDOW_CHANGE and
 * WINDOW_TOUCH events; registration happens only in onCreateView for a composite frame in
 * double-window mode.
 */
public class OddLotBestFiveFrame extends BaseFragment implements IObserver {
    /**
     * Child fragments mounted by setFrameLayout; they stay null until onActivityCreated runs,
     * which is why every forwarding method checks them before casting to IFragmentEvent.
     */
    private Fragment mFragmentTransactionDetail, mFragmentBestFive;
    //UI 資料
    private TextView time;
    /**
     * Value views that each hold a reference to mItemData and are re-pointed at it and invalidated
     * whenever a push message is handled.
     */
    private DratetoTextView oddDeal, oddUpDnRange, oddVolume, oddSingle, mainDeal, spread;
    private UpDownImage oddUpDnImg;
    private View layout_2, viewTransactionDetail, viewBestFive;
    private PercentRelativeLayout infoLayout;
    private LinearLayout infoLeftLayout, infoMiddleTopLayout, infoMiddleBottomLayout, infoRightTopLayout, infoRightBottomLayout;
    private TextView oddDealTitle, oddSingleTitle, oddVolumeTitle, mainDealTitle, spreadTitle;

    /**
     * The fragment's own stock record; pushes are merged into it, and changeStock sets it to null
     * until the next setSTKItem.
     */
    private STKItem mItemData, mTempItemData;

    private final String TAG = "OddLotBestFiveFrame";
    private final int HANDLER_WINDOW_CHANGE = 0;
    private final int HANDLER_STOCK_CHANGE = 1;
    private final int HANDLER_LAYOUT_CHANGE = 3;
    private final int HANDLER_PUSH_STOCK = 5;
    private final int HANDLER_RESET_BEST_FIVE_LAYOUT = 9;
    private final int HANDLER_TEST = 10;
    /**
     * Read from AppInfo WINDOWS_STATUS; a value of 2 hides the transaction detail area outside
     * old-version mode.
     */
    private int mWindowState;
    private int totalHight, mHeight;
    private String frameFunctionCode;
    /**
     * Counts how many times request code 1 has reached onActivityResult in multiple-window mode.
     */
    private int requestCodeOneCount = 0;
    private String lastPushTime = "";
    private boolean readyToPush = false;
    private boolean isOddLotView = false;
    private final int TEXT_SIZE = 16;
    private int FLASH_LINE_HEIGHT = 5;
    private final int FLASH_LINE_COLOR = 0xFFFF23FF;

    /**
     * Blanks the header before a different stock's data arrives; time is not null-checked, so this
     * must only run after onCreateView has bound it.
     */
    private void clearFirstView() {
        time.setText("");
        if (oddDeal != null) {
            oddDeal.setSTKItem(null);
        }
        if (oddUpDnRange != null) {
            oddUpDnRange.setSTKItem(null);
        }
        if (oddSingle != null) {
            oddSingle.setSTKItem(null);
        }
        if (oddVolume != null) {
            oddVolume.setSTKItem(null);
        }
        if (mainDeal != null) {
            mainDeal.setSTKItem(null);
        }
        if (spread != null) {
            spread.setSTKItem(null);
        }
    }

    /**
     * Hides the transaction detail area when the window state is 2, then asks the whole header
     * layout to measure again.
     */
    private void resetLayout() {
        if (mWindowState == 2) {
            viewTransactionDetail.setVisibility(View.GONE);
        }
        layout_2.requestLayout();
    }

    /**
     * Sizes the BestFive frame: in double-window mode with state 2 it fills the stored window
     * height less 32 ratio units, otherwise it gets a fixed 180 ratio units, and then the header
     * style is refreshed.
     */
    private void resetLayoutV2() {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && mWindowState == 2) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
            int tempHeight = AppInfo.info.getInt(AppInfoKey.WINDOWS_HEIGHT);

            // A stored height of 0 is left as 0 instead of subtracting; e.g. 600 with 32 ratio
            // units equal to 40 gives 560.
            if (tempHeight != 0) {
                tempHeight -= UICalculator.getRatioWidthInt(context, 32);
            }
            lp.height = tempHeight;
            viewBestFive.setLayoutParams(lp);

        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewBestFive.getLayoutParams();
            lp.height = UICalculator.getRatioWidthInt(context, 180);
            viewBestFive.setLayoutParams(lp);
        }
        setInfoLayout();
    }

    /**
     * Mounts both child fragments into their frames inside layout_2, each with its own arguments
     * bundle carrying the window state, odd-lot flag and current item; must run after onCreateView
     * because the frame ids live in that view.
     */
    private void setFrameLayout() {
        Bundle arg = new Bundle();
        arg.putBoolean("Composite", true);
        arg.putBoolean("CompositeChild", true);
        arg.putBoolean("IsOddLotView", isOddLotView);
        arg.putInt("STATUS", mWindowState);
        arg.putParcelable("stkItem", mItemData);
        arg.putBoolean("Medium", arguments.getBoolean("Medium"));
        arg.putString("FRAME", arguments.getString("FRAME"));

        int frameID = R.id.best_five_frame_view_transaction_detail;
        Bundle args;
        // Old-version mode lets TransactionDetail show 5 rows; every other mode limits it to 3,
        // matching the shorter frame height set in onCreateView.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            arg.putInt("LimitCount", 5);
        } else {
            arg.putInt("LimitCount", 3);
        }
        // Looking the child up by its class-name tag finds an instance the child manager already
        // holds, for example after recreation; it is then removed and replaced by a fresh one so
        // the new arguments take effect.
        mFragmentTransactionDetail = getChildFragmentManager().findFragmentByTag(TransactionDetail.class.getName());
        if (mFragmentTransactionDetail == null) {
            mFragmentTransactionDetail = new TransactionDetail();
            mFragmentTransactionDetail.setArguments(arg);
            // commitAllowingStateLoss lets the transaction go through even after the host's state
            // was saved, at the cost of the change not being part of that saved state.
            getChildFragmentManager().beginTransaction().add(frameID, mFragmentTransactionDetail, mFragmentTransactionDetail.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment f = new TransactionDetail();
            f.setArguments(arg);
            getChildFragmentManager().beginTransaction().remove(mFragmentTransactionDetail).add(frameID, f, TransactionDetail.class.getName()).commitAllowingStateLoss();
            mFragmentTransactionDetail = f;
        }

        frameID = R.id.best_five_frame_view_best_five;
        args = new Bundle();
        args.putBoolean("Composite", true);
        args.putBoolean("CompositeChild", true);
        args.putBoolean("IsOddLotView", isOddLotView);
        args.putBoolean("NewStockDetail", true);
        args.putInt("STATUS", mWindowState);
        args.putParcelable("stkItem", mItemData);
        args.putBoolean("Medium", arguments.getBoolean("Medium"));
        args.putString("FRAME", arguments.getString("FRAME"));

        // Same lookup-and-replace as for TransactionDetail, so at most one BestFive is tagged in
        // this frame.
        mFragmentBestFive = getChildFragmentManager().findFragmentByTag(BestFive.class.getName());
        if (mFragmentBestFive == null) {
            mFragmentBestFive = new BestFive();
            mFragmentBestFive.setArguments(args);
            getChildFragmentManager().beginTransaction().add(frameID, mFragmentBestFive, mFragmentBestFive.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment f = new BestFive();
            f.setArguments(args);
            getChildFragmentManager().beginTransaction().remove(mFragmentBestFive).add(frameID, f, BestFive.class.getName()).commitAllowingStateLoss();
            mFragmentBestFive = f;
        }
    }

    /**
     * Chooses the header style from bit 256 of oddIntraProductStatus, parsed as a decimal long:
     * "256" or "257" selects the highlighted drawables, title text and yellow title colour, while
     * "1", null or a null item give the default grey style.
     */
    private void setInfoLayout() {
        if (mItemData != null && (mItemData.oddIntraProductStatus != null &&
                (Long.parseLong(mItemData.oddIntraProductStatus) & 256) != 0)) {
            infoLeftLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_left_match);
            infoMiddleTopLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_top_match);
            infoMiddleBottomLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_bottom_match);
            oddDealTitle.setText("零股試撮價(a)");
            oddDealTitle.setTextColor(0xFFFAC300);
        } else {
            infoLeftLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_left);
            infoMiddleTopLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_top);
            infoMiddleBottomLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_bottom);
            oddDealTitle.setText("零股成交價(a)");
            oddDealTitle.setTextColor(0xFF999EA1);
        }
    }

    /**
     * 成交與漲跌資訊icon處理
     */
    private void updateIcon() {
        // Before onCreateView binds the image there is nothing to update.
        if (oddUpDnImg == null) {
            return;
        }


        // With a usable deal price (non-null, not "", "--" or "0") the arrow compares it to
        // yClose: e.g. deal "50.5" against yClose "50" gives UP, "50" gives BALANCE, "49.8" gives
        // DOWN.
        try {
            if (mItemData.oddIntraDeal != null && !mItemData.oddIntraDeal.equals("") && !mItemData.oddIntraDeal.equals("--") && !mItemData.oddIntraDeal.equals("0")) {
                if (Float.parseFloat(mItemData.oddIntraDeal) > Float.parseFloat(mItemData.yClose)) {
                    oddUpDnImg.setUpDownType(UpDownImage.UpDownType.UP);
                    oddUpDnImg.setVisibility(View.VISIBLE);
                } else if (Float.parseFloat(mItemData.oddIntraDeal) == Float.parseFloat(mItemData.yClose)
                        || mItemData.oddIntraDeal.equals("0")
                        || mItemData.oddIntraDeal.equals("--")) {
                    oddUpDnImg.setUpDownType(UpDownImage.UpDownType.BALANCE);
                    oddUpDnImg.setVisibility(View.VISIBLE);
                } else {
                    oddUpDnImg.setUpDownType(UpDownImage.UpDownType.DOWN);
                    oddUpDnImg.setVisibility(View.VISIBLE);
                }
                oddUpDnImg.invalidate();
            } else if (mItemData.oddIntraDeal != null && !mItemData.oddIntraDeal.equals("0") && !mItemData.oddIntraDeal.equals("")) {
                if (Float.parseFloat(mItemData.oddIntraDeal) == Float.parseFloat(mItemData.yClose)
                        || mItemData.oddIntraDeal.equals("--")) {
                    oddUpDnImg.setUpDownType(UpDownImage.UpDownType.BALANCE);
                    oddUpDnImg.setVisibility(View.VISIBLE);


                } else if (Float.parseFloat(mItemData.oddIntraDeal) > Float.parseFloat(mItemData.yClose)) {
                    oddUpDnImg.setUpDownType(UpDownImage.UpDownType.UP);
                    oddUpDnImg.setVisibility(View.VISIBLE);
                } else {
                    oddUpDnImg.setUpDownType(UpDownImage.UpDownType.DOWN);
                    oddUpDnImg.setVisibility(View.VISIBLE);
                }
                oddUpDnImg.invalidate();
            } else {
                oddUpDnImg.setVisibility(View.INVISIBLE);
                oddUpDnImg.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            oddUpDnImg.setVisibility(View.INVISIBLE);
        }
    }

    private void updatePushFirstView() {
    }

    /**
     * Stock and window callbacks post messages here instead of touching views directly, so all
     * header redraws run on this handler's looper thread; returning false for unknown codes lets
     * Handler fall back to its own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {


            switch (msg.what) {
                // Old-version mode always keeps the transaction detail visible; other modes hide
                // it only for window state 2, and the BestFive frame is resized to match.
                case HANDLER_WINDOW_CHANGE:
                    if (isShowOldMode()) {
                        viewTransactionDetail.setVisibility(View.VISIBLE);
                    } else {
                        viewTransactionDetail.setVisibility((mWindowState == 2) ? View.GONE : View.VISIBLE);
                    }
                    resetLayoutV2();
                    break;
                // Every header value view is pointed at mItemData again and redrawn, with the
                // arrow recomputed between the price and the change range.
                case HANDLER_PUSH_STOCK:
                    if (mItemData != null) {
                        if (oddDeal != null) {
                            oddDeal.setSTKItem(mItemData);
                            oddDeal.invalidate();
                        }

                        updateIcon();

                        if (oddUpDnRange != null) {
                            oddUpDnRange.setSTKItem(mItemData);
                            oddUpDnRange.invalidate();
                        }

                        if (oddSingle != null) {
                            oddSingle.setSTKItem(mItemData);
                            oddSingle.invalidate();
                        }

                        if (oddVolume != null) {
                            oddVolume.setSTKItem(mItemData);
                            oddVolume.invalidate();
                        }

                        if (mainDeal != null) {
                            mainDeal.setSTKItem(mItemData);
                            mainDeal.invalidate();
                        }

                        if (spread != null) {
                            spread.setSTKItem(mItemData);
                            spread.invalidate();
                        }

                        // Missing time parts show as "--": e.g. hour "09", minute "05" and a null
                        // second give "09:05:--".
                        String strTime = String.format("%s:%s:%s",
                                mItemData.oddIntraHour == null ? "--" : mItemData.oddIntraHour,
                                mItemData.oddIntraMinute == null ? "--" : mItemData.oddIntraMinute,
                                mItemData.oddIntraSecond == null ? "--" : mItemData.oddIntraSecond
                        );
                        time.setText(strTime);
                    }
                    // Runs even when mItemData is null, which falls back to the default header
                    // style.
                    setInfoLayout();
                    break;
                case HANDLER_RESET_BEST_FIVE_LAYOUT:
                    break;
                case HANDLER_TEST:
                    setInfoLayout();
                    break;
                // Touch events only affect this frame when its page is not the composite's current
                // page: "TOUCH_DOWN " hides the whole header layout and any other action shows it
                // again.
                case HANDLER_LAYOUT_CHANGE:
                    if (arguments.getInt("PAGE ") !=
                            Utility.getCompositeCurrentPage(arguments)) {
                        String action = msg.getData().getString("TOUCH ");
                        if (action.equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    private boolean testFlag = false;


    /**
     * Drops the current item so the next push message skips the header values and the style
     * returns to default, tells both children to switch, and resizes the BestFive frame.
     */
    @Override
    public void changeStock() {
        mItemData = null;
        if (mFragmentTransactionDetail != null) {
            ((IFragmentEvent) mFragmentTransactionDetail).changeStock();
        }

        if (mFragmentBestFive != null) {
            ((IFragmentEvent) mFragmentBestFive).changeStock();
        }

        resetLayoutV2();

    }

    /**
     * Children are added here rather than in onCreate because their container frames exist only
     * once onCreateView has returned layout_2.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFrameLayout();
    }

    /**
     * In multiple-window mode results go up to the parent: code 100 carries the "Area" argument as
     * its result code, 101 carries 0, and any other code except 1 is passed through unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            if (requestCode == 100) {
                getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
            } else if (requestCode == 101) {
                getParentFragment().onActivityResult(101, 0, null);
            } else if (requestCode == 1) {
                // Request code 1 is only forwarded from its second arrival on, and only for a
                // composite medium frame. requestCodeOneCount is never reset, so every later code 1 is
                // forwarded too.
                requestCodeOneCount++;
                if (requestCodeOneCount >= 2 && isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && arguments.getBoolean("Medium")) {
                    Intent i = new Intent();
                    i.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1, 0, i);
                }
            } else {
                getParentFragment().onActivityResult(requestCode, resultCode, data);
            }

        } else {
            // Outside multiple-window mode the two BehaviorUtility codes are queued under this
            // frame's name, and only code 200 is passed up, carrying the function code.
            if (requestCode == BehaviorUtility.singleRequestCode || requestCode == BehaviorUtility.doubleRequestCode) {
                BehaviorUtility.getInstance().addToQueueWithRequestCode(context, "OddLotBestFiveFrame", requestCode);
            } else {
                if (requestCode == 200) {
                    Bundle args = new Bundle();

                    // Falls back to TAG when setFunctionCode was never called; the same rule is
                    // used by the left-column click handler.
                    String code = TAG;
                    if (frameFunctionCode != null) {
                        code = frameFunctionCode;
                    }
                    args.putString("FUNCTION_CODE", code);
                    // A missing parent or a failure in its handler is printed and ignored, so the
                    // result is dropped.
                    try {
                        getParentFragment().onActivityResult(200, 0, new Intent().putExtras(args));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * Fills mItemData from one of three sources: for a composite frame from the shared composite
     * data if present (otherwise it stays an empty STKItem), for a fresh plain frame from the
     * "stkItem" argument, and after recreation from the string written by onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItemData = new STKItem();
        if (isComposite) {
            if (Utility.getCompositeData() != null) {
                Parcelable p = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
                STKItemUtility.copyItem(mItemData, (STKItem) p);
            }
            isOddLotView = arguments.getBoolean("IsOddLotView", false);

        } else if (savedInstanceState == null) {
            Parcelable p = arguments.getParcelable("stkItem");
            STKItemUtility.copyItem(mItemData, (STKItem) p);
            isOddLotView = arguments.getBoolean("IsOddLotView", false);

        } else {
            // This path replaces the empty item built above with one decoded from the saved simple
            // string.
            String s = savedInstanceState.getString("stkItem");
            mItemData = STKItem.simpleStringToSTKItem(s);
            isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
        }
    }

    /**
     * Only a non-composite frame marks its view as created and calls the base onCreateView; a
     * composite frame relies on its parent for that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!isComposite) {
            isViewCreated = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }

        // Registration uses the same condition as removal in onDestroyView, so the two pair up
        // only while isComposite and CommonInfo.showMode stay unchanged.
        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        messageProperties = CommonUtility.getMessageProperties(context);

        layout_2 = inflater.inflate(R.layout.fragment_best_five_odd_lot_frame_view, container, false);

        // 畫面開啟時間統計
        if (CommonUtility.isLayoutResponseDebug(context)) {
            CommonUtility.showLayoutResponseTime(TAG, layout_2);
        }

        infoLayout = (PercentRelativeLayout) layout_2.findViewById(R.id.odd_info_layout);
        // Sizes are in ratio-width units from UICalculator so the header scales with screen width.
        infoLayout.getLayoutParams().height = UICalculator.getRatioWidthInt(context, 62);
        infoLeftLayout = (LinearLayout) layout_2.findViewById(R.id.odd_info_column_1);
        infoLeftLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_left);
        // Tapping the deal-price column starts an order at the current odd-lot deal price and is
        // ignored while no price is known; composite frames outside old-version mode also notify
        // the parent with code 200.
        infoLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemData == null || mItemData.oddIntraDeal == null) {
                    return;
                }
                TradeImpl.order.order(context, mItemData, 17, mItemData.oddIntraDeal);
                if (isComposite && CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                    Bundle args = new Bundle();
                    String code = TAG;
                    if (frameFunctionCode != null) {
                        code = frameFunctionCode;
                    }
                    args.putString("FUNCTION_CODE", code);
                    try {
                        getParentFragment().onActivityResult(200, 0, new Intent().putExtras(args));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        infoMiddleTopLayout = (LinearLayout) layout_2.findViewById(R.id.odd_single_layout);
        infoMiddleTopLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_top);
        infoMiddleBottomLayout = (LinearLayout) layout_2.findViewById(R.id.odd_volume_layout);
        infoMiddleBottomLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_middle_bottom);
        infoRightTopLayout = (LinearLayout) layout_2.findViewById(R.id.main_deal_layout);
        infoRightTopLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_right_top);
        infoRightBottomLayout = (LinearLayout) layout_2.findViewById(R.id.odd_spread_layout);
        infoRightBottomLayout.setBackgroundResource(R.drawable.shp_odd_lot_bestfive_title_right_bottom);

        // Title sizes are set in pixels, since the ratio values are already pixel counts.
        int textSize = UICalculator.getRatioWidthInt(context, 10);
        oddDealTitle = (TextView) layout_2.findViewById(R.id.odd_deal_title);
        oddDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        oddSingleTitle = (TextView) layout_2.findViewById(R.id.odd_single_title);
        oddSingleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        oddVolumeTitle = (TextView) layout_2.findViewById(R.id.odd_volume_title);
        oddVolumeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mainDealTitle = (TextView) layout_2.findViewById(R.id.main_deal_title);
        mainDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        spreadTitle = (TextView) layout_2.findViewById(R.id.spread_title);
        spreadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Each value view is given a key and the shared mItemData; the push message later
        // re-points it at the same object after each merge.
        oddDeal = (DratetoTextView) layout_2.findViewById(R.id.odd_deal);
        oddDeal.setStkItemKey("ODD_INTRA_DEAL");
        oddDeal.setGravity(Gravity.RIGHT);
        oddDeal.setTextSize(UICalculator.getRatioWidth(context, 18));
        oddDeal.setSTKItem(mItemData);
        oddUpDnImg = (UpDownImage) layout_2.findViewById(R.id.odd_updn_img);
        oddUpDnImg.getLayoutParams().width = UICalculator.getRatioWidthInt(context, 8);
        oddUpDnImg.getLayoutParams().height = UICalculator.getRatioWidthInt(context, 8);
        // Runs after the image is bound so the arrow reflects whatever item onCreate produced.
        updateIcon();
        oddUpDnRange = (DratetoTextView) layout_2.findViewById(R.id.odd_updn_range);
        oddUpDnRange.setStkItemKey("ODD_INTRA_UPDN_PRICE_RANGE");
        oddUpDnRange.setGravity(Gravity.RIGHT);
        oddUpDnRange.setTextSize(UICalculator.getRatioWidth(context, 10));
        oddUpDnRange.setSTKItem(mItemData);
        time = (TextView) layout_2.findViewById(R.id.odd_time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 8));

        // The ratio width is rounded to an int first, so all four lower values share the same
        // whole-pixel size.
        float txtSize = UICalculator.getRatioWidthInt(context, 15);
        oddSingle = (DratetoTextView) layout_2.findViewById(R.id.odd_single);
        oddSingle.setStkItemKey("ODD_INTRA_STARTDAY");
        oddSingle.setGravity(Gravity.RIGHT);
        oddSingle.setTextSize(txtSize);
        oddSingle.setSTKItem(mItemData);
        oddVolume = (DratetoTextView) layout_2.findViewById(R.id.odd_volume);
        oddVolume.setStkItemKey("ODD_INTRA_VOLUME");
        oddVolume.setGravity(Gravity.RIGHT);
        oddVolume.setTextSize(txtSize);
        oddVolume.setSTKItem(mItemData);
        oddVolume.setTextColorArray(new int[]{0xFFFFB600});
        mainDeal = (DratetoTextView) layout_2.findViewById(R.id.main_deal);
        mainDeal.setStkItemKey("DEAL");
        mainDeal.setGravity(Gravity.RIGHT);
        mainDeal.setTextSize(txtSize);
        mainDeal.setSTKItem(mItemData);
        spread = (DratetoTextView) layout_2.findViewById(R.id.spread_deal);
        spread.setStkItemKey("ODD_INTRA_SPREAD");
        spread.setGravity(Gravity.RIGHT);
        spread.setTextSize(txtSize);
        spread.setSTKItem(mItemData);
        // Must follow the title lookups because it writes oddDealTitle.
        setInfoLayout();

        viewTransactionDetail = layout_2.findViewById(R.id.best_five_frame_view_transaction_detail);

        // Old-version mode gets a taller detail frame (168 units) to fit its 5 rows, other modes
        // 112 units for 3.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            viewTransactionDetail.getLayoutParams().height = UICalculator.getRatioWidthInt(context, 168);
        } else {
            viewTransactionDetail.getLayoutParams().height = UICalculator.getRatioWidthInt(context, 112);
        }

        viewBestFive = layout_2.findViewById(R.id.best_five_frame_view_best_five);

        // Only double-window mode with window state 2 hides the transaction detail; every other
        // mode shows it.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) {
            viewTransactionDetail.setVisibility(View.VISIBLE);
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            viewTransactionDetail.setVisibility((mWindowState == 2) ? View.GONE : View.VISIBLE);
        } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            viewTransactionDetail.setVisibility(View.VISIBLE);
        } else {
            viewTransactionDetail.setVisibility(View.VISIBLE);
        }

        // Closes any loading dialog once the view is built.
        function.dismissProgressDialog();
        return layout_2;
    }

    /**
     * Mirrors the registration in onCreateView so the observer does not keep calling a fragment
     * without views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In old-version mode, if the view was never marked as created, a best-five reset message
        // is posted.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isViewCreated) {
            handler.sendEmptyMessage(HANDLER_RESET_BEST_FIVE_LAYOUT);
        }

        // Old-version composite frames and odd-lot views tell the parent with code 105 each time
        // they resume.
        if ((CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && isComposite) || isOddLotView) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    /**
     * Only non-composite frames save their item, matching onCreate, where composite frames reload
     * from the shared composite data instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!isComposite && mItemData != null) {
            outState.putString("stkItem", mItemData.getSimpleString());
        }
    }

    /**
     * Merges a pushed update into mItemData, hands the raw old and new items to both children,
     * then posts a header redraw.
     */
    @Override
    public void pushStock(STKItem itemOld, STKItem itemNew) {
        // In old-version mode a push for a different code than the current one clears the header
        // first so stale values are not shown.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && mItemData != null) {
            if (itemOld != null && !itemOld.code.equals(mItemData.code)) {
                clearFirstView();
            }
        }
        STKItemUtility.updateItem(mItemData, itemNew, true);

        if (mFragmentTransactionDetail != null) {
            ((IFragmentEvent) mFragmentTransactionDetail).pushStock(itemOld, itemNew);
        }

        if (mFragmentBestFive != null) {
            ((IFragmentEvent) mFragmentBestFive).pushStock(itemOld, itemNew);
        }

        handler.sendEmptyMessage(HANDLER_PUSH_STOCK);
    }

    /**
     * Asks both children to reload, then resizes the BestFive frame for the current window state.
     */
    @Override
    public void refreshData() {
        if (mFragmentTransactionDetail != null) {
            ((IFragmentEvent) mFragmentTransactionDetail).refreshData();
        }

        if (mFragmentBestFive != null) {
            ((IFragmentEvent) mFragmentBestFive).refreshData();
        }
        resetLayoutV2();
    }

    /**
     * 重新設定UI大小
     */
    public void requestLayout() {
        layout_2.requestLayout();
    }

    /**
     * Posts the reset message rather than acting directly, so it is handled on the handler's
     * thread after pending updates.
     */
    public void resetBestFiveLayout() {
        handler.sendEmptyMessage(HANDLER_RESET_BEST_FIVE_LAYOUT);
    }

    /**
     * Stored for the FUNCTION_CODE extra sent with code 200; null keeps the TAG default.
     */
    public void setFunctionCode(String functionCode) {
        frameFunctionCode = functionCode;
    }

    /**
     * Builds a fresh STKItem filled through copyItem instead of keeping the caller's object, while
     * both children receive the original item.
     */
    @Override
    public void setSTKItem(STKItem item) {
        mItemData = new STKItem();
        STKItemUtility.copyItem(mItemData, item);

        if (mFragmentTransactionDetail != null) {
            ((IFragmentEvent) mFragmentTransactionDetail).setSTKItem(item);
        }

        if (mFragmentBestFive != null) {
            ((IFragmentEvent) mFragmentBestFive).setSTKItem(item);
        }
        // Resizing runs before the redraw message is queued, so the header values are drawn after
        // the layout change has been requested.
        resetLayoutV2();
        handler.sendEmptyMessage(HANDLER_PUSH_STOCK);
    }

    /**
     * On status 0, a match with the first server name for this stock reloads all data, while a
     * match with the second re-registers the stock code there for non-composite frames; any other
     * status just closes the loading dialog.
     */
    @Override
    protected void handleNetworkStatus(NetworkStatus networkStatus) {
        if (networkStatus.status == 0) {
            // Any exception here, for example from a null item or server name, is printed and the
            // status is otherwise ignored.
            try {
                PublishTelegram p = PublishTelegram.getInstance();
                if (networkStatus.serverName.equals(p.getServerName(mItemData.code, true))) {
                    refreshData();
                } else if (networkStatus.serverName.equals(p.getServerName(mItemData.code, false))) {
                    if (!isComposite) {
                        p.register(p.getServerName(mItemData.code, false), mItemData.code);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            function.dismissProgressDialog();
        }
    }

    /**
     * The new window state is read before posting so the handler acts on it; touch events forward
     * objB unchanged as the message data that HANDLER_LAYOUT_CHANGE reads.
     */
    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle objA, Bundle objB) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
            handler.sendEmptyMessage(HANDLER_WINDOW_CHANGE);
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = HANDLER_LAYOUT_CHANGE;
            msg.setData(objB);
            handler.sendMessage(msg);
        }
    }
}
