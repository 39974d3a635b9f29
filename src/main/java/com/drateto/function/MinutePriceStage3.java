/*
 * Shows how traded volume is spread across prices for one stock, drawing it in a MinutePriceView
 * and labelling a pressure line, a current-price line and a support line with their price and
 * volume. init first checks that the stock's market supports the view. It then either queries the
 * stock quote first (standalone) or uses the composite data directly, after which
 * requestDealVolume fetches the per-price totals over one of two telegram paths. Network replies
 * mostly post message codes to the handler, which switches between progress, error and data
 * layouts and calls fillPriceItems and updateView. Live pushes arrive through pushStock, which
 * folds new ticks into priceItems with mergeTickData, using dealVolumeTotal to skip ticks already
 * counted. Request package numbers, reset by changeStock, let each callback drop replies to
 * superseded requests, and canUpdate holds off pushes between a code switch in setSTKItem and the
 * next refreshData.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PriceItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.MinutePriceView;

import java.util.ArrayList;

/**
 * Receives window change and window touch notifications through updateChange when registered in
 * onCreateView.
 */
public class MinutePriceStage3 extends BaseFragment implements IObserver {
    protected final String tag = "MinutePriceStage3";
    /**
     * Fallback for the IsOddLotView flag when neither the arguments nor the saved state hold it.
     */
    protected final boolean defaultFlag = false;

    /** 畫面顯示參數 (Start) */
    protected LinearLayout mainLayout;
    /**
     * Each handler case and setNotSupportView leaves just one of mainLayout, progressLayout and
     * errorLayout visible.
     */
    protected RelativeLayout progressLayout;
    protected RelativeLayout errorLayout;
    /**
     * Holds the nine label views; updateView returns early while it is still null.
     */
    protected LinearLayout dataLayout;

    // 畫面根節點
    protected View rootView;
    /**
     * Receives the stock and priceItems in updateView and reports the three line positions back.
     */
    protected MinutePriceView minutePriceView;

    // 壓力線價位與量
    protected TextView pressureLineTitleView;
    protected TextView pressureLinePriceView;
    protected TextView pressureLineVolumeView;

    // 現價線價位與量
    protected TextView nowPriceTitleView;
    protected TextView nowPricePriceView;
    protected TextView nowPriceVolumeView;

    // 支撐線價位與量
    protected TextView supportLineTitleView;
    protected TextView supportLinePriceView;
    protected TextView supportLineVolumeView;

    /**
     * Indices into priceItems for the pressure, current-price and support lines, in that order, as
     * returned by minutePriceView.getAllLinePositions(); a negative entry means that line has no
     * row and its labels show "--".
     */
    protected int[] linePositions;

    /** 畫面顯示參數 (End) */

    /** Handler 事件代碼 (Start) */

    protected final int MSG_HIDE_PROGRESS = 0;
    protected final int MSG_SHOW_PROGRESS = 1;
    protected final int MSG_REFRESH_NOOP = 4;
    protected final int MSG_UPDATE_VIEW = 5;
    /**
     * MSG_WINDOW_TOUCH and MSG_REFRESH_NOOP are both accepted by the handler without any action;
     * any code not listed makes handleMessage return false.
     */
    protected final int MSG_WINDOW_TOUCH = 6;
    protected final int MSG_SHOW_DATA = 7;
    protected final int MSG_SHOW_ERROR = 8;

    /** Handler 事件代碼 (End) */

    /** 資料參數 (Start) */

    private int textWidth;
    /**
     * 14, or 10 for the odd-lot view; passed through UICalculator.getRatioWidth as the text size
     * of every line label.
     */
    private int textSize;

    /**
     * One row per traded price, filled from the deal-volume reply and grown by mergeTickData;
     * updateView and minutePriceView both address rows by position, so the row order matters.
     */
    ArrayList<PriceItem> priceItems = new ArrayList<PriceItem>();
    STKItem currentStock;
    /**
     * The paired item of the last processed push, whose tick list mergeTickData reads.
     */
    STKItem pairedStock;
    /**
     * Total traded volume of the current stock; for market 06 the quoted volume is multiplied by
     * 1000 before it is stored.
     */
    long currentVolume;
    /**
     * Reference price for colouring the line prices in setPriceColor.
     */
    protected double previousClose;
    /**
     * Sum of OrginalVol over the last deal-volume reply, later raised to the highest accumulated
     * volume seen in a push; mergeTickData only merges push ticks whose accumulated volume exceeds
     * it, so each tick is counted once.
     */
    long dealVolumeTotal = 0;
    /**
     * Volume before the latest update; updateStockInfo seeds it only while it is 0, and
     * changeStock resets it to 0.
     */
    long previousVolume = 0;
    String startDay;
    /**
     * Numeric form of startDay, parsed whenever the stock carries one.
     */
    double startDayValue;

    // 是否有接到推播
    protected boolean hasPushData = false;

    // 是否接受推播更新
    boolean canUpdate = true;

    /** 資料參數 (End) */

    /** Telegram Index (Start) */

    protected int dealVolPackageNo = -999;               // GETDEALSD 電文
    /**
     * Each package number holds the id of the latest request of its kind, or -999 before any
     * request and after changeStock; callbacks compare their reply's packageNo with it and drop
     * mismatches. A negative value returned by a send means the send failed and is shown as a
     * toast via getErrorMessage.
     */
    protected int pendingPackageNo = -999;
    protected int stockPackageNo = -999;

    /** Telegram Index (End) */

    /** 雜項 (Start) */

    protected final int titleRatio = 16;

    /**
     * Set by every call to setNotSupportView, including timeouts and no-data replies, and cleared
     * only by changeStock; while it is true, pushStock ignores pushes.
     */
    protected boolean notSupported = false;
    /**
     * Read from the IsOddLotView argument or from the saved state; selects text size 10 instead of
     * 14.
     */
    private boolean isOddLotView = false;

    // 網路狀態監聽 (不做任何處理)
    protected com.drateto.network.IObserver networkObserver = new com.drateto.network.IObserver() {
        // The empty handlers give NetworkManager an object to hold: queryStock adds this observer
        // once and onDestroyView removes it.
        @Override
        public void pushAlarm(String key, String value, byte[] data) {
        }

        @Override
        public void pushMessage(String key, String value) {
        }
    };
    /** 雜項 (End) */

    public MinutePriceStage3() {
    }

    /** 畫面委派商品不支援訊息 (開始) */
    private void setNotSupportView(String tempString) {
        // messageProperties may still be null here, so it is loaded on demand before any text
        // lookup.
        if (messageProperties == null)
            messageProperties = CommonUtility.getMessageProperties(activity);
        // Marking the view unsupported also stops pushStock from applying pushes until changeStock
        // clears the flag.
        notSupported = true;

        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        // The message goes into the first child of errorLayout, sized to the full screen width
        // with titleRatio as the text size.
        TextView detailMessage = (TextView) errorLayout.getChildAt(0);
        // Each branch maps a status code to a message; codes with their own property fall back to
        // the built-in Chinese text when the property is missing.
        if (tempString == null) {
            UICalculator.setAutoText(detailMessage, tempString + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                    (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, titleRatio), Color.WHITE);
        } else if (tempString.equals("ERROR")) {
            // ERROR shows the stock's own error text, which init checks for before anything is
            // requested.
            UICalculator.setAutoText(detailMessage, currentStock.error + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                    (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, titleRatio), Color.WHITE);
        } else if (tempString.equals("05")) {
            UICalculator.setAutoText(detailMessage, messageProperties.getProperty("DEAL_VOL_INTERNATIONAL_NO_SUPPORT_PRODUCT_FUNCTION",
                    "國際金融商品不支援此功能(分價統計)"), (int) UICalculator.getWidth(activity),
                    UICalculator.getRatioWidth(activity, titleRatio), Color.WHITE);
        } else if (tempString.equals("09")) {
            UICalculator.setAutoText(detailMessage, messageProperties.getProperty("DEAL_VOL_HK_NO_SUPPORT_PRODUCT_FUNCTION",
                    "港股商品不支援此功能(分價統計)"), (int) UICalculator.getWidth(activity),
                    UICalculator.getRatioWidth(activity, titleRatio), Color.WHITE);
        } else if (tempString.equals("11") || tempString.equals("12") || tempString.equals("13")) {
            // US market types 11, 12 and 13 share one message; init passes "11" for all three.
            UICalculator.setAutoText(detailMessage, messageProperties.getProperty("DEAL_VOL_US_NO_SUPPORT_PRODUCT_FUNCTION",
                    "美股商品不支援此功能(分價統計)"), (int) UICalculator.getWidth(activity),
                    UICalculator.getRatioWidth(activity, titleRatio), Color.WHITE);
        } else if (tempString.equals("HANDLER_CALLBACK_TIMEOUT")) {
            UICalculator.setAutoText(detailMessage, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT",
                    "與伺服器交換逾時!(分價統計)"), (int) UICalculator.getWidth(activity),
                    UICalculator.getRatioWidth(activity, titleRatio), Color.WHITE);
        } else if (tempString.equals("QUERY_DEAL_NO_DATA")) {
            // An empty reply reads as no data only for stock types where CommonUtility.isFunction
            // enables function 100054; for any other type it is reported as unsupported.
            if (CommonUtility.isFunction(activity, currentStock.type, currentStock.marketType, "100054")) {
                UICalculator.setAutoText(detailMessage, messageProperties.getProperty("DEAL_VOL_NO_DATA", "查無資料(分價統計)"),
                        (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, titleRatio), Color.WHITE);
            } else {
                UICalculator.setAutoText(detailMessage, messageProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION",
                        "本商品不支援此功能(分價統計)"), (int) UICalculator.getWidth(activity),
                        UICalculator.getRatioWidth(activity, titleRatio), Color.WHITE);
            }
        } else if (tempString.equals("HANDLER_CALLBACK_PETER_CODE_ERROR")) {
            // Unlike the catch-all branch below, a newline separates the code from the extra
            // title.
            UICalculator.setAutoText(detailMessage, tempString + "\n" + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                    (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, titleRatio), Color.WHITE);
        } else {
            // Anything else, such as the gateway and peter code text built by the callbacks, is
            // shown as is followed by the extra title; a null obj reaches here from the handler as
            // an empty string.
            UICalculator.setAutoText(detailMessage, tempString + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                    (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, titleRatio), Color.WHITE);
        }
    }

    /** 畫面委派商品不支援訊息 (結束) */

    /** 與行情主機取得歷史分價統計資料(開始) */
    protected void requestDealVolume() {
        // The message is queued rather than handled inline, so the progress layout is hidden when
        // the handler next runs.
        final Message message = new Message();
        message.what = MSG_HIDE_PROGRESS;
        handler.sendMessage(message);

        // Without a stock there is nothing to query, and the error layout is shown instead.
        if (currentStock == null) {
            setNotSupportView(null);
        } else {
            // A stock missing its code or market type gets no request at all, so the screen stays
            // as the hide message left it.
            if (currentStock.code != null && currentStock.marketType != null) {
                // 發送Telegram, 有連線時才發送
                if (CommonInfo.isRDX()) {
                    // RDX mode: the V3 telegram with option P goes out without a connection check,
                    // and its reply is handled by queryDealVolV3.
                    dealVolPackageNo = PublishTelegram.getInstance().publishD2QTelegram(
                            FunctionTelegram.getInstance().getDealVolV3(currentStock.code, "P"),
                            queryDealVolV3);
                    // A negative package number means the publish failed; the user gets a toast
                    // and the progress layout stays hidden.
                    if (dealVolPackageNo < 0) {
                        ToastUtility.showMessage(activity, getErrorMessage(dealVolPackageNo));
                        final Message hideProgressMessage = new Message();
                        hideProgressMessage.what = MSG_HIDE_PROGRESS;
                        handler.sendMessage(hideProgressMessage);
                    }
                } else {
                    // Otherwise the request is sent only when the quote server for this code is
                    // connected; when it is not, nothing is sent and dealVolPackageNo keeps its
                    // previous value.
                    if (NetworkManager.getInstance()
                            .isConnect(PublishTelegram.getInstance().getServerName(currentStock.code, true))) {
                        // The older telegram takes code, market type and option D and is answered
                        // by queryDealVol.
                        dealVolPackageNo = PublishTelegram.getInstance()
                                .send(
                                        PublishTelegram.getInstance().getServerName(currentStock.code, true),
                                        FunctionTelegram.getInstance().getDealVol(
                                                currentStock.code,
                                                currentStock.marketType, "D"), queryDealVol);

                        if (dealVolPackageNo < 0) {
                            ToastUtility.showMessage(activity, getErrorMessage(dealVolPackageNo));
                            final Message hideProgressMessage = new Message();
                            hideProgressMessage.what = MSG_HIDE_PROGRESS;
                            handler.sendMessage(hideProgressMessage);
                        }
                    }
                }

            }
        }
    }

    /**
     * Handles the V3 reply, which carries JSON: zero gateway and peter codes, a result of "000"
     * and at least one tick are all needed before data is shown.
     */
    private ICallback queryDealVolV3 = new ICallback() {
        @Override
        public void callback(TelegramData inData) {
            // 避免出現機會微乎其微的錯亂現象(用Stock只能判斷Network)
            if (inData.packageNo != dealVolPackageNo) {
                return;
            }

            // 透過g0, p0判斷是否連線成功, 是否接收到資料
            String errorCode = ParserTelegram.parseResult(inData.json);
            if (inData.gatewayCode == 0 && inData.peterCode == 0 && errorCode.equals("000")) {
                // The parser is given currentStock, so the reply is read against whichever stock
                // is current when it arrives.
                TickData tickData = ParserTelegram.parseGETDEALSDv3(inData.json, currentStock);

                /** 接收 RDX 電文需判斷回傳的 result, 非 "000" 時會有錯誤訊息顯示 (Start) */
                if (tickData != null && tickData.count > 0) {
                    // The total is recomputed from scratch as the sum of every tick's original
                    // volume, e.g. ticks of 300, 200 and 500 give 1000; mergeTickData then treats
                    // only pushes whose accumulated volume is above 1000 as new.
                    dealVolumeTotal = 0;
                    for (int i = 0; i < tickData.TickItems.size(); i++) {
                        dealVolumeTotal = dealVolumeTotal + Long.parseLong(tickData.TickItems.get(i).OrginalVol);
                    }
                    // The TickData travels inside the message, so fillPriceItems and updateView
                    // run on the handler's thread rather than the network callback's.
                    final Message message = handler.obtainMessage();
                    message.obj = tickData;
                    message.what = MSG_SHOW_DATA;
                    handler.sendMessage(message);
                } else {
                    // 顯示不支援該功能訊息
                    final Message message = new Message();
                    message.what = MSG_SHOW_ERROR;
                    // A successful reply without ticks shows either the no-data or the unsupported
                    // message, depending on the stock type.
                    message.obj = "QUERY_DEAL_NO_DATA";
                    handler.sendMessage(message);
                }
                /** 接收 RDX 電文需判斷回傳的 result, 非 "000" 時會有錯誤訊息顯示 (End) */

            } else {
                // 顯示錯誤訊息
                String msgStr = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(inData.gatewayCode),
                        Integer.toString(inData.peterCode));
                // Failed replies show the two codes as text on two lines, e.g. gatewayCode=3 and
                // peterCode=0, through the catch-all branch of setNotSupportView.
                final Message message = new Message();
                message.what = MSG_SHOW_ERROR;
                message.obj = msgStr;
                handler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout() {
            // A timeout maps to the server-timeout message.
            final Message message = new Message();
            message.what = MSG_SHOW_ERROR;
            message.obj = "HANDLER_CALLBACK_TIMEOUT";
            handler.sendMessage(message);
        }
    };

    /**
     * Same flow for the binary reply: the content bytes are copied before parsing, and unlike the
     * V3 path a tick count of 0 still counts as data, so an empty list is drawn instead of the
     * no-data message.
     */
    private ICallback queryDealVol = new ICallback() {
        @Override
        public void callback(TelegramData inData) {
            // 避免出現機會微乎其微的錯亂現象(用Stock只能判斷Network)
            if (inData.packageNo != dealVolPackageNo) {
                return;
            }

            // 透過g0, p0判斷是否連線成功, 是否接收到資料
            if (inData.gatewayCode == 0 && inData.peterCode == 0) {
                TickData tickData = ParserTelegram.parseGETDEALSD(CommonUtility.copyByteArray(inData.content));

                if (tickData != null && tickData.count >= 0) {
                    dealVolumeTotal = 0;
                    for (int i = 0; i < tickData.TickItems.size(); i++) {
                        dealVolumeTotal = dealVolumeTotal + Long.parseLong(tickData.TickItems.get(i).OrginalVol);
                    }
                    final Message message = handler.obtainMessage();
                    message.obj = tickData;
                    message.what = MSG_SHOW_DATA;
                    handler.sendMessage(message);
                } else {
                    // 顯示不支援該功能訊息
                    final Message message = new Message();
                    message.what = MSG_SHOW_ERROR;
                    message.obj = "QUERY_DEAL_NO_DATA";
                    handler.sendMessage(message);
                }

            } else {
                // 顯示錯誤訊息
                String msgStr = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(inData.gatewayCode),
                        Integer.toString(inData.peterCode));
                final Message message = new Message();
                message.what = MSG_SHOW_ERROR;
                message.obj = msgStr;
                handler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout() {
            final Message message = new Message();
            message.what = MSG_SHOW_ERROR;
            message.obj = "HANDLER_CALLBACK_TIMEOUT";
            handler.sendMessage(message);
        }
    };
    /** 與行情主機取得歷史分價統計資料(結束) */

    protected void setPriceColor(TextView view, double dp, double bp) {
        // 設定價格文字顏色
        if (dp > bp) {
            // Above the reference uses A07, below it A06, equal A08; if either value is NaN none
            // of the comparisons holds and the colour is left unchanged.
            view.setTextColor(SkinUtility.getColor(SkinKey.A07));
        } else if (dp < bp) {
            view.setTextColor(SkinUtility.getColor(SkinKey.A06));
        } else if (dp == bp) {
            view.setTextColor(SkinUtility.getColor(SkinKey.A08));
        }
    }

    /**
     * Rebuilds priceItems from a deal-volume reply in the reply's order; a null tick or a negative
     * count leaves the list untouched.
     */
    protected void fillPriceItems(TickData tick) {
        if (tick == null) {
            return;
        }
        if (tick.count >= 0) {
            // if |priceItems| has been initialized, just clear it, or new a
            // |ArrayList<PriceItem>| object
            if (priceItems == null) {
                priceItems = new ArrayList<PriceItem>();
            } else {
                // Existing rows are dropped rather than merged, so every reply fully replaces the
                // previous statistics.
                priceItems.clear();
            }

            int count = tick.TickItems.size();
            for (int i = 0; i < count; i++) {
                PriceItem item = new PriceItem();
                // 目前使用的價格
                TickItem tickItem = tick.TickItems.get(i);
                // price and vol keep the display strings that mergeTickData matches and adds to;
                // deal and volume hold the parsed original values, and deal is what colours the
                // price.
                item.price = tickItem.Deal;
                item.vol = tickItem.Vol;

                // 真實的值
                item.deal = Double.parseDouble(tickItem.OrginalDeal);
                // Parsing through float accepts decimal text such as "1234.0" and the cast
                // truncates it to 1234.
                item.volume = (long) Float.parseFloat(tickItem.OrginalVol);

                priceItems.add(item);
            }
        }
    }

    /**
     * Derives previousClose, currentVolume, previousVolume and startDayValue from currentStock; a
     * null stock leaves them all unchanged.
     */
    protected void updateStockInfo() {
        if (currentStock == null) {
            return;
        }
        previousClose = Double.parseDouble(currentStock.yClose);

        if (currentStock.volume != null && !"06".equals(currentStock.marketType)) {
            currentVolume = Long.parseLong(currentStock.volume);
        }

        // 市場別 06 的成交量換算 (x1000)
        if (currentStock.volume != null) {

            // Market 06 volume is scaled by 1000 and truncated, e.g. "12.3456" gives 12345.
            if (currentStock.marketType.equals("06")) {
                currentVolume = (long) (Double.parseDouble(currentStock.volume) * 1000);
            } else {
                currentVolume = Long.parseLong(currentStock.volume);
            }

        }

        // Only the first update after a reset seeds previousVolume, so it starts equal to
        // currentVolume instead of 0.
        if (previousVolume == 0) {
            previousVolume = currentVolume;
        }

        // startDay is copied only when present, so an earlier value survives a stock that lacks
        // one.
        if (currentStock.startDay != null) {
            startDay = currentStock.startDay;
            startDayValue = Double.parseDouble(startDay);
        }
    }

    @Override
    public void changeStock() {
        // Resetting the package numbers makes replies to requests made for the previous stock fail
        // their packageNo check.
        dealVolPackageNo = -999;
        pendingPackageNo = -999;
        stockPackageNo = -999;
        // Clearing notSupported lets pushes through again, and previousVolume 0 lets
        // updateStockInfo reseed it.
        notSupported = false;
        previousVolume = 0;
        // Dropping every queued message keeps stale progress, data or error switches from reaching
        // the new stock's screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts loading; called from onResume, refreshData and a WINDOW_CHANGE notification, and does
     * nothing without a stock.
     */
    protected void init() {
        if (currentStock != null) {
            /** 商品代碼錯誤 (開始) */
            if (currentStock.error != null) {
                // A stock that came back with an error is not queried any further.
                setNotSupportView("ERROR");
                return;
            }
            /** 商品代碼錯誤 (結束) */

            /** 分價統計不支援的商品(開始) */

            if (currentStock.marketType != null
                    && (currentStock.marketType.equals("05")
                    || (currentStock.marketType.equals("09") && CommonInfo.productType != CommonInfo.VERSION_CHINA)
                    || currentStock.marketType.equals("11")
                    || currentStock.marketType.equals("12")
                    || currentStock.marketType.equals("13"))) {
                // Market 09 is refused only outside the China product version; there it falls
                // through to the normal request path.
                if (currentStock.marketType.equals("05")) {
                    setNotSupportView("05");
                } else if (currentStock.marketType.equals("09")) {
                    setNotSupportView("09");
                } else {
                    // Markets 11, 12 and 13 all map to the same message.
                    setNotSupportView("11");
                }

                return;

                /** 分價統計不支援的商品(結束) */
            } else {

                // In composite mode the stock from the composite data is used as is, so the
                // deal-volume request goes out at once; otherwise the quote is queried first, and
                // its callback sends the deal-volume request.
                if (isCompositeMode) {
                    updateStockInfo();
                    requestDealVolume();
                } else {
                    // Progress stays visible while the quote is loading.
                    final Message message = new Message();
                    message.what = MSG_SHOW_PROGRESS;
                    handler.sendMessage(message);

                    queryStock();
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the stock from the composite data or the stkItem argument; a restore
        // reads the simple string that onSaveInstanceState wrote, except in composite mode, where
        // the composite data is read again.
        if (savedInstanceState == null) {
            if (isCompositeMode) {
                currentStock = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            } else {
                currentStock = arguments.getParcelable("stkItem");
            }
            isOddLotView = arguments.getBoolean("IsOddLotView", defaultFlag);
        } else {
            if (isCompositeMode) {
                currentStock = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            } else {
                currentStock = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItem"));
            }
            isOddLotView = savedInstanceState.getBoolean("IsOddLotView", defaultFlag);
        }

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a standalone fragment enables the base class's network listener.
        if (!isCompositeMode) {
            openNetworkListener(inflater, container, savedInstanceState);
        }
        // Window change and touch notifications are observed only in composite mode outside
        // multi-window display; onDestroyView removes them whenever composite mode is on.
        if (isCompositeMode && CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        messageProperties = CommonUtility.getMessageProperties(activity);
        rootView = inflater.inflate(R.layout.fragment_minute_price_stage3, container, false);

        // show the time that this layout is created
        if (CommonUtility.isLayoutResponseDebug(activity)) {
            CommonUtility.showLayoutResponseTime("MinutePriceStage3", rootView);
        }

        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        mainLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        dataLayout = (LinearLayout) rootView.findViewById(R.id.dataLayout);
        pressureLineTitleView = (TextView) dataLayout.findViewById(R.id.pressureLineTitle);
        pressureLinePriceView = (TextView) dataLayout.findViewById(R.id.pressureLinePrice);
        pressureLineVolumeView = (TextView) dataLayout.findViewById(R.id.pressureLineVolume);
        nowPriceTitleView = (TextView) dataLayout.findViewById(R.id.nowPriceTitle);
        nowPricePriceView = (TextView) dataLayout.findViewById(R.id.nowPricePrice);
        nowPriceVolumeView = (TextView) dataLayout.findViewById(R.id.nowPriceVolume);
        supportLineTitleView = (TextView) dataLayout.findViewById(R.id.supportLineTitle);
        supportLinePriceView = (TextView) dataLayout.findViewById(R.id.supportLinePrice);
        supportLineVolumeView = (TextView) dataLayout.findViewById(R.id.supportLineVolume);
        minutePriceView = (MinutePriceView) rootView.findViewById(R.id.MinutePriceView);

        // 螢幕寬度的四分之一再扣掉邊界長度
        textWidth = (int) (UICalculator.getWidth(activity) / 4 - UICalculator.getRatioWidth(activity, 15));

        // if it is odd mode, use size 10, or use size 14
        if (isOddLotView) {
            textSize = 10;
        } else {
            textSize = 14;
        }

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.minute_price_progress);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.minute_price_error);

        // 加入手勢偵測 (雙擊) (開始)
        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureWindowListView());
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned as is: its onDown returns true, so the view
                // keeps receiving the rest of each touch sequence and a second tap can be
                // recognised.
                return gestureDetector.onTouchEvent(event);
            }
        };
        mainLayout.setOnTouchListener(gestureListener);
        minutePriceView.setOnTouchListener(gestureListener);
        // 加入手勢偵測 (雙擊) (結束)

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the observers and every queued message keeps notifications and late callbacks
        // from reaching views that are gone; handleMessage also checks isDestroyed.
        if (isCompositeMode) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        NetworkManager.getInstance().removeObserver(networkObserver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 處理畫面切換與資料更新的訊息
    protected Handler handler = new Handler(new Handler.Callback() {
        // The handler runs on the Looper of the thread that created the fragment, so all layout
        // switches and updateView calls happen there, whatever thread the network callbacks use.
        @Override
        public boolean handleMessage(Message msg) {
            // After destruction every message is refused without touching the views.
            if (isDestroyed) {
                return false;
            }

            boolean result = true;

            switch (msg.what) {
                // Shows the data layout without redrawing it; sent at the start of each
                // deal-volume request and after a failed send or a quote reply.
                case MSG_HIDE_PROGRESS:
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    if (mainLayout != null) {
                        mainLayout.setVisibility(View.VISIBLE);
                    }
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SHOW_PROGRESS:
                    if (mainLayout != null) {
                        mainLayout.setVisibility(View.GONE);
                    }
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.GONE);
                    }
                    break;
                // Data comes from a successful deal-volume reply; the rows are rebuilt before
                // drawing, and if any of the three layouts is missing the message is reported
                // unhandled.
                case MSG_SHOW_DATA:
                    fillPriceItems((TickData) msg.obj);
                    updateView();
                    if (mainLayout != null && progressLayout != null && errorLayout != null) {
                        mainLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                    } else {
                        result = false;
                    }
                    break;
                case MSG_SHOW_ERROR:
                    // A null obj is passed as an empty string, which lands in the catch-all
                    // message branch.
                    setNotSupportView((msg.obj != null) ? msg.obj.toString() : "");

                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    if (mainLayout != null) {
                        mainLayout.setVisibility(View.GONE);
                    }
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_REFRESH_NOOP:
                    break;
                // Sent by pushStock after merging: reruns updateStockInfo on the pushed stock and
                // redraws the labels from the merged rows.
                case MSG_UPDATE_VIEW:
                    updateStockInfo();
                    updateView();
                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    break;
                case MSG_WINDOW_TOUCH:
                    // Window-touch notifications are consumed with no further action.
                    return true;

                default:
                    result = false;
                    break;
            }

            return result;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A standalone fragment reloads on every resume, but only while the quote server for the
        // stock is connected; composite mode loads through refreshData or window changes instead.
        if (!isCompositeMode) {
            if (NetworkManager.getInstance()
                    .isConnect(PublishTelegram.getInstance().getServerName(currentStock.code, true))) {
                init();
            }


        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Composite mode saves nothing because onCreate rereads the stock from the composite data;
        // the string written here is what STKItem.simpleStringToSTKItem restores.
        if (!isCompositeMode) {
            if (currentStock != null) {
                outState.putString("stkItem", currentStock.getSimpleString());
            }
            outState.putBoolean("IsOddLotView", isOddLotView);
        }
    }

    protected void openNetworkListener(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is set before the base class's onCreateView runs.
        networkListenerEnabled = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 其他Fragment 提供商品來源
     *
     */
    @Override
    public void setSTKItem(STKItem stock) {
        // A switch to another code blocks pushes until refreshData. Both stock and the current code
        // must be non-null here.
        if (currentStock != null && !currentStock.code.equals(stock.code)) {
            canUpdate = false;
        }

        // The new stock is stored even while pushes stay blocked; nothing is requested here, which
        // is left to refreshData.
        currentStock = stock;
    }

    @Override
    public void pushStock(STKItem pushedStock, STKItem pair) {

        // Pushes are dropped between a code switch and the next refreshData, and also while the
        // view shows an unsupported or error message.
        if (!canUpdate) {
            return;
        }

        if (!notSupported) {
            // 有收到推播資料
            hasPushData = true;

            currentStock = pushedStock;
            pairedStock = pair;

            // previousVolume takes the volume from before this push, e.g. 5000 before and a pushed
            // 5200 leave previousVolume 5000 and currentVolume 5200.
            previousVolume = currentVolume;
            if (pushedStock.volume != null) {
                if ("06".equals(pushedStock.marketType)) {
                    // Market 06 pushes are scaled by 1000, as in updateStockInfo.
                    currentVolume = (long) (Double.parseDouble(pushedStock.volume) * 1000);
                } else {
                    currentVolume = Long.parseLong(pushedStock.volume);
                }
            }

            // 依據推播股票的買賣價資訊與分價統計的資料做合併
            mergeTickData(pair);
            // Only the redraw is posted to the handler; the merge above changes priceItems
            // directly on the calling thread.
            handler.sendEmptyMessage(MSG_UPDATE_VIEW);
        }

    }

    @Override
    public void refreshData() {
        // Loading starts for the stock set by setSTKItem, and only then are pushes accepted again.
        init();

        canUpdate = true;
    }

    protected void queryStock() {
        // Asks the quote server for this stock's snapshot; on success the reply replaces
        // currentStock and chains into requestDealVolume.
        stockPackageNo = PublishTelegram.getInstance().send(
                PublishTelegram.getInstance().getServerName(currentStock.code, true),
                FunctionTelegram.getInstance().getSTK(currentStock.code),
                new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        if (data.packageNo != stockPackageNo) {
                            return;
                        }

                        String msgStr = null;
                        if (data.peterCode == 0 && data.gatewayCode == 0) {
                            STKItem vo = new STKItem();
                            // Only the first parsed item is used.
                            vo = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list.get(0);

                            if (vo != null) {
                                currentStock = vo;
                                updateStockInfo();

                                // Standalone only: registers the code for live pushes under the
                                // push server name (false) and adds networkObserver if it is not
                                // already registered.
                                if (!isCompositeMode) {
                                    // Add the current stock info into push list.
                                    PublishTelegram.getInstance().register(
                                            PublishTelegram.getInstance().getServerName(
                                                    currentStock.code, false),
                                            currentStock.code);

                                    // Register observer for receiving recover signal.
                                    if (!NetworkManager.getInstance().hasObserver(
                                            networkObserver)) {
                                        NetworkManager.getInstance().addObserver(
                                                networkObserver);
                                    }
                                }
                                // previousVolume steps to the old value before currentVolume is
                                // refreshed; for market 06 the scaled value from updateStockInfo
                                // stays.
                                previousVolume = currentVolume;
                                if (currentStock.volume != null && !"06".equals(currentStock.marketType)) {
                                    currentVolume = Long.parseLong(currentStock.volume);
                                }
                                // The deal-volume request goes out only after the snapshot is in,
                                // so the parsing and the price colours use this stock's data.
                                requestDealVolume();
                            }

                        } else {
                            msgStr = String.format("gatewayCode=%s\npeterCode=%s",
                                    Integer.toString(data.gatewayCode),
                                    Integer.toString(data.peterCode));

                            // 顯示錯誤
                            final Message message = new Message();
                            message.what = MSG_SHOW_ERROR;
                            message.obj = msgStr;
                            handler.sendMessage(message);
                            return;
                        }
                        // MSG_HIDE_PROGRESS is sent only after the success branch.
                        final Message message = new Message();
                        message.what = MSG_HIDE_PROGRESS;
                        handler.sendMessage(message);

                    }

                    @Override
                    public void callbackTimeout() {
                        // 顯示錯誤
                        final Message message = new Message();
                        message.what = MSG_SHOW_ERROR;
                        message.obj = "HANDLER_CALLBACK_TIMEOUT";
                        handler.sendMessage(message);
                    }

                });

        // A failed send shows the error as a toast and hides progress.
        if (stockPackageNo < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(stockPackageNo));

            final Message message = new Message();
            message.what = MSG_HIDE_PROGRESS;
            handler.sendMessage(message);

        }
    }

    /**
     * Double tap asks the surrounding container to switch windows; the other overrides return
     * true, so the detector keeps tracking each gesture and no single tap falls through.
     */
    protected class GestureWindowListView extends GestureDetector.SimpleOnGestureListener {

        //雙擊事件
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // In multi-window mode the parent fragment receives request code 100 with the Area
            // argument for simple windows, or 101 with 0 otherwise.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                // Elsewhere the FRAME argument names the window to open; without it the tap is
                // consumed and nothing happens.
                String frame = arguments.getString("FRAME");

                if (frame == null) {
                    return true;
                }

                Bundle dataBundle = new Bundle();
                dataBundle.putString("FRAME", frame);

                // Observers of NOTIFICATION_WINDOW_CHANGE get a bundle holding just the frame.
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, dataBundle, null);
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle nextFrame, Bundle presentFrame) {
        // A window change reloads through init; a touch posts MSG_WINDOW_TOUCH carrying
        // presentFrame, which the handler consumes.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            init();
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            final Message message = new Message();
            message.what = MSG_WINDOW_TOUCH;
            message.setData(presentFrame);
            handler.sendMessage(message);
        }
    }

    /**
     * Passes the stock and rows to minutePriceView, reads back where the three lines fall and
     * fills each line's price and volume labels; returns early before onCreateView has found the
     * views.
     */
    protected void updateView() {

        if (minutePriceView == null || dataLayout == null) {
            return;
        }
        messageProperties = CommonUtility.getMessageProperties(activity);

        // 設定MinutePriceView的資料並決定壓力線、現價線、支撐線繪製位置
        minutePriceView.setAllData(currentStock, priceItems);
        // The positions are read after setAllData, so they refer to the rows just given.
        linePositions = minutePriceView.getAllLinePositions();

        /** 壓力線訊息(開始) */
        UICalculator.setAutoText(pressureLineTitleView, messageProperties.getProperty("MINUTE_PRICE_PRESSURE_TITLE"), textWidth, UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
        // A non-negative position is an index into priceItems; a negative one shows "--" in white.
        if (linePositions[0] >= 0) {
            // With fraction display the price string is converted first and the converted text is
            // parsed for the colour, so the comparison with previousClose uses the shown value.
            if (CommonUtility.isShowFraction(activity, currentStock)) {
                setPriceColor(pressureLinePriceView, Double.parseDouble(
                                STKItemUtility.convertFractionFormat(currentStock.specialTag, priceItems.get(linePositions[0]).price)),
                        previousClose);
                UICalculator.setAutoText(pressureLinePriceView,
                        STKItemUtility.convertFractionFormat(currentStock.specialTag, priceItems.get(linePositions[0]).price),
                        textWidth, UICalculator.getRatioWidth(activity, textSize));
            } else {
                setPriceColor(pressureLinePriceView, priceItems.get(linePositions[0]).deal, previousClose);
                UICalculator.setAutoText(pressureLinePriceView, priceItems.get(linePositions[0]).price, textWidth,
                        UICalculator.getRatioWidth(activity, textSize));
            }

            // Market 06 volumes are held multiplied by 1000 and divided back for display, e.g. a
            // row vol of "2500" is formatted from "2.5".
            if (currentStock.marketType.equals("06")) {
                UICalculator.setAutoText(pressureLineVolumeView,
                        messageProperties.getProperty("VOLUME_NAME") + ":" + FinanceFormat.formatVolume(activity, currentStock.marketType,
                                String.valueOf(Double.parseDouble(priceItems.get(linePositions[0]).vol) / 1000)),
                        (int) (textWidth - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, textSize),
                        Color.WHITE);
            } else {
                UICalculator.setAutoText(pressureLineVolumeView,
                        messageProperties.getProperty("VOLUME_NAME") + ":" + FinanceFormat.formatVolume(activity, currentStock.marketType,
                                priceItems.get(linePositions[0]).vol),
                        (int) (textWidth - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, textSize),
                        Color.WHITE);
            }
        } else {
            // 壓力線在無資料狀況下顯色
            pressureLinePriceView.setTextColor(Color.WHITE);
            UICalculator.setAutoText(pressureLinePriceView, "--", textWidth, UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            UICalculator.setAutoText(pressureLineVolumeView, messageProperties.getProperty("VOLUME_NAME") + ":--",
                    (int) (textWidth - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, textSize),
                    Color.WHITE);
        }
        /** 壓力線訊息(結束) */

        /** 現價線訊息(開始) */
        UICalculator.setAutoText(nowPriceTitleView, messageProperties.getProperty("MINUTE_PRICE_NOWPRICE_TITLE"), textWidth,
                UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
        // The current-price line follows the same rules with position index 1.
        if (linePositions[1] >= 0) {
            if (CommonUtility.isShowFraction(activity, currentStock)) {
                setPriceColor(nowPricePriceView, Double.parseDouble(
                                STKItemUtility.convertFractionFormat(currentStock.specialTag, priceItems.get(linePositions[1]).price)),
                        previousClose);
                UICalculator.setAutoText(nowPricePriceView,
                        STKItemUtility.convertFractionFormat(currentStock.specialTag, priceItems.get(linePositions[1]).price),
                        textWidth, UICalculator.getRatioWidth(activity, textSize));
            } else {
                setPriceColor(nowPricePriceView, priceItems.get(linePositions[1]).deal, previousClose);
                UICalculator.setAutoText(nowPricePriceView, priceItems.get(linePositions[1]).price, textWidth,
                        UICalculator.getRatioWidth(activity, textSize));
            }

            if (currentStock.marketType.equals("06")) {
                UICalculator.setAutoText(nowPriceVolumeView,
                        messageProperties.getProperty("VOLUME_NAME") + ":" + FinanceFormat.formatVolume(activity, currentStock.marketType,
                                String.valueOf(Double.parseDouble(priceItems.get(linePositions[1]).vol) / 1000)),
                        (int) (textWidth - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, textSize),
                        Color.WHITE);
            } else {
                UICalculator.setAutoText(nowPriceVolumeView,
                        messageProperties.getProperty("VOLUME_NAME") + ":" + FinanceFormat.formatVolume(activity, currentStock.marketType,
                                priceItems.get(linePositions[1]).vol),
                        (int) (textWidth - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, textSize),
                        Color.WHITE);
            }
        } else {
            // 現價線在無資料狀況下顯色
            nowPricePriceView.setTextColor(Color.WHITE);
            UICalculator.setAutoText(nowPricePriceView, "--", textWidth, UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            UICalculator.setAutoText(nowPriceVolumeView, messageProperties.getProperty("VOLUME_NAME") + ":--",
                    (int) (textWidth - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, textSize),
                    Color.WHITE);
        }
        /** 現價線訊息(結束) */

        /** 支撐線訊息(開始) */
        UICalculator.setAutoText(supportLineTitleView, messageProperties.getProperty("MINUTE_PRICE_SUPPORT_TITLE"), textWidth,
                UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
        // The support line follows the same rules with position index 2.
        if (linePositions[2] >= 0) {
            if (CommonUtility.isShowFraction(activity, currentStock)) {
                setPriceColor(supportLinePriceView, Double.parseDouble(
                                STKItemUtility.convertFractionFormat(currentStock.specialTag, priceItems.get(linePositions[2]).price)),
                        previousClose);
                UICalculator.setAutoText(supportLinePriceView,
                        STKItemUtility.convertFractionFormat(currentStock.specialTag, priceItems.get(linePositions[2]).price),
                        textWidth, UICalculator.getRatioWidth(activity, textSize));
            } else {
                setPriceColor(supportLinePriceView, priceItems.get(linePositions[2]).deal, previousClose);
                UICalculator.setAutoText(supportLinePriceView, priceItems.get(linePositions[2]).price, textWidth,
                        UICalculator.getRatioWidth(activity, textSize));
            }

            if (currentStock.marketType.equals("06")) {
                UICalculator.setAutoText(supportLineVolumeView,
                        messageProperties.getProperty("VOLUME_NAME") + ":" + FinanceFormat.formatVolume(activity, currentStock.marketType,
                                String.valueOf(Double.parseDouble(priceItems.get(linePositions[2]).vol) / 1000)),
                        (int) (textWidth - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, textSize),
                        Color.WHITE);
            } else {
                UICalculator.setAutoText(supportLineVolumeView,
                        messageProperties.getProperty("VOLUME_NAME") + ":" + FinanceFormat.formatVolume(activity, currentStock.marketType,
                                priceItems.get(linePositions[2]).vol),
                        (int) (textWidth - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, textSize),
                        Color.WHITE);
            }
        } else {
            // 支撐線在無資料狀況下顯色
            supportLinePriceView.setTextColor(Color.WHITE);
            UICalculator.setAutoText(supportLinePriceView, "--", textWidth, UICalculator.getRatioWidth(activity, textSize), Color.WHITE);
            UICalculator.setAutoText(supportLineVolumeView, messageProperties.getProperty("VOLUME_NAME") + ":--",
                    (int) (textWidth - UICalculator.getRatioWidth(activity, 5)), UICalculator.getRatioWidth(activity, textSize),
                    Color.WHITE);
        }
        /** 支撐線訊息(結束) */

    }

    /**
     * Folds the ticks carried by a push into priceItems; returns at once when the push has no tick
     * list or there are no rows yet.
     */
    protected void mergeTickData(STKItem pair) {
        if (pair.tick == null || priceItems == null) {
            return;
        }

        ArrayList<String[]> pushTickList = new ArrayList<String[]>();

        for (int i = 0; i < pair.tick.size(); i++) {
            // Copies the ticks into a local list; an element that throws while being read is
            // skipped rather than ending the merge.
            try {
                String[] tick = pair.tick.get(i);
                pushTickList.add(tick);
            } catch (Exception e) {
                continue;
            }
        }

        // -1 marks that no new tick was merged, so dealVolumeTotal is left unchanged below.
        long biggestAccumulatedVol = -1;

        // Walks the copied ticks from last to first.
        for (int loop = pushTickList.size() - 1; loop > -1; loop = loop - 1) {
            String[] tickItem = pushTickList.get(loop);

            // 成交價, 累計量, 單量
            String price = tickItem[3];
            String accumulatedVol = tickItem[4];
            String Vol = tickItem[6];

            // A tick counts only if its accumulated volume exceeds dealVolumeTotal and its unit
            // volume is not "NO"; with a total of 1000, ticks at 990 and 1000 are skipped and one
            // at 1005 is merged.
            if (Long.parseLong(accumulatedVol) > dealVolumeTotal && !Vol.equals("NO")) {
                // 市場別 06 的量需換算 (x1000)
                if (currentStock.marketType.equals("06") && Vol != "0") {
                    // Scaling by 1000: "1.5" becomes "1500" by rounding, while "2" has three zeros
                    // appended and becomes "2000".
                    if (Vol.contains(".")) {
                        Vol = String.valueOf(Math.round(Double.parseDouble(Vol) * 1000));
                    } else {
                        Vol = Vol + "000";
                    }

                }

                // The highest accumulated volume among merged ticks becomes the new floor at the
                // end.
                if (Long.parseLong(accumulatedVol) > biggestAccumulatedVol) {
                    biggestAccumulatedVol = Long.parseLong(accumulatedVol);
                }

                boolean isPriceSearched = false;
                int searchPriceIndex = -1;

                // Prices are matched as exact strings, so "50" and "50.0" are different rows.
                for (int i = 0; i < priceItems.size(); i++) {
                    if (priceItems.get(i).price.equals(price)) {
                        isPriceSearched = true;
                        searchPriceIndex = i;
                        break;
                    }
                }

                if (isPriceSearched) {
                    PriceItem tempItem = priceItems.get(searchPriceIndex);

                    // An existing row gains the tick's volume in both its string and numeric
                    // forms, e.g. "300" plus "20" gives "320".
                    long tempVol = Long.parseLong(tempItem.vol) + Long.parseLong(Vol);
                    tempItem.vol = String.valueOf(tempVol);
                    tempItem.volume = tempVol;
                } else {
                    double newPrice = Double.parseDouble(price);
                    int insertLocation = 0;

                    PriceItem tempItem = null;

                    // A new price goes in front of the first row whose price is lower, which keeps
                    // a high-to-low list in order; for rows 50.5, 50.0, 49.5 a new 49.8 lands at
                    // index 2.
                    for (int i = 0; i < priceItems.size(); i++) {
                        double existingPrice = Double.parseDouble(priceItems.get(i).price);

                        if (existingPrice < newPrice) {
                            tempItem = new PriceItem();
                            tempItem.price = price;
                            tempItem.deal = Double.parseDouble(price);
                            tempItem.vol = Vol;
                            tempItem.volume = Long.parseLong(Vol);
                            insertLocation = i;
                            break;
                        }
                    }

                    // If no row is lower, e.g. a new 49.0 in the list above, the row is appended
                    // at the end.
                    if (tempItem == null) {
                        tempItem = new PriceItem();
                        tempItem.price = price;
                        tempItem.deal = Double.parseDouble(price);
                        tempItem.vol = Vol;
                        tempItem.volume = Long.parseLong(Vol);
                        priceItems.add(tempItem);
                    } else {
                        priceItems.add(insertLocation, tempItem);
                    }
                }
            }
        }

        // biggestAccumulatedVol有更新且大於gateway提供的dealVolumeTotal, 則以最大值覆蓋dealVolumeTotal (系統內部的總疊加量)
        if (dealVolumeTotal < biggestAccumulatedVol) {
            dealVolumeTotal = biggestAccumulatedVol;
        }
    }
}
