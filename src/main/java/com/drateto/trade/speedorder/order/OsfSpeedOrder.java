/*
 * Drives the overseas-futures variant of the speed-order screen. It turns launch arguments or a
 * search selection into a contract code, subscribes its quote, and builds the confirm text and
 * order parameters that the base fragment uses to send orders. Product lookups depend on an
 * exchange catalog that onCreate loads first, either by downloading the exchange list file or by
 * reusing one already parsed; a code conversion that arrives before the catalog is ready is parked
 * in pendingStockQuery and replayed by initMarket. Three hot keys send account queries whose
 * replies come back through one callback, are parsed, and are posted to the handler, which builds
 * the matching popup on the handler's thread. The shared flag isViewActive lets only one of these
 * queries run at a time; it is set on click and cleared when the handler receives any message or
 * when a query times out.
 */
package com.drateto.trade.speedorder.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickType;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.E3083;
import com.drateto.securities.tpparser.speedorder.E3084;
import com.drateto.securities.tpparser.speedorder.E3087;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.SpeedOrderFragment;
import com.drateto.trade.speedorder.WTMSGTimer;
import com.drateto.trade.speedorder.helper.NumberUtil;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderInfoView;
import com.drateto.trade.speedorder.order.executor.OSFOrderExecutor;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.trade.speedorder.widget.OsfConditionView;
import com.drateto.trade.speedorder.widget.SpeedOrderBottomInfoView;
import com.drateto.trade.speedorder.widget.search.OsfSearchWindow;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.FractionItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;

/**
 * Extends the base speed-order fragment. The fields below hold the chosen exchange, product and
 * contract, and must be filled in, by a search selection or by setStkItemAndCode, before the
 * confirm message or order parameters are built, since those read them directly.
 */
public class OsfSpeedOrder extends SpeedOrderFragment {
    /**
     * Handler message code for a resolved contract: handleStockListResponse sets stockCode and
     * posts this code so restoreStockCode runs on the handler's thread rather than inside the
     * network callback.
     */
    private static final int QUERY_STKITEM = 10;
    /**
     * Message catalog singleton, taken in onCreate, from which the three hot-key titles are read
     * with built-in fallback text.
     */
    com.drateto.securities.object.Message messageManager;
    OsfConditionView conditionView;
    /**
     * Contract currently shown; rebuilt in setStkItemAndCode or taken from a search selection. Its
     * date is sent with the position and offset queries, so those hot keys need it set before they
     * are pressed.
     */
    protected OsfSearchWindow.FutureListItem futureItem;
    protected EOCatalogHelper catalogHelper;
    /**
     * Exchange list built by initMarket; it stays null until the catalog is loaded, and
     * findProductItem and setupExchangeInfo iterate it directly.
     */
    protected ArrayList<EOCatalogEntry> catalogEntries;
    /**
     * Comma-split SPEEDORDER_OSF_COMMAND property handed to the account-detail screen by each
     * popup's more button; when the property is absent, the default empty string splits into a
     * one-element array holding an empty string.
     */
    protected String[] osfCommands;
    /**
     * Set by parseArgumentCodes when a code must be converted but the exchange list has not been
     * downloaded yet; initMarket runs the conversion once the list is ready and then clears it.
     */
    protected boolean pendingStockQuery = false;
    /**
     * Exchange of the current contract, copied into order parameters; set from a search selection
     * or rebuilt by setupExchangeInfo when the quote's exchange code changes.
     */
    private OsfSearchWindow.TradeMarketInfo tradeMarketInfo;
    private String tradeMarketCode;
    private String tradeMarketName;
    /**
     * Catalog product of the current contract; its cName appears in the confirm message and the
     * item itself is passed to the order executor.
     */
    private EOCatalogEntry.EntryItem currentProductItem;
    private String productCode;
    private String productName;
    /**
     * Contract month string, either from the search window's list item or derived from the quote
     * code; used in the confirm text and the order-report query.
     */
    private String date;
    /**
     * Text of the price type picked in the condition view; only the spinner listener assigns it,
     * so it is null until the user makes a choice.
     */
    private String selectedPriceTypeName;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Codes 1 to 3 build account popups from a parsed item, 8 shows a toast and 23
     * an alert from a String, and QUERY_STKITEM restores the resolved code.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {


            // Every message, including toasts, errors and unmapped codes, releases the
            // one-query-at-a-time guard, so a failed or rejected query also unlocks the hot keys.
            isViewActive = false;
            int msgType = msg.what;
            Object obj = msg.obj;

            // Stays null for codes 8 and 23, whose payload is a String; the instanceof check keeps
            // those payloads from being cast to a parser item.
            WTmsgParserItem item = null;
            if (null != obj && obj instanceof WTmsgParserItem) {
                item = (WTmsgParserItem) obj;
            }

            switch (msgType) {
                case 1:
                    // query function 1 tooltip
                    showFunction1Tooltip(item);
                    break;
                case 2:
                    // query function 2 tooltip
                    showFunction2Tooltip(item);
                    break;
                case 3:
                    // query function 3 tooltip
                    showFunction3Tooltip(item);
                    break;
                case 8:
                    // Code 8 carries the toast text, such as the empty-code hint from the hot keys
                    // or the not-tradable notice from setStkItemAndCode.
                    String msgContent = (String) obj;
                    ToastUtility.showNormalToast(activity, msgContent).show();
                    break;
                case QUERY_STKITEM:
                    // Runs on the handler's thread after handleStockListResponse has already
                    // stored the matching code in stockCode.
                    restoreStockCode();
                    break;
                case 23:
                    // Code 23 carries the alert text posted by showErrorMessage and by the
                    // exchange-list download callbacks.
                    String errMsg = (String) obj;
                    DialogUtility.showSimpleAlertDialog(activity, errMsg).show();
                    break;
            }
        }
    };

    /**
     * loadExchangeList pairs these two progress messages around the exchange-list request, hiding
     * progress on every response path and on timeout.
     */
    private void dismissProgress() {
        Message msg = new Message();
        msg.what = 21;
        sendHandlerMessage(msg);
    }

    private void showProgress() {
        Message msg = new Message();
        msg.what = 20;
        sendHandlerMessage(msg);
    }

    /**
     * Shared by the three hot-key queries: each reply is parsed, its function id picks handler
     * code 1, 2 or 3, and the parsed item is posted so the popup is built on the handler's thread.
     */
    private ICallback callback = new ICallback() {

        @Override
        public void callbackTimeout() {
            // Clears the guard directly because no handler message is posted on timeout.
            isViewActive = false;
            ToastUtility.showMessage(activity, "查詢帳務功能逾時");
        }

        @Override
        public void callback(TelegramData data) {

            // Replies that arrive after the view is gone are dropped before parsing.
            if (isViewDestroyed) {
                return;
            }
            // Hook for subclasses; this class never skips.
            if (shouldSkipCallback(data)) {
                return;
            }
            final TelegramData mdata = data;
            if (data.isSuccess()) {
                TPTelegramData tptdata = TPParse.parseTelegram(activity, mdata);
                String funcID = tptdata.funcID;
                WTmsgParserItem item = tptdata.wTmsgParserItem;
                // send result by message handler
                int msgType = 0;
                if (funcID.equals("E3083")) {
                    msgType = 1;
                } else if (funcID.equals("E3087")) {
                    msgType = 2;
                } else if (funcID.equalsIgnoreCase("E3084")) {
                    msgType = 3;
                }

                // A reply that reached the server but failed in the parser item is shown as an
                // alert in the form (retCode)errMsg, which also clears the guard through code 23.
                if (item.isSuccess()) {
                    handler.sendMessage(handler.obtainMessage(msgType, item));
                } else {
                    showErrorMessage("(" + item.retCode + ")" + item.errMsg);
                }
            } else {
                // Transport-level failure: both error codes precede the message, in the form
                // (peterCode,gatewayCode)message.
                showErrorMessage("(" + data.peterCode + "," + data.gatewayCode + ")" + data.message);
            }
        }
    };


    /**
     * Exchange-list loading starts here so that, by the time arguments or quotes need product
     * lookups, catalogEntries is normally built; the command property is read first so the popups'
     * more buttons have it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        messageManager = com.drateto.securities.object.Message.getInstance();
        osfCommands = configProperties.getProperty("SPEEDORDER_OSF_COMMAND", "").split(",");
        catalogHelper = EOCatalogHelper.getInstance();
        // 先取得交易所清單，
        // 取得後才把商品清單請回來
        loadExchangeList();

    }

    /**
     * Walks catalogEntries for the exchange whose code equals the quote's I_E2 tag, then that
     * exchange's item map for an idCode equal to I_1. The first hit is both cached in
     * currentProductItem and returned; no hit returns null and leaves the cache unchanged.
     */
    private EOCatalogEntry.EntryItem findProductItem(STKItem item) {
        if (item == null) {
            return null;
        }

        String exchangeCode = item.specialTag.getString("I_E2");
        String productId = item.specialTag.getString("I_1");

        // 先找出交易所
        for (EOCatalogEntry entry : this.catalogEntries) {
            // 比較交易所
            if (entry.code.equals(exchangeCode)) {

                // 找出對應的 EntryItem
                for (Map.Entry<String, EOCatalogEntry.EntryItem> mapEntry : entry.mCatalogEntryMap.entrySet()) {
                    String tradeCode = mapEntry.getKey();
                    EOCatalogEntry.EntryItem item2 = mapEntry.getValue();
                    if (item2.idCode.equals(productId)) {
                        currentProductItem = item2;
                        return item2;
                    }
                }
            }
        }
        return null;
    }

    protected boolean shouldSkipCallback(TelegramData data) {
        // 衍生類別根據需求覆寫此方法
        return false;
    }

    /**
     * Builds a fresh search window over the shared catalog. Its selection is forwarded to
     * onSearchItemSelected, and once the window reports a completed initial load it preselects the
     * current quote and contract, so it opens on what is already shown.
     */
    protected OsfSearchWindow createSearchWindow() {
        final OsfSearchWindow searchWindow = new OsfSearchWindow(getContext(),
                catalogHelper, new OsfSearchWindow.OnItemSelectedListener() {
            // Cancelling changes nothing; the current selection stays in place.
            @Override
            public void onCancel() {

            }

            @Override
            public void onItemSelected(OsfSearchWindow.TradeMarketInfo tradeMarketInfo, EOCatalogEntry.EntryItem productItem, OsfSearchWindow.FutureListItem item, STKItem quoteItem) {
                onSearchItemSelected(tradeMarketInfo, productItem, item, quoteItem);
            }
        });
        searchWindow.setOnSearchWindowInitialListener(new OsfSearchWindow.OnSearchWindowInitialListener() {
            @Override
            public void onInitialComplete(boolean completed) {
                // A failed initial load skips the preselection and leaves the window's own
                // default.
                if (completed) {
                    searchWindow.setDefaultItem(getSTKItem(), futureItem);
                }
            }
        });
        return searchWindow;
    }

    /**
     * Stores every part of the selection before subscribing, so the exchange, product and contract
     * fields already describe the chosen code by the time its quote is requested.
     */
    protected void onSearchItemSelected(OsfSearchWindow.TradeMarketInfo tradeMarketInfo, EOCatalogEntry.EntryItem productItem, OsfSearchWindow.FutureListItem item, STKItem quoteItem) {
        String code = quoteItem.code;
        this.stockCode = code;
        this.date = item.date;
        this.tradeMarketInfo = tradeMarketInfo;
        this.currentProductItem = productItem;
        this.futureItem = item;

        this.tradeMarketCode = tradeMarketInfo.code;
        this.tradeMarketName = tradeMarketInfo.name;
        this.productCode = productItem.code;
        // 訂閱報價
        this.subscribeStock(code);
    }

    /**
     * Order-report query for the shown contract: the trading id comes from the item and the month
     * from date, while the remaining fields get fixed empty or zero values.
     */
    @Override
    protected WTMSGTimer.ODReportQueryInfo createQueryInfo(STKItem item) {
        WTMSGTimer.ODReportQueryInfo queryInfo = new WTMSGTimer.ODReportQueryInfo();
        queryInfo.stockId = item.getTradingIDCode();
        queryInfo.date = date;
        queryInfo.capu = "";
        queryInfo.stPrice = "";
        queryInfo.fMarket = "0";
        return queryInfo;
    }

    /**
     * The condition view is kept in a field because createOrderParams and buildConfirmMessage read
     * its day-trade state; the spinner listener stores the adapter's item text as the chosen price
     * type.
     */
    @Override
    protected View createConditionView() {
        this.conditionView = new OsfConditionView(getContext(), this.orderHelper);
        conditionView.setOrderPriceTypeSelectListener(new OsfConditionView.OnOrderPriceTypeSelectListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPriceTypeName = (String) parent.getAdapter().getItem(position);
            }
        });
        return this.conditionView;
    }

    /**
     * Unclosed-position popup under hot key 1, filled from the E3083 reply. When there are rows it
     * reads rows 0 and 1 into the two table rows; with none it shows the layout as inflated.
     */
    protected void showFunction1Tooltip(WTmsgParserItem item) {
        // The reply can arrive after the fragment is detached or its view is destroyed; either
        // case skips building the popup.
        if (!isAdded()) {
            return;
        }
        if (isViewDestroyed) {
            return;
        }

        // The popup is 50 pixels narrower than the full screen width.
        int width = getPopupWidth();
        // Page index 0 is passed on by the more button to forwardToAccountDetail; hot keys 2 and 3
        // use 1 and 2.
        View view = inflateFunctionView(R.layout.speedorder_accounts_osf_function1, 0);

        TextView hotkeyButton = (TextView) rootView
                .findViewById(R.id.speedorder_main_content_top_hot_key_section)
                .findViewById(R.id.speedorder_top_hotkey1);

        // first row
        TextView tetxviewR1C2 = (TextView) view
                .findViewById(R.id.tetxview_r1c2);
        final DratetoTextView tetxviewR1C3 = (DratetoTextView) view
                .findViewById(R.id.tetxview_r1c3);
        TextView tetxviewR1C4 = (TextView) view
                .findViewById(R.id.tetxview_r1c4);
        STKItem stkItem = getSTKItem();
        // Font size of the plain date column, reused for both price columns so they match unless
        // setupPriceTextView shrinks one for a fraction.
        float originPriceFontSize = tetxviewR1C2.getTextSize();
        tetxviewR1C3.setSTKItem(stkItem);
        tetxviewR1C3.setStkItemKey("SIMPLE_PRICE_TEXT");
        tetxviewR1C3.setTextSize(originPriceFontSize);


        TextView tetxviewR2C2 = (TextView) view
                .findViewById(R.id.tetxview_r2c2);
        DratetoTextView tetxviewR2C3 = (DratetoTextView) view
                .findViewById(R.id.tetxview_r2c3);
        TextView tetxviewR2C4 = (TextView) view
                .findViewById(R.id.tetxview_r2c4);

        tetxviewR2C3.setSTKItem(stkItem);
        tetxviewR2C3.setStkItemKey("SIMPLE_PRICE_TEXT");
        tetxviewR2C3.setTextSize(originPriceFontSize);
        // Profit columns start white; they turn red above zero and green below, and stay white at
        // exactly zero.
        tetxviewR1C4.setTextColor(activity.getResources().getColor(R.color.white));
        tetxviewR2C4.setTextColor(activity.getResources().getColor(R.color.white));
        if (item.getCount() > 0) {
            String date, profitLossNTD;

            // first row
            E3083.E3083Item itemR1my = (E3083.E3083Item) item.getRowItem(0);

            date = itemR1my.D31;
            // Returns the price text to display and, as a side effect, sets the font size and
            // rounding of the price view.
            String price = setupPriceTextView(itemR1my, stkItem, tetxviewR1C3, originPriceFontSize);

            profitLossNTD = itemR1my.D42;

            tetxviewR1C2.setText(orderHelper.formatNumber(date));
            tetxviewR1C3.setText(orderHelper.formatNumber(price));
            tetxviewR1C4.setText(orderHelper.formatNumber(profitLossNTD));

            String pLNTD = profitLossNTD;
            // An empty value is treated as zero so the BigDecimal constructor receives a number;
            // for example "-12.5" turns the text green and "0" leaves it white.
            if (TextUtils.isEmpty(pLNTD)) {
                pLNTD = "0";
            }
            BigDecimal pLNTDBigDecimal = new BigDecimal(pLNTD);
            if (pLNTDBigDecimal.floatValue() > 0) {
                tetxviewR1C4.setTextColor(activity.getResources().getColor(R.color.red));
            } else if (pLNTDBigDecimal.floatValue() < 0) {
                tetxviewR1C4.setTextColor(activity.getResources().getColor(R.color.green));
            }
            tetxviewR1C4.setText(orderHelper.formatNumber(itemR1my.D42));

            // second row
            E3083.E3083Item itemR2my = (E3083.E3083Item) item.getRowItem(1);
            date = itemR2my.D31;
            String r2Price = setupPriceTextView(itemR2my, stkItem, tetxviewR2C3, originPriceFontSize);
            profitLossNTD = itemR2my.D42;

            tetxviewR2C2.setText(orderHelper.formatNumber(date));
            tetxviewR2C3.setText(orderHelper.formatNumber(r2Price));
            tetxviewR2C4.setText(orderHelper.formatNumber(profitLossNTD));

            String pLNTD2 = profitLossNTD;
            if (TextUtils.isEmpty(pLNTD2)) {
                pLNTD2 = "0";
            }
            BigDecimal pLNTDBigDecimal2 = new BigDecimal(pLNTD2);
            if (pLNTDBigDecimal2.floatValue() > 0) {
                tetxviewR2C4.setTextColor(activity.getResources().getColor(R.color.red));
            } else if (pLNTDBigDecimal2.floatValue() < 0) {
                tetxviewR2C4.setTextColor(activity.getResources().getColor(R.color.green));
            }
            tetxviewR2C4.setText(orderHelper.formatNumber(itemR2my.D42));
        }
        // Stored in the inherited tooltip field and anchored to the hot-key button with
        // wrap-content height.
        tooltip = showTooltip(activity, view, hotkeyButton, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Builds the displayed price for one position row. The base is D35 formatted by
     * NumberUtil.formatFloatValue with 4. When the contract shows fractions, D37 is non-empty and
     * not all zeros, and D36 is non-empty, the price becomes D35 plus D37 divided by D36 with
     * trailing zeros stripped, and the view is shrunk and set to round down at 4 digits. For
     * example, D35 "100", D37 "1" and D36 "4" give 100 + 0.25 = "100.25".
     */
    private String setupPriceTextView(E3083.E3083Item itemR1my, STKItem stkItem, DratetoTextView dratetoTextView, float originPriceFontSize) {
        String averageFillPrice = itemR1my.D36;
        String englishPrice = itemR1my.D37;
        String priceUnit = itemR1my.D35;
        // The regex treats values such as "0", "00" or "0.000" as having no fractional part.
        boolean hasNumerator = !TextUtils.isEmpty(averageFillPrice) &&
                !TextUtils.isEmpty(englishPrice) &&
                !englishPrice.matches("^[0]+(\\.[0]+)?$");
        String price = NumberUtil.formatFloatValue(priceUnit, 4);
        // Whether fractions apply is decided from the quote's cBuy value, not from the reply.
        if (FinanceFormat.isShowFractionNumber(stkItem.cBuy)) {
            if (hasNumerator) {
                // 有分數時縮小字型，並將分數部分加回價格
                dratetoTextView.setTextSize(UICalculator.getRatioWidth(activity, 22));
                dratetoTextView.setRoundingMode(RoundingMode.DOWN, 4);

                BigDecimal averageFillPriceBigDecimal = new BigDecimal(averageFillPrice);
                BigDecimal englishPriceBigDecimal = new BigDecimal(englishPrice);
                price = new BigDecimal(priceUnit).add(englishPriceBigDecimal.divide(averageFillPriceBigDecimal)).stripTrailingZeros().toPlainString();

            } else {
                // 使用原始的字型大小
                dratetoTextView.setTextSize(originPriceFontSize);

            }
        } else {
            // 使用原始的字型大小
            dratetoTextView.setTextSize(originPriceFontSize);
        }

        return price;
    }

    @Override
    protected SpeedOrderInfoView createOrderInfoView() {
        SpeedOrderBottomInfoView view = new SpeedOrderBottomInfoView(this.getContext());
        view.setAveragePriceMaxFractionDigits(4);
        return view;
    }

    /**
     * Equity popup under hot key 2, filled from the E3087 reply with one inflated row and one
     * separator per item. The placeholder row and divider are hidden only when there is at least
     * one item, so an empty reply leaves the placeholder visible.
     */
    protected void showFunction2Tooltip(WTmsgParserItem item) {
        if (!isAdded()) {
            return;
        }
        if (isViewDestroyed) {
            return;
        }


        int width = getPopupWidth();
        View view = inflateFunctionView(R.layout.speedorder_accounts_osf_function2, 1);

        TextView hotkeyButton = (TextView) rootView
                .findViewById(R.id.speedorder_main_content_top_hot_key_section)
                .findViewById(R.id.speedorder_top_hotkey2);


        TableLayout tableLayout = (TableLayout) view
                .findViewById(R.id.tablelayout01);

        TableRow tableRowDummy = (TableRow) tableLayout
                .findViewById(R.id.empty_row_item);

        View sectionDividerDummy = tableLayout
                .findViewById(R.id.empty_row_item_divider);

        // 有資料才執行清空動作
        int subItemCount = item.getCount();
        if (subItemCount > 0) {
            tableRowDummy.setVisibility(View.GONE);
            sectionDividerDummy.setVisibility(View.GONE);
        }

        // Each cell gets a fifth of the popup width; on a 1080-pixel screen the popup is 1030
        // pixels, giving 206-pixel cells.
        int subItemRowItemWidth = width / 5;

        for (int row = 0; row < subItemCount; ++row) {
            // Inflated without a parent; the TableLayout becomes the parent when the row is added
            // below.
            View subItemView = activity.getLayoutInflater().inflate(R.layout.speedorder_accounts_dummy_page2_subitem_view, null);
            TextView textView11 = (TextView) subItemView.findViewById(R.id.tetxview_r1c1_1);
            TextView textView12 = (TextView) subItemView.findViewById(R.id.tetxview_r1c1_2);
            TextView textViewR1C2 = (TextView) subItemView.findViewById(R.id.tetxview_r1c2);
            TextView textViewR1C3 = (TextView) subItemView.findViewById(R.id.tetxview_r1c3);
            TextView textViewR1C4 = (TextView) subItemView.findViewById(R.id.tetxview_r1c4);
            TextView textViewR1C5 = (TextView) subItemView.findViewById(R.id.tetxview_r1c5);
            // Only the fourth column is forced white; the others keep the layout's colors.
            textViewR1C4.setTextColor(Color.WHITE);

            E3087.E3087Item rowItem = (E3087.E3087Item) item.getRowItem(row);

            textView11.setText(orderHelper.formatString(rowItem.D20));
            textView12.setText(orderHelper.formatString(rowItem.getCurrencyName()));
            textViewR1C2.setText(orderHelper.formatNumber(rowItem.D82));
            textViewR1C3.setText(orderHelper.formatNumber(rowItem.DAU));
            textViewR1C4.setText(orderHelper.formatNumber(rowItem.D84));
            textViewR1C5.setText(orderHelper.formatNumber(rowItem.D77));

            // Make sure each item width are identical to each other.
            textView11.getLayoutParams().width = subItemRowItemWidth;
            textView12.getLayoutParams().width = subItemRowItemWidth;
            textViewR1C2.getLayoutParams().width = subItemRowItemWidth;
            textViewR1C3.getLayoutParams().width = subItemRowItemWidth;
            textViewR1C4.getLayoutParams().width = subItemRowItemWidth;
            textViewR1C5.getLayoutParams().width = subItemRowItemWidth;

            // create separator
            TextView textView = new TextView(
                    activity);

            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) UICalculator.convertDpToPixel(2f, activity));

            lllp.topMargin = (int) UICalculator.convertDpToPixel(10f, activity);
            lllp.bottomMargin = (int) UICalculator.convertDpToPixel(10f, activity);

            textView.setBackground(new ColorDrawable(0xFF586062));

            tableLayout.addView(subItemView);
            tableLayout.addView(textView, lllp);
        }
        tooltip = showTooltip(activity, view, hotkeyButton, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Offset popup under hot key 3, filled from the first E3084 item only: column 1 shows D32 and
     * column 2 shows D45 colored by sign, and any further items are not shown.
     */
    protected void showFunction3Tooltip(WTmsgParserItem item) {
        if (!isAdded()) {
            return;
        }
        if (isViewDestroyed) {
            return;
        }


        int width = getPopupWidth();
        View view = inflateFunctionView(R.layout.speedorder_accounts_osf_function3, 2);

        TextView hotkeyButton = (TextView) rootView
                .findViewById(R.id.speedorder_main_content_top_hot_key_section)
                .findViewById(R.id.speedorder_top_hotkey3);


        // 有資料才執行設值動作
        int subItemCount = item.getCount();

        if (subItemCount > 0) {

            TextView textViewR1C1 = (TextView) view.findViewById(R.id.tetxview_r1c1);
            TextView textViewR1C2 = (TextView) view.findViewById(R.id.tetxview_r1c2);
            textViewR1C2.setTextColor(Color.WHITE);

            String symbol = "";

            E3084.E3084Item rowItem = (E3084.E3084Item) item.getRowItem(0);
            textViewR1C1.setText(orderHelper.formatString(rowItem.D32));
            symbol = rowItem.D45;
            textViewR1C2.setText(orderHelper.formatNumber(symbol));


            // 依正負值顯示損益顏色
            TextView gainnLossValue = textViewR1C2;
            String gainnLossText = symbol;

            // Same sign coloring as the position popup: empty becomes zero, positive is red,
            // negative is green, and zero stays white.
            if (TextUtils.isEmpty(gainnLossText)) {
                gainnLossText = "0";
            }
            BigDecimal gainLossBigDecimal = new BigDecimal(gainnLossText);
            if (gainLossBigDecimal.floatValue() > 0) {
                gainnLossValue.setTextColor(activity.getResources().getColor(R.color.red));
            } else if (gainLossBigDecimal.floatValue() < 0) {
                gainnLossValue.setTextColor(activity.getResources().getColor(R.color.green));
            }


        }
        tooltip = showTooltip(activity, view, hotkeyButton, width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds executor parameters from the current selection. bsType 1 or 2 means buy; anything
     * else means sell. For a delete order, orderVolume is not a quantity but an index into
     * comma-separated lists, e.g. contracts "A,B,C" with index 1 picks "B". With no price, the
     * delete parameters come from orderHelper.getAllDeleteParams for that side; otherwise they
     * come from the price object.
     */
    @Override
    protected OrderHandlerParams createOrderParams(UserInfo userInfo, STKItem stkItem, Price priceObj, int orderVolume, int bsType, boolean isDeleteOrder) {
        SpeedOrderMarket marketType = SpeedOrderMarket.findType(stkItem.marketType);
        OrderHandlerParams params = new OrderHandlerParams(userInfo, getCurrentAccountDetail(), stkItem, priceObj, marketType);
        params.osfTradeMarket = this.tradeMarketInfo;
        params.osfMarketSubItem = this.currentProductItem;
        params.osfItemInfo = this.futureItem;
        String bsMode;
        if (bsType == 1 || bsType == 2) {
            bsMode = "B";
        } else {
            bsMode = "S";
        }
        params.bsMode = bsMode;

        // 刪單時帶入刪單參數
        if (isDeleteOrder) {
            // Contract numbers for the side and price, comma-separated; the entry at position
            // orderVolume is the target of this deletion.
            String delContracts = orderHelper.getAllDelContracts(bsMode, priceObj);
            params.netnos = delContracts.split(",")[orderVolume];
            String deleteParams;
            if (priceObj == null) {
                deleteParams = orderHelper.getAllDeleteParams(params.bsMode);
                params.deleteParam = deleteParams.split(",")[orderVolume];
            } else {
                deleteParams = priceObj.getDeleteParams(params.bsMode);
                params.deleteParam = deleteParams.split(",")[orderVolume];
            }


        }

        // Executor-specific fields: day trade as Y or N from the condition view, the chosen price
        // type text, the price object, and the volume or index as a string; the trade code is left
        // empty.
        OSFOrderExecutor.OrderParams osfOrderParams = new OSFOrderExecutor.OrderParams();
        osfOrderParams.dayTrade = conditionView.isDayTrade() ? "Y" : "N";
        osfOrderParams.priceType = this.selectedPriceTypeName;
        osfOrderParams.price = priceObj;
        osfOrderParams.orderVolume = String.valueOf(orderVolume);
        osfOrderParams.tradeCode = "";

        params.osfOrderParams = osfOrderParams;
        return params;
    }

    /**
     * Quotes are keyed by the full contract code.
     */
    @Override
    protected String getCurrentStockKey() {
        return this.stockCode;
    }

    /**
     * Produces two shapes of confirm text. With no price or a delete flag, it is a short cancel
     * summary: the name, buy or sell (only bsType 2 counts as buy here), then either the side's
     * total cancellable volume or the price with its valid-order count and cancellable volume.
     * Otherwise it lists account, exchange, product, month, side, price type, day trade, price and
     * volume, each on a CRLF-ended line.
     */
    @Override
    protected String buildConfirmMessage(STKItem stkItem, Price priceObj, int bsType, int orderVolume, boolean isDeleteOrder) {
        StringBuffer sb = new StringBuffer();
        String aciton;
        String bsMode;
        // 判斷是刪單或下單
        boolean isDelete = false;
        if (priceObj == null || isDeleteOrder) {
            isDelete = true;
        }
        bsMode = bsType == 2 ? "B" : "S";
        aciton = bsType == 2 ? "買進" : "賣出";

        if (isDelete) {
            sb.append(stkItem.name).append("　").append(aciton).append("　");
            if (priceObj == null) {
                // Without a price, the count comes from the order report for the whole side.
                int cancelableAmount = orderHelper.getOrderReportData().getOrderVolume(bsMode);
                sb.append("可刪口數").append("　").append(cancelableAmount);
            } else {
                sb.append(priceObj.priceValue).append("　");
                int totalOrderCount = priceObj.getDeleteContractCounts(bsMode);
                int cancelableAmount = priceObj.getCancelableAmount(bsMode);
                sb.append("\n");
                sb.append("有效筆數").append(totalOrderCount).append("　").append("可刪口數").append(cancelableAmount);
            }
            return sb.toString();
        } else {
            sb.append("確認下列下單資料：").append("\r\n");
        }

        // The day-trade answer is read from the condition view at confirm time.
        String dayTrade = this.conditionView.isDayTrade() ? "是" : "否";

        sb.append("帳　號：").append(this.getAccountShowName())
                .append("\r\n");

        sb.append("交易所：").append(this.tradeMarketName)
                .append("\r\n");
        sb.append("商　品：").append(this.currentProductItem.cName)
                .append("\r\n");
        sb.append("履約月：").append(this.date)
                .append("\r\n");
        sb.append(buildBuySellLabel(bsType, isDeleteOrder)).append("\r\n");

        sb.append("類別：")
                .append(selectedPriceTypeName)
                .append("\r\n");
        sb.append("當沖：").append(dayTrade)
                .append("\r\n");

        sb.append("價格：");

        // Fraction contracts show the price as the whole part, a full-width space when the whole
        // part is non-empty, then numerator/denominator; any exception while formatting falls back
        // to the price's display text.
        if (TradeUtility.isShowFractionNumber(stkItem.cBuy)) {
            try {
                String displayPrice = FinanceFormat.formatOSFPrice(activity, priceObj.priceValue, stkItem.cBuy);
                FractionItem fraction = new FractionItem(displayPrice);
                sb.append(fraction.left);

                if (!TextUtils.isEmpty(fraction.left)) {
                    sb.append("　");
                }

                if (fraction.hasFraction()) {
                    sb.append(fraction.up);
                    sb.append("/");
                    sb.append(fraction.down);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                sb.append(priceObj.display);
            }
            sb.append("\r\n");
        } else {
            sb.append(priceObj.display)
                    .append("\r\n");
        }


        sb.append("數量：").append(orderVolume).append("口").append("\r\n");

        return sb.toString();
    }

    /**
     * Drops the last six characters of the code; for a ten-character code the prefix is its first
     * four.
     */
    @Override
    protected String getMarketPrefix() {
        return this.stockCode.substring(0, this.stockCode.length() - 6);
    }

    /**
     * No setup is needed here because market data comes from the exchange list that onCreate
     * starts loading.
     */
    @Override
    protected void prepareMarketInitial() {
        // nothing to do.
    }

    /**
     * Hot key 1 queries unclosed positions for the shown contract. The click needs a quote and is
     * refused while another query is running. It then builds an E3083 request from the selected
     * account's branch and account ids, the server time margin, the contract's I_1 id and
     * futureItem.date, wraps it in a WTMSG, and sends it to TP_SERVER through the shared callback.
     */
    @Override
    protected void bindHotKey1(View view) {
        String hotkeyName = messageManager.getMessageWithDefaultString("SPEEDORDER_OSF_HOTKEY1_TITLE", "未平倉查詢");


        TextView hotkey = (TextView) view;
        hotkey.setText(hotkeyName);


        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                STKItem stkItem = getSTKItem();
                if (null != stkItem) {
                    if (isViewActive) {
                        ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }

                    // Set before sending; the handler or the timeout callback clears it when the
                    // reply or an error comes back.
                    isViewActive = true;


                    // This local shadows the fragment's userInfo field, so
                    // OsfSpeedOrder.this.userInfo is used below wherever the logged-in user,
                    // rather than the selected account, is meant.
                    UserDetailInfo userInfo = unhiddenAccountList
                            .get(selectedAccountIndex);
                    long dataTimeMargin = NetworkManager.getInstance()
                            .getDataTimeMargin();

                    String futureID = getSTKItem().specialTag.getString("I_1");
                    String functionContent = TPJsonMyDataTelegram.E3083(
                            userInfo.getBID(), userInfo.getAC(),
                            dataTimeMargin, futureID, futureItem.date, OsfSpeedOrder.this.userInfo);

                    String send = TPTelegram.getWTMSG(
                            OsfSpeedOrder.this.userInfo.getID(),
                            userInfo.getBID(), userInfo.getAC(), "Y",
                            functionContent);
                    // The request id is kept in queryRequestId, shared with the other hot keys and
                    // the stock-range query.
                    queryRequestId = PublishTelegram
                            .getInstance()
                            .send("p", "TP_SERVER",
                                    accInfo.getTPProdID(), send, getCallback());


                } else {
                    // With no contract yet, a toast with the empty-code hint is posted instead,
                    // and the guard is not set.
                    handler.sendMessage(handler.obtainMessage(8, com.drateto.securities.object.Message
                            .getInstance().getMessage("SPEEDORDER_EMPTY_CODE")));
                }
            }
        };
        hotkey.setOnClickListener(onClickListener);

        Drawable leftIconAcount = getResources().getDrawable(R.drawable.ic_speedorder_unclose_position);
        hotkey.setCompoundDrawablesRelativeWithIntrinsicBounds(leftIconAcount, null, null, null);

    }

    /**
     * Hot key 2 queries account equity. Unlike keys 1 and 3, it does not need a shown contract,
     * since the E3087 request carries only the account ids, time margin and user.
     */
    @Override
    protected void bindHotKey2(View view) {
        // direct query
        String hotkeyName = messageManager.getMessageWithDefaultString("SPEEDORDER_OSF_HOTKEY2_TITLE", "權益數");
        TextView hotkey = (TextView) view;
        hotkey.setText(hotkeyName);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isViewActive) {
                    ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                    return;
                }

                isViewActive = true;
                UserDetailInfo userInfo = unhiddenAccountList
                        .get(selectedAccountIndex);
                long dataTimeMargin = NetworkManager.getInstance()
                        .getDataTimeMargin();
                String functionContent = TPJsonMyDataTelegram.E3087(
                        userInfo.getBID(), userInfo.getAC(),
                        dataTimeMargin, OsfSpeedOrder.this.userInfo);

                String send = TPTelegram.getWTMSG(
                        OsfSpeedOrder.this.userInfo.getID(), userInfo.getBID(),
                        userInfo.getAC(), "Y", functionContent);
                queryRequestId = PublishTelegram.getInstance()
                        .send("p", "TP_SERVER",
                                accInfo.getTPProdID(), send,
                                getCallback());
            }
        };
        hotkey.setOnClickListener(onClickListener);
        Drawable leftIconAcount = getResources().getDrawable(R.drawable.ic_speedorder_equity_numbers);
        hotkey.setCompoundDrawablesRelativeWithIntrinsicBounds(leftIconAcount, null, null, null);
    }

    /**
     * Hot key 3 queries offsets for the shown contract with E3084, following the same guard and
     * send steps as hot key 1; it reuses the equity icon.
     */
    @Override
    protected void bindHotKey3(View view) {
        String hotkeyName = messageManager.getMessageWithDefaultString("SPEEDORDER_OSF_HOTKEY3_TITLE", "沖銷查詢");

        TextView hotkey = (TextView) view;
        hotkey.setText(hotkeyName);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                STKItem stkItem = getSTKItem();
                if (null != stkItem) {
                    if (isViewActive) {
                        ToastUtility.showMessage(activity, "帳務資料查詢中，請稍等片刻。");
                        return;
                    }

                    isViewActive = true;
                    UserDetailInfo userInfo = unhiddenAccountList
                            .get(selectedAccountIndex);
                    long dataTimeMargin = NetworkManager.getInstance()
                            .getDataTimeMargin();

                    String futureID = getSTKItem().specialTag.getString("I_1");
                    String functionContent = TPJsonMyDataTelegram.E3084(
                            userInfo.getBID(), userInfo.getAC(),
                            dataTimeMargin, futureID, futureItem.date, OsfSpeedOrder.this.userInfo);

                    String send = TPTelegram.getWTMSG(
                            OsfSpeedOrder.this.userInfo.getID(),
                            userInfo.getBID(), userInfo.getAC(), "Y",
                            functionContent);
                    queryRequestId = PublishTelegram
                            .getInstance()
                            .send("p", "TP_SERVER",
                                    accInfo.getTPProdID(), send, getCallback());
                } else {
                    handler.sendMessage(handler.obtainMessage(8, com.drateto.securities.object.Message
                            .getInstance().getMessage("SPEEDORDER_EMPTY_CODE")));
                }
            }
        };
        hotkey.setOnClickListener(onClickListener);
        Drawable leftIconAcount = getResources().getDrawable(R.drawable.ic_speedorder_equity_numbers);
        hotkey.setCompoundDrawablesRelativeWithIntrinsicBounds(leftIconAcount, null, null, null);
    }

    /**
     * After the base setup, the day-trade indicator's width is set to 10 raw pixels, not dp, by
     * changing its layout params in place.
     */
    @Override
    protected void initialPriceChangeViews(View rootView) {
        super.initialPriceChangeViews(rootView);
        ImageView stockDaytrade = (ImageView) rootView.findViewById(R.id.speedorder_function_stock_daytrade);
        ViewGroup.LayoutParams lp = stockDaytrade.getLayoutParams();
        lp.width = 10;
    }

    /**
     * Posts code 23 so network callbacks can raise the alert on the handler's thread; this also
     * clears isViewActive.
     */
    public void showErrorMessage(String msg) {
        handler.sendMessage(handler.obtainMessage(23, msg));
    }

    /**
     * Inflates a popup layout, which must contain a view with id more; that button opens the
     * account-detail screen with osfCommands and the given page index.
     */
    protected View inflateFunctionView(int layoutId, final int pageIndex) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View tooltip_layout = inflater.inflate(layoutId, null);
        View moreBtn = tooltip_layout.findViewById(R.id.more);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardToAccountDetail(osfCommands, pageIndex);
            }
        });
        return tooltip_layout;
    }

    /**
     * Uses the real display metrics, which include the areas taken by system bars, then subtracts
     * a 50-pixel margin; a 1080-pixel screen gives 1030.
     */
    protected int getPopupWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels - 50;
    }

    /**
     * Loads the exchange list and then calls initMarket. If the static hasDownloadEList flag is
     * false, the ELIST file is requested at its current local version, and a GETFILE reply is
     * parsed into a Bundle and handed to the catalog helper before initMarket. Each error path
     * posts code 23. Otherwise the already-downloaded file is selected and initMarket runs at
     * once.
     */
    protected void loadExchangeList() {
        // 判斷要不要下載交易所清單
        boolean downloadList = !EOCatalogHelper.hasDownloadEList;

        // 顯示進度
        this.showProgress();

        if (downloadList) {
            // The remote folder is PCOMS followed by a backslash and the product id.
            String folder = "PCOMS\\" + ACCInfo.getInstance().getTPProdID();
            String version = catalogHelper.getFileVersion("ELIST");
            String terminalMessage = FunctionTelegram.getInstance().getFile("ELIST", version, folder, ".txt");
            // Sent with its own callback rather than the shared one, so these replies never reach
            // the hot-key function-id mapping.
            PublishTelegram.getInstance().send("E", terminalMessage, new ICallback() {

                @Override
                public void callbackTimeout() {
                    handler.sendMessage(handler.obtainMessage(23, "下載海期交易所清單檔案逾時"));
                    dismissProgress();
                }

                @Override
                public void callback(TelegramData telegramData) {

                    if (telegramData.isSuccess()) {
                        String content = TPParse.parseTelegram(activity, telegramData).funcID;
                        // A successful reply with another function id is ignored apart from hiding
                        // progress.
                        if (content.equals("GETFILE")) {
                            final Bundle data = ParserTelegram
                                    .parseFile(telegramData.content);
                            if (data == null) {
                                handler.sendMessage(handler.obtainMessage(23, "海期交易所清單檔案電文解析失敗"));
                            } else {
                                // STATUS 2 is reported to the user as a missing file; any other
                                // status is treated as usable data.
                                byte status = data.getByte("STATUS");
                                if (status != 2) {
                                    catalogHelper.parseResponseFromBundle(activity, data, "ELIST");
                                    initMarket();
                                } else {
                                    handler.sendMessage(handler.obtainMessage(23, "海期交易所清單檔案不存在，STATUS = 2"));
                                }
                            }
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(23, "海期交易所清單下載失敗，錯誤訊息：" + telegramData.message));
                    }

                    // Progress is hidden after every response, success or failure.
                    dismissProgress();
                }
            });
        } else { // 檔案已經下載過了，設定檔案版本號碼
            // Progress was just shown, so it is hidden before the synchronous path continues.
            dismissProgress();
            catalogHelper.setCurrentEOFile("ELIST");
            initMarket();
        }
    }

    /**
     * Builds catalogEntries from the ELIST file, filtered by the quotation-permission flags and
     * isExchangeListEnabled, then replays any code conversion that was waiting for the list, using
     * the stored argumentCodes.
     */
    private void initMarket() {
        // 取得交易所清單
        this.catalogEntries = catalogHelper.getEOCatalogEntryList("ELIST", CommonInfo.enableOsfQuotationPermission, CommonInfo.osfQuotationCheckIncludeSubAccount, isExchangeListEnabled());
        // 如果有等待交易所清單的代號轉換
        if (this.pendingStockQuery) {
            String[] data = this.argumentCodes;
            transferStockCodeAndQuery(data);
            this.pendingStockQuery = false;
        }
    }

    /**
     * The hot keys fetch their callback through this method, so a subclass can replace it.
     */
    protected ICallback getCallback() {
        return callback;
    }

    @Override
    protected void onStockChanged(STKItem stkItem) {
        setupTickInfo(stkItem);
    }

    /**
     * Registers the tick size for the quote's market type. For fraction contracts the tick is
     * first cSell times cBuy, with a trailing .0… removed. Any non-empty tick is then normalized
     * through a float and stripped again, so "5" becomes 5.0 and back to "5" while "0.25" stays.
     * The old entry for the market and tick type is removed before a single range entry of 0,
     * 99999 and the tick divided by cBuy is added.
     */
    private void setupTickInfo(STKItem stkItem) {
        String tickUp = stkItem.cSell;
        String factor = stkItem.cBuy;


        // 計算海外期貨的最小下單單位
        if (CommonUtility.isShowFractionNumber(stkItem.cBuy)) {
            tickUp = MathUtility.mul(stkItem.cSell, stkItem.cBuy);
            if (tickUp.matches("^\\d+\\.[0]+$")) {
                tickUp = tickUp.substring(0, tickUp.indexOf("."));
            }
        }

        if (!TextUtils.isEmpty(tickUp)) {
            float tickUpFloat = Float.valueOf(tickUp);
            tickUp = String.valueOf(tickUpFloat);
            if (tickUp.matches("^\\d+\\.[0]+$")) {
                tickUp = tickUp.substring(0, tickUp.indexOf("."));
            }
        }
        TickInfoUtil.getInstance().removeTickInfo(stkItem.marketType, TickType.asTickType(stkItem.marketType));
        String tickInfo = "0,99999," + MathUtility.div(tickUp, factor);
        TickInfoUtil.getInstance().addTickInfo(stkItem.marketType, tickInfo, TickType.asTickType(stkItem.marketType));

    }

    /**
     * Every active message is treated as relevant to this screen.
     */
    @Override
    protected boolean isActiveMessageMatch(ActiveMessage activeMessage) {
        return true;
    }

    /**
     * Requests the full quote for the code with the fragment itself as callback.
     */
    @Override
    protected void subscribeStock(String stockCode) {
        String terminalMessage = FunctionTelegram.getInstance().getSTKFull(stockCode);
        PublishTelegram.getInstance().send("E", terminalMessage, this);
    }

    /**
     * After the base stores the quote, shows a toast when the contract cannot be traded, using
     * element 1 of getOsfTradeMessage, or else when day trading is not allowed. It then rebuilds
     * futureItem, the month and the product and exchange lookups, except when futureItem already
     * holds this code, so repeated updates for the same contract keep the existing state.
     */
    @Override
    protected void setStkItemAndCode(STKItem item) {

        super.setStkItemAndCode(item);

        if (!item.isOsfDayTrade() || !item.isOsfCanBeTraded()) {
            StringBuilder sb = new StringBuilder();
            sb.append(item.name).append("　");
            // 查詢商品，顯示商品不可交易細節
            if (!item.isOsfCanBeTraded()) {
                sb.append(item.getOsfTradeMessage()[1]);
            } else if (!item.isOsfDayTrade()) {
                sb.append("不可當沖！");
            }
            handler.sendMessage(handler.obtainMessage(8, sb.toString()));
        }

        if (this.futureItem != null && this.futureItem.code.equals(item.code)) {
            // 報價資料重複，跳出
            return;
        }

        futureItem = new OsfSearchWindow.FutureListItem();
        // The month is derived from the quote code, not from a search list item.
        date = TradeUtility.getOsfDateString(item.code);
        // productCode takes the exchange tag I_E2, the same key used for exchange lookups.
        productCode = item.specialTag.getString("I_E2");
        // reset item
        futureItem = new OsfSearchWindow.FutureListItem();
        futureItem.code = item.code;
        futureItem.deal = item.deal;
        futureItem.yclose = item.yClose;
        futureItem.cBuy = item.cBuy;
        Bundle specTag = item.specialTag;
        futureItem.marketType = item.marketType;
        futureItem.date = date;
        futureItem.specTag = specTag;

        // The product is looked up again only when none is cached or the cached code or idCode no
        // longer match the quote's I_E2 and I_1 tags; a failed lookup keeps the old product.
        if (currentProductItem == null || !currentProductItem.code.equals(specTag.getString("I_E2")) || !item.specialTag.get("I_1").equals(currentProductItem.idCode)) {
            findProductItem(item);
        }

        setupExchangeInfo(item);
    }

    /**
     * No extra step once the quote is ready; tick setup happens in onStockChanged.
     */
    @Override
    protected void onStockReady(STKItem stkItem) {
    }

    /**
     * Searches catalogEntries only when no exchange is cached or the quote's I_E2 code differs.
     * The first entry with that code supplies the code, description and a new TradeMarketInfo;
     * with no match, the previous exchange stays.
     */
    private void setupExchangeInfo(STKItem item) {
        String exchangeCode = item.specialTag.getString("I_E2");
        if (TextUtils.isEmpty(this.tradeMarketCode) || !this.tradeMarketCode.equals(exchangeCode)) {
            for (EOCatalogEntry entry : this.catalogEntries) {
                if (entry.code.equals(exchangeCode)) {
                    this.tradeMarketCode = entry.code;
                    this.tradeMarketName = entry.description;
                    this.tradeMarketInfo = new OsfSearchWindow.TradeMarketInfo(this.tradeMarketName, this.tradeMarketCode);
                    break;
                }
            }
        }
    }

    /**
     * Side label for the confirm text; bsType 1 or 2 is buy and anything else is sell, matching
     * createOrderParams. It is protected so subclasses can change the wording.
     */
    protected String buildBuySellLabel(int bsType, boolean isDeleteOrder) {
        String action = bsType == 1 || bsType == 2 ? "買進" : "賣出";
        return "買賣：" + action;
    }

    @Override
    public int getAccountType() {
        return 3;
    }

    /**
     * Marks this page as the overseas futures market; onOrder uses it to look up the volume limit.
     */
    @Override
    public SpeedOrderMarket getPageMarketType() {
        return SpeedOrderMarket.OVERSEAS_FUTURES;
    }

    /**
     * Validates and starts an order. bsType 2 and 4 are deletes and 1 and 2 are buys, so 1 is a
     * new buy, 2 a buy-side delete, 4 a sell-side delete, and any other value a new sell. Presses
     * are ignored while a query is running. A delete with a price replaces the entered count with
     * that price's cancellable volume. Any exception, such as a non-numeric count, resets the
     * delete and confirm flags and shows a toast.
     */
    @Override
    public boolean onOrder(STKItem stkItem, Price price, int bsType) {
        try {
            if (stkItem == null) {
                DialogHelper.showAlertDialog(getActivity(), "請選擇商品");
                return false;
            }
            if (this.isQueryStarted) {
                return false;
            }

            int orderVolume = 0;

            boolean isDeleteOrder = bsType == 4 || bsType == 2;
            SpeedOrderMarket market = this.getPageMarketType();
            int totalOrderVolume = this.getMaxOrderVolume(market);
            orderVolume = Integer.parseInt(this.getOrderCounts());
            // 刪單時的數量改變成可刪除的口數
            if (isDeleteOrder && price != null) {
                String bsMode = bsType == 1 || bsType == 2 ? "B" : "S";
                orderVolume = price.getCancelableAmount(bsMode);
            }
            // 一般下單時，檢查是否超過下單上限
            if (!isDeleteOrder) {
                String totalOrderVolumeStr = String.valueOf(totalOrderVolume);
                // A limit of 0 means no limit is checked; otherwise, for example, a limit of 10
                // with a count of 12 is refused with an alert.
                if (totalOrderVolume != 0 && orderVolume > totalOrderVolume) {
                    DialogHelper.showAlertDialog(getActivity(), ACCInfo.getInstance().getMessage("SPEEDORDER_ERROR_OVER_MAX_TOTAL_COUNTS", totalOrderVolumeStr));
                    return false;
                }
            }

            confirmAndStartOrder(stkItem, price, bsType, orderVolume, isDeleteOrder);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            this.setDeleteProcessing(false);
            this.isConfirmDialogShowing = false;
            ToastUtility.showMessage(activity, "顯示確認視窗功能異常，無法執行下單功能。");
        }
        return false;
    }

    /**
     * The code argument is ignored; a new window is created each time and preselects the current
     * contract once loaded.
     */
    @Override
    public void openSearchPanel(String stockCode) {
        OsfSearchWindow searchWindow = this.createSearchWindow();
        searchWindow.show();
    }

    /**
     * Runs the flag update on the UI thread via runOnUiThread, whatever thread delivers the push.
     */
    @Override
    public void pushStockData(STKItem stkItem) {
        activity.runOnUiThread(new UpdateStockFlagStateRunnable(stkItem, rootView));
    }

    /**
     * Parses the stock-range reply from a copy of its bytes and picks the first contract whose
     * code-derived month equals the requested one; that code goes into stockCode and QUERY_STKITEM
     * is posted. With no match or no list, nothing changes.
     */
    protected void handleStockListResponse(TelegramData data, String date) {
        ArrayList<STKItem> dataList = new ArrayList<STKItem>();
        dataList = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content)).list;

        if (dataList != null) {
            for (int index = 0; index < dataList.size(); ++index) {
                STKItem item = dataList.get(index);
                String itemDate = TradeUtility.getOsfDateString(item.code);
                if (!TextUtils.isEmpty(itemDate) && itemDate.equals(date)) {
                    stockCode = item.code;
                    this.handler.sendEmptyMessage(QUERY_STKITEM);
                    break;
                }
            }
        }
    }

    /**
     * With the permission switch off, every exchange is allowed. Otherwise the exchange code comes
     * from data[0], falling back to the quote's I_E2 tag when that is empty, and UserGroup
     * decides, optionally including sub-accounts.
     */
    protected boolean hasQuotationPermission(STKItem stkItem, String[] data) {
        // 沒有設定權限開關，永遠都有權限
        if (!CommonInfo.enableOsfQuotationPermission) {
            return true;
        }

        String exchangeCode = data[0];
        if (TextUtils.isEmpty(exchangeCode) && stkItem != null && stkItem.specialTag != null) {
            exchangeCode = stkItem.specialTag.getString("I_E2", "");
        }
        return UserGroup.getInstance().hasOsfQuotationPermission(exchangeCode, CommonInfo.osfQuotationCheckIncludeSubAccount);
    }

    /**
     * Passed to the catalog when the exchange list is built; the list is always enabled unless the
     * permission switch is on, in which case Properties decides.
     */
    protected boolean isExchangeListEnabled() {
        if (!CommonInfo.enableOsfQuotationPermission) {
            return true;
        }
        //有設定權限開關時，由 Properties 設定 ExchangeList 是否啟用
        return Properties.getInstance().osfQCEnableListExchange;
    }

    /**
     * Reads the EODATA array and the optional STKITEM from the arguments and sets stockCode from
     * them. Without quotation permission, the codes and the code are cleared and a toast explains
     * why. An item with futureDV, or a nine-element array, yields a code directly; any other array
     * longer than three is converted through the catalog, either now if the exchange list is
     * already downloaded or after the download via pendingStockQuery, with stockCode cleared
     * meanwhile.
     */
    @Override
    protected String[] parseArgumentCodes(Bundle args) {
        this.argumentCodes = null;

        // 海外期貨的參數是 String[]
        this.argumentCodes = args.getStringArray("EODATA");
        STKItem item = (STKItem) args.getParcelable("STKITEM");

        try {
            if (this.argumentCodes != null) {

                if (hasQuotationPermission(item, this.argumentCodes)) {

                    if (item != null && !TextUtils.isEmpty(item.futureDV)) {
                        String stockSymbolName = this.argumentCodes[8];
                        // Cuts the last five characters, the length of FF.IF, before appending
                        // element 2 and .IF; e.g. "ABCFF.IF" with element 2 "D" gives "ABCD.IF".
                        String stockSymbolNamePrefix = stockSymbolName.substring(0, (stockSymbolName.length() - 5));
                        stockCode = stockSymbolNamePrefix + argumentCodes[2] + ".IF";
                    } else if (this.argumentCodes.length == 9) {
                        String stockSymbolName = this.argumentCodes[8];
                        if (stockSymbolName.endsWith("FF.IF")) {
                            stockSymbolName = stockSymbolName.substring(0, (stockSymbolName.length() - 5));

                            // Conversion of the trimmed symbol together with element 2 is left to
                            // TradeHelper.transferOsfCode.
                            stockCode = TradeHelper.transferOsfCode(stockSymbolName, this.argumentCodes[2]);
                        } else {
                            stockCode = stockSymbolName;
                        }
                    } else if (this.argumentCodes.length > 3) {
                        // 需要先取得商品清單
                        // 並比較後再轉換代號
                        if (EOCatalogHelper.hasDownloadEList) {
                            // has exchange list download and already parsed
                            this.transferStockCodeAndQuery(this.argumentCodes);
                        } else {
                            // 下載交易所清單檔案，並轉換股票代號後，再進行查詢
                            this.stockCode = null;
                            //交易所清單尚未讀取，要等下載解析後進行股票代號的轉換，所以此時先把 stockCode 清空
                            this.pendingStockQuery = true;
                        }

                    }

                } else {
                    // For a denied exchange, the codes and stockCode are both cleared, so the
                    // method returns null.
                    this.argumentCodes = null;
                    stockCode = null;
                    String hint = com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString("OSF_QUOTE_CONTROL_NOT_SUPPORT_SPEEDORDER", "不提供目前交易所閃電下單功能");
                    ToastUtility.showMessage(activity, hint);
                }
            }
        } catch (Exception ex) {
            // Exceptions such as a short array or a missing element are logged and swallowed;
            // whatever argumentCodes holds is still returned.
            ex.printStackTrace();
        }

        return this.argumentCodes;
    }

    /**
     * Converts the exchange code, trade code and month (elements 0 to 2) into a contract. It finds
     * the catalog exchange and its product by trade code, requests a stock range for the product's
     * market type with arguments 0 and 100, and lets handleStockListResponse pick the matching
     * month. An unknown exchange or product ends silently.
     */
    private void transferStockCodeAndQuery(String[] data) {
        if (data == null || data.length < 3) {
            return;
        }
        String exchangeTypeCode = data[0];
        String exchangeItemCode = data[1];
        final String date = data[2];

        EOCatalogEntry exchangeEntry = catalogHelper.findCatalogByCode(exchangeTypeCode);
        if (exchangeEntry != null) {
            final EOCatalogEntry.EntryItem item = exchangeEntry.findCatalogEntryByTradeCode(exchangeItemCode);
            if (item != null) {
                String terminalMessage = FunctionTelegram.getInstance().getSTKRange(item.marketType, 0, 100);
                queryRequestId = PublishTelegram.getInstance().send("E", terminalMessage, new ICallback() {
                    @Override
                    public void callbackTimeout() {
                        // Arguments are cleared on timeout and after any reply, so the launch
                        // codes are used only once.
                        argumentCodes = null;
                        com.drateto.securities.utility.ToastUtility.showMessage(activity, "GETRANGE電文發送逾時，無法取得" + item.cName + "商品清單");
                    }

                    @Override
                    public void callback(final TelegramData data) {
                        if (data.isSuccess()) {
                            OsfSpeedOrder.this.handleStockListResponse(data, date);
                        } else {
                            com.drateto.securities.utility.ToastUtility.showMessage(activity, "無法取得" + item.cName + "商品清單");
                        }
                        argumentCodes = null;
                    }

                });
            }
        }

    }
}
