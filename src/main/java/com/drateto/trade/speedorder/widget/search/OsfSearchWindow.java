/*
 * A full-screen picker dialog that walks the user through three linked choices: an exchange, a
 * tradable product on that exchange, and one of that product's contracts. The confirmed choice
 * goes to an OnItemSelectedListener. Construction loads the exchange catalog, first fetching it
 * with a GETFILE telegram if the process-wide flag says it has not been downloaded. It then picks
 * a default exchange, which fills the product list, selects a product and sends a GETRANGE
 * telegram whose reply becomes the contract list. Each step overwrites index fields and arrays
 * that later steps read, and all view changes go through a Handler as numbered messages. An
 * optional initial listener hears once whether that first chain finished, and setDefaultItem can
 * steer the chain toward a given contract.
 */
package com.drateto.trade.speedorder.widget.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.EOCatalogEntry;
import com.drateto.securities.object.EOCatalogHelper;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.widget.BaseDialog;
import com.drateto.trade.widget.OsfQuotationPermissionHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OsfSearchWindow extends BaseDialog implements ICallback {
    private View contentView;
    private ProgressBar progressBar;
    /**
     * Indices into exchangeNames/exchangeCodes, productItems and
     * contractDates/futureItems/stkList. The handler reads them when a SET_ message is processed,
     * not when it is sent, so a later change wins.
     */
    private int selectedExchangeIndex;
    protected int selectedProductIndex;
    protected int selectedDateIndex;
    /**
     * Catalog entries after filterByPermission. Only selectDefaultExchange reads them, to find a
     * permitted default.
     */
    protected ArrayList<EOCatalogEntry> catalogEntries;
    protected String[] exchangeNames;
    protected String[] exchangeCodes;
    /**
     * Tradable items of the current exchange. updateProductEntryList refills this same list in
     * place each time the exchange changes.
     */
    protected ArrayList<EOCatalogEntry.EntryItem> productItems;
    protected ArrayList<FutureListItem> futureItems;
    /**
     * Parallel to futureItems and stkList: index i in each describes the same contract, which is
     * why one selectedDateIndex serves all three.
     */
    protected String[] contractDates;
    protected String selectedCode = "";
    protected Context context;
    protected String exchangeCode;
    protected EOCatalogHelper catalogHelper;
    private String exchangeName;
    /**
     * True from construction until postInitialState first runs, so the initial listener is
     * notified at most once.
     */
    private boolean initialState;
    private TextView contractProduct, contractDate, exchangeTextView;
    private EOCatalogEntry currentExchangeEntry;
    /**
     * Static, so every instance shares it; loadCatalog resets it before a download.
     */
    protected static String eListName = "ELIST";
    private Properties configProperties;
    private OnSearchWindowInitialListener onSearchWindowInitialListener;
    /**
     * Selection hint stored by setDefaultItem. changeExchange uses it to pick the product and
     * loadFutureList to pick the date; user picks clear it.
     */
    private FutureListItem previousFutureListItem;
    private STKItem previousSTKItem;
    private ArrayList<STKItem> stkList;
    private Properties messageProperties;
    private OnItemSelectedListener onItemSelectedListener;
    private STKItem selectedStkitem;

    /**
     * Message codes for the handler below; each maps to one view update or popup.
     */
    private final int HANDLE_PARSE_ITEMLIST = 0;
    private final int SHOW_TOAST = 1;
    private final int SHOW_DIALOG = 2;
    private final int SHOW_PROGRESS = 3;
    private final int STOP_PROGRESS = 4;
    private final int SET_CONTRACT_MONTH = 5;
    private final int SET_EXCHANGE = 6;
    private final int SET_PRODUCT = 7;

    private boolean isCheckDefaultItem;

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the dialog. Telegram callbacks post view work here instead of touching views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    String message = (String) msg.obj;
                    // A null or empty message shows no toast.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtility.showNormalToast(context, message).show();
                    }
                    break;
                case SHOW_DIALOG:
                    String alertMessage = (String) msg.obj;
                    if (!TextUtils.isEmpty(alertMessage)) {
                        DialogUtility.showSimpleAlertDialog(context,
                                alertMessage).show();
                    }
                    break;
                case SHOW_PROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case STOP_PROGRESS:
                    progressBar.setVisibility(View.GONE);
                    break;
                case SET_CONTRACT_MONTH:
                    // Reads contractDates and selectedDateIndex at handling time, so the text
                    // matches the latest selection even if several messages are queued.
                    contractDate.setText(contractDates[selectedDateIndex]);
                    break;
                case SET_EXCHANGE:
                    exchangeTextView.setText(exchangeNames[selectedExchangeIndex]);
                    break;
                case SET_PRODUCT:
                    // Bounds check because productItems can be refilled with fewer items between
                    // sending and handling.
                    if (selectedProductIndex < productItems.size()) {
                        EOCatalogEntry.EntryItem productItem = productItems.get(selectedProductIndex);
                        String twProductName = productItem.cName;
                        contractProduct.setText(twProductName);
                    }
                    break;
            }
        }

        ;
    };

    public OsfSearchWindow(@NonNull Context context, EOCatalogHelper catalogHelper, OnItemSelectedListener onItemSelectedListener) {
        super(context, R.style.MyFullScreenDialog);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        configProperties = CommonUtility.getConfigProperties(context);
        this.onItemSelectedListener = onItemSelectedListener;
        this.catalogHelper = catalogHelper;
        this.configProperties = CommonUtility.getConfigProperties(context);
        this.messageProperties = CommonUtility.getMessageProperties(context);
        View view = obtainAndSetupLayout();
        setContentView(view);
        // Set before loadCatalog so that the first outcome of the load chain, success or failure,
        // reaches the initial listener.
        initialState = true;
        loadCatalog();
    }

    /**
     * Load default exchange and list
     */
    protected void loadCatalog() {
        // The static flag is only set after a successful download, so later windows in the same
        // process skip the telegram and read the helper's data directly.
        if (!EOCatalogHelper.hasDownloadEList) {
            //Loading
            handler.sendEmptyMessage(SHOW_PROGRESS);
            eListName = "ELIST";
            // The request folder is built from the account's product id with a backslash
            // separator; the version comes from the helper so the server can compare it.
            String folder = "PCOMS\\" + ACCInfo.getInstance().getTPProdID();
            String version = catalogHelper.getFileVersion(eListName);
            String bodyStr = FunctionTelegram.getInstance().getFile(
                    eListName, version, folder, ".txt");
            // The reply arrives in callback with funcID GETFILE, which continues the chain with
            // loadCatalogData.
            PublishTelegram.getInstance().send("E", bodyStr, this);
        } else {
            loadCatalogData();
        }
    }

    /**
     * 載入資料
     */
    protected void loadCatalogData() {
        // Names and codes are fetched with the same three flags, so their indices line up and one
        // selectedExchangeIndex addresses both.
        exchangeNames = catalogHelper
                .getCatalogNameList(CommonInfo.enableOsfQuotationPermission, CommonInfo.osfQuotationCheckIncludeSubAccount, isListExchangeEnabled());
        exchangeCodes = catalogHelper
                .getCatalogIdList(CommonInfo.enableOsfQuotationPermission, CommonInfo.osfQuotationCheckIncludeSubAccount, isListExchangeEnabled());
        catalogEntries = catalogHelper
                .getEOCatalogEntryList(eListName);
        // Filtering happens after the arrays are built, so it only affects which entry
        // selectDefaultExchange picks.
        catalogEntries = filterByPermission(catalogEntries);
        selectDefaultExchange();
    }

    private View obtainAndSetupLayout() {

        contentView = LayoutInflater.from(context).inflate(
                R.layout.speedorder_futures_search_window, null);
        View exchangeTitle = contentView.findViewById(R.id.text1);
        ((TextView) exchangeTitle).setText("交易所：");
        View actionbar = contentView.findViewById(R.id.actionbar);
        actionbar.getLayoutParams()
                .height = (int) UICalculator.getRatioWidth(context, 30);
        View back = actionbar.findViewById(R.id.actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onCancel();
                }
                dismiss();
            }
        });

        Button confirm = (Button) contentView.findViewById(R.id.button1);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemSelectedListener != null) {
                    // Nothing happens until a contract range has arrived and both indices are
                    // still inside their lists.
                    if (stkList == null || selectedDateIndex >= stkList.size()
                            || selectedProductIndex >= productItems.size()) {
                        return;
                    }
                    STKItem item = stkList.get(selectedDateIndex);
                    EOCatalogEntry.EntryItem entryItem = productItems.get(selectedProductIndex);
                    // The contracts must belong to the shown product; otherwise wait for its range.
                    String productId = item.specialTag == null ? null : item.specialTag.getString("I_1");
                    if (productId != null && !productId.equals(entryItem.idCode)) {
                        return;
                    }
                    // futureItems is built alongside stkList in loadFutureList, so the same index
                    // gives the matching item.
                    FutureListItem futureItem = futureItems.get(selectedDateIndex);
                    // Constructor order is name then code.
                    TradeMarketInfo marketInfo = new TradeMarketInfo(exchangeName, exchangeCode);
                    //Check permission
                    if (!OsfQuotationPermissionHelper.hasPermission(entryItem.code)) {
                        OsfQuotationPermissionHelper.customizedNotSupportPrompt(context, entryItem.code);
                    } else {
                        onItemSelectedListener.onItemSelected(marketInfo, entryItem, futureItem, item);
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            }
        });

        exchangeTextView = (TextView) contentView.findViewById(R.id.select1);
        exchangeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomUpDialog(exchangeNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // With no codes loaded, an empty code is passed to the permission check.
                        String exchangeCode = exchangeCodes != null ? exchangeCodes[position] : "";
                        if (!OsfQuotationPermissionHelper.hasPermission(exchangeCode)) {
                            OsfQuotationPermissionHelper.customizedNotSupportPrompt(context, exchangeCode);
                            return;
                        }
                        // Picking the exchange already shown does nothing and keeps any stored
                        // hint.
                        if (selectedExchangeIndex != position) {
                            clearPreviousSelection();
                            changeExchange(position);
                        }
                    }
                });
            }
        });

        contractProduct = (TextView) contentView.findViewById(R.id.select2);
        contractProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint is cleared as soon as the product list opens, even if the user then
                // cancels it.
                clearPreviousSelection();
                // Names are rebuilt on every tap from the current productItems, so the list
                // follows the current exchange.
                Iterator<EOCatalogEntry.EntryItem> iterator = productItems.iterator();
                String[] nameList = new String[productItems.size()];
                int nameIndex = 0;
                while (iterator.hasNext()) {
                    nameList[nameIndex++] = iterator.next().cName;
                }
                showBottomUpDialog(nameList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Subclass hook; in this class it always returns false, so every product
                        // can be chosen.
                        if (isProductRestricted(position)) {
                            return;
                        }
                        if (selectedProductIndex != position) {
                            selectProduct(position);
                        }
                    }
                });
            }
        });

        contractDate = (TextView) contentView.findViewById(R.id.select3);
        contractDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomUpDialog(contractDates, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (isContractDateRestricted(position)) {
                            return;
                        }
                        // The hint is cleared only after the restriction check passes, so a
                        // blocked tap keeps it.
                        clearPreviousSelection();
                        if (selectedDateIndex != position) {
                            // Only a different date is applied; choosing the current one just
                            // closes the list.
                            selectContractDate(productItems.get(selectedProductIndex), position);
                        }
                    }
                });
            }
        });
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
        return contentView;
    }

    /**
     * Drops the setDefaultItem hint so later reloads fall back to the first product and date.
     */
    protected void clearPreviousSelection() {
        previousSTKItem = null;
        previousFutureListItem = null;
    }

    //事件

    /**
     * 接收回傳資料
     *
     * @param tData
     */
    @Override
    public void callback(TelegramData tData) {
        // Replies with a non-zero code skip all parsing, but the progress bar is still stopped
        // below.
        if (tData.peterCode == 0 && tData.gatewayCode == 0) {
            TPTelegramData tpTelegramData = TPParse.parseTelegram(context, tData);
            //Download list
            if (tpTelegramData.funcID.equals("GETFILE")) {
                Bundle bundle = ParserTelegram.parseFile(tData.content);
                if (bundle != null) {
                    // A STATUS byte of 2 skips parsing and leaves the download flag unset, yet
                    // loadCatalogData still runs on whatever the helper already holds.
                    if (bundle.getByte("STATUS") != 2) {
                        parseFileBundle(bundle);
                        EOCatalogHelper.hasDownloadEList = true;
                    }
                    loadCatalogData();
                } else {
                    // A reply that cannot be parsed ends the initial load with false.
                    postInitialState(false);
                }
            } else if (tpTelegramData.funcID.equals("GETRANGE")) {
                stkList = new ArrayList<>();
                // The contract range parsed from the reply replaces stkList before loadFutureList
                // rebuilds the dates from it.
                stkList = ParserTelegram
                        .parseSTK(
                                ParserTelegram.ParserType.QUERY,
                                CommonUtility.copyByteArray(tData.content)
                        ).list;
                loadFutureList();
            } else {
                // Other replies show their message and end the initial load with false; if the
                // message is empty they are ignored.
                if (tData.message != null && tData.message.length() > 0) {
                    showErrorMessage(tData.message);
                    postInitialState(false);
                }
            }
        }
        // Runs for every reply, so the progress bar shown by loadCatalog or requestStkRange is
        // hidden even on failure.
        stopProgressDialog();
    }

    /**
     * Timeouts are ignored: the progress bar stays visible and the initial listener is not
     * notified from here.
     */
    @Override
    public void callbackTimeout() {

    }

    public OnSearchWindowInitialListener getOnSearchWindowInitialListener() {
        return onSearchWindowInitialListener;
    }

    /**
     * Shows progress and asks for the contract range of a market type; the reply comes back to
     * callback as GETRANGE.
     */
    protected void requestStkRange(String marketType) {
        showProgressDialog();
        //取得交易所Code資訊
        PublishTelegram.getInstance().send("E", FunctionTelegram.getInstance().getSTKRange(marketType, 0, 100), this);
    }

    protected void parseFileBundle(Bundle bundle) {
        catalogHelper.parseResponseFromBundle(context, bundle, eListName);
    }

    protected void loadFutureList() {
        // Each new range starts at the first contract unless the hint matches one below.
        selectedDateIndex =0;

        if (stkList != null) {
            futureItems = new ArrayList<>();
            contractDates = new String[stkList.size()];
            for (int index = 0; index < stkList.size(); index++) {
                STKItem stkItem = stkList.get(index);
                String date = convertToOsfDate(stkItem.code);
                contractDates[index] = date;

                // If the hint's code appears in the range, that index is selected; with
                // duplicates, the last match wins. For example, a hint code found at index 3 makes
                // contract 3 current.
                if (previousSTKItem != null && previousSTKItem.code.equals(stkItem.code)) {
                    selectedDateIndex = index;
                }

                FutureListItem item = new FutureListItem();
                item.code = stkItem.code;
                item.deal = stkItem.deal;
                item.yclose = stkItem.yClose;
                item.cBuy = stkItem.cBuy;
                item.specTag = stkItem.specialTag;
                item.marketType = stkItem.marketType;
                item.date = date;
                futureItems.add(index, item);
            }
            if (futureItems.size() > 0) {
                // Records the current contract code and refreshes the date text only when the
                // range has at least one contract.
                selectedCode = futureItems.get(selectedDateIndex).code;
                handler.sendEmptyMessage(SET_CONTRACT_MONTH);
            }
        }

        // Reports success even when stkList is null or empty, as long as no earlier step reported
        // first.
        postInitialState(true);
    }

    /**
     * Kept separate from the shared utility so subclasses can format contract dates differently.
     */
    protected String convertToOsfDate(String osfCode) {
        String contractDate = TradeUtility.getOsfDateString(osfCode);
        return contractDate;
    }

    protected class SelectItem {

    }

    /**
     * The entry item rides on the message, but the handler reads only selectedDateIndex for this
     * code.
     */
    protected void selectContractDate(EOCatalogEntry.EntryItem item, int position) {
        selectedDateIndex = position;
        selectedStkitem = stkList.get(selectedDateIndex);
        handler.sendMessage(handler.obtainMessage(SET_CONTRACT_MONTH, item));
        // Clearing the hint stops a later range reload from jumping back to the default contract.
        previousFutureListItem = null;
        previousSTKItem = null;
    }

    protected void selectProduct(int position) {
        selectedProductIndex = position;
        handler.sendEmptyMessage(SET_PRODUCT);
        // With no tradable products, the EO_ITEM_NO message is shown instead of a range request,
        // and the initial load reports false.
        if (!productItems.isEmpty()) {
            //Sending STK Range telegram
            String marketType = productItems.get(selectedProductIndex).marketType;
            requestStkRange(marketType);
        } else {
            String message = ACCInfo.getInstance().getMessage("EO_ITEM_NO");
            showErrorMessage(message);
            postInitialState(false);
        }
    }

    /**
     * Both restriction hooks allow every position here; subclasses can override them to block
     * picks.
     */
    protected boolean isProductRestricted(int position) {
        return false;
    }

    protected boolean isContractDateRestricted(int position) {
        return false;
    }

    /**
     * Reuses the existing list object when there is one; item order follows the iteration order of
     * the entry's map.
     */
    private void updateProductEntryList() {
        if (productItems != null) {
            productItems.clear();
        } else {
            productItems = new ArrayList<>();
        }

        Map<String, EOCatalogEntry.EntryItem> catalogEntryItemMap = currentExchangeEntry.mCatalogEntryMap;
        for (Map.Entry<String, EOCatalogEntry.EntryItem> entry : catalogEntryItemMap.entrySet()) {
            String key = entry.getKey();
            EOCatalogEntry.EntryItem value = entry.getValue();
            // Only tradable items are listed; the rest never appear in the product picker.
            if (value.tradable) {
                productItems.add(value);
            }
        }
    }

    public void setOnSearchWindowInitialListener(OnSearchWindowInitialListener onSearchWindowInitialListener) {
        this.onSearchWindowInitialListener = onSearchWindowInitialListener;
    }

    private void changeExchange(int index) {
        selectedExchangeIndex = index;
        String[] exchangeCodes = this.exchangeCodes;
        // Names and codes are read at the same index, which assumes both arrays have equal length.
        if (exchangeCodes != null) {
            exchangeName = exchangeNames[selectedExchangeIndex];
            exchangeCode = exchangeCodes[selectedExchangeIndex];
        }
        // parse product

        if (exchangeNames != null && exchangeCodes != null) {

            handler.sendEmptyMessage(SET_EXCHANGE);
            // The product list comes from the catalog entry matching the exchange code, not from
            // the filtered catalogEntries.
            currentExchangeEntry = catalogHelper.findCatalogByCode(exchangeCode);

            updateProductEntryList();

            int defaultIndex = 0;
            // With a hint, the product is the one whose idCode matches the I_1 tag. The
            // FutureListItem's tag is preferred over the STKItem's.
            if (previousSTKItem != null) {
                Bundle specialTag = previousFutureListItem != null ? previousFutureListItem.specTag : previousSTKItem.specialTag;
                String productCode = specialTag.getString("I_1");
                defaultIndex = findProductIndex(productCode);
            }
            selectProduct(defaultIndex);
        } else {
            // Without exchange arrays, an alert is shown and the initial load reports false.
            handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, "缺少交易所定義檔!"));
            postInitialState(false);
        }
    }

    /**
     * When permission checks are on and listing is enabled, picks the first catalog entry the user
     * may quote, else index 0. For example, if entries 0 and 1 lack permission and 2 has it,
     * exchange 2 is loaded.
     */
    protected void selectDefaultExchange() {
        //check exchange list;
        int defaultIndex = 0;

        if (CommonInfo.enableOsfQuotationPermission) {
            if (isListExchangeEnabled()) {
                for (int index = 0; index < catalogEntries.size(); index++) {
                    EOCatalogEntry entry = catalogEntries.get(index);
                    String code = entry.code;
                    if (UserGroup.getInstance().hasOsfQuotationPermission(code, CommonInfo.osfQuotationCheckIncludeSubAccount)) {
                        defaultIndex = index;
                        break;
                    }
                }
            }
        }
        changeExchange(defaultIndex);
    }

    /**
     * Returns the list unchanged when all exchanges may be listed. Otherwise it drops entries
     * whose code is empty or on the user's restricted list.
     */
    protected ArrayList<EOCatalogEntry> filterByPermission(ArrayList<EOCatalogEntry> entries) {
        if (isListExchangeEnabled()) {
            return entries;
        }
        // Null or empty input yields a new empty list, never null.
        if (entries == null || entries.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> banKeyList = UserGroup.getInstance().getMainUserRestrictOsfQuotationMarket(CommonInfo.osfQuotationCheckIncludeSubAccount);
        // With nothing restricted, the same list object is returned.
        if (banKeyList == null || banKeyList.isEmpty()) {
            return entries;
        }
        ArrayList<EOCatalogEntry> filteredEntries = new ArrayList<>();
        for (EOCatalogEntry entry : entries) {
            String catalogId = entry.getCode();
            if (!TextUtils.isEmpty(catalogId) && !banKeyList.contains(catalogId)) {
                filteredEntries.add(entry);
            }
        }
        return filteredEntries;
    }

    /**
     * True when the permission feature is off, or when the properties flag allows listing
     * exchanges despite it.
     */
    protected boolean isListExchangeEnabled() {
        return !CommonInfo.enableOsfQuotationPermission || com.drateto.securities.object.Properties.getInstance().osfQCEnableListExchange;
    }

    public void showProgressDialog() {
        handler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void stopProgressDialog() {
        handler.sendEmptyMessage(STOP_PROGRESS);
    }

    /**
     * Steers the window toward a given contract. The exchange comes from the STKItem's I_E2 tag,
     * the product from the I_1 tag and the date from the item's date. A null stkItem is ignored.
     */
    public void setDefaultItem(STKItem stkItem, FutureListItem item) {
        if (stkItem == null) {
            return;
        }
        if (item == null) {
            item = createFutureListItemBySTKItem(stkItem);
        }

        // The hint is stored before the exchange lookup, so it stays in place even when the
        // exchange is not found.
        this.previousSTKItem = stkItem;
        this.previousFutureListItem = item;

        String exchangeId = stkItem.specialTag.getString("I_E2");
        int exchangeIndex = findCategoryIndex(exchangeId);

        if (exchangeIndex == -1) {
            return;
        }

        // A non-zero index reloads the exchange, which then picks the product and, once the range
        // arrives, the date. Index 0 while exchange 0 is shown is adjusted in place; otherwise
        // exchange 0 is reloaded too.
        if (exchangeIndex > 0 || selectedExchangeIndex != 0) {
            changeExchange(exchangeIndex);
        } else {
            changeDefaultProductAndDate(item);
        }
    }

    /**
     * Copies the same fields loadFutureList copies and formats the date the same way, so a hint
     * built here compares equal to range items.
     */
    private FutureListItem createFutureListItemBySTKItem(STKItem stkItem) {
        String date = TradeUtility.getOsfDateString(stkItem.code);
        FutureListItem item = new FutureListItem();
        item.code = stkItem.code;
        item.deal = stkItem.deal;
        item.yclose = stkItem.yClose;
        item.cBuy = stkItem.cBuy;
        item.specTag = stkItem.specialTag;
        item.marketType = stkItem.marketType;
        item.date = date;
        return item;
    }

    /**
     * Used when exchange 0 is already shown. A product other than 0 triggers a new range, whose
     * loadFutureList picks the hinted date. Product 0 is already current, so the date is looked up
     * in the contracts already loaded.
     */
    private void changeDefaultProductAndDate(FutureListItem item) {
        String productCode = item.specTag.getString("I_1");
        int productIndex = findProductIndex(productCode);

        if (productIndex == -1) {
            return;
        } else {

            if (productIndex > 0) {
                selectProduct(productIndex);
            } else {
                int dateIndex = findContractDateIndex(item.date);

                if (dateIndex == -1) {
                    return;
                }

                // Date 0 is already selected after loadFutureList, so only a later date needs
                // changing; in that case the hint is left set.
                if (dateIndex > 0) {
                    selectContractDate(productItems.get(productIndex), dateIndex);
                }
            }
        }
    }

    /**
     * Linear scan of exchangeCodes; returns -1 for an empty id or no match.
     */
    private int findCategoryIndex(String exchangeId) {
        if (TextUtils.isEmpty(exchangeId)) {
            return -1;
        }
        String[] exchangeCodes = this.exchangeCodes;
        int index = 0;
        for (String exchangeCode : exchangeCodes) {
            if (exchangeCode.equals(exchangeId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Matches on idCode, the same field the confirm button compares with the contract's I_1 tag;
     * returns -1 for an empty code or product list.
     */
    private int findProductIndex(String productCode) {
        if (TextUtils.isEmpty(productCode) || productItems.isEmpty()) {
            return -1;
        }
        for (int index = 0; index < productItems.size(); index++) {
            EOCatalogEntry.EntryItem entryItem = productItems.get(index);
            if (entryItem.idCode.equals(productCode)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the first index whose formatted date equals the given one, or -1 when the date is
     * empty, the list is empty or nothing matches.
     */
    private int findContractDateIndex(String date) {
        if (TextUtils.isEmpty(date)) {
            return -1;
        }
        String[] contractDates = this.contractDates;
        if (contractDates.length == 0) {
            return -1;
        }
        int index = 0;
        for (String contractDate : contractDates) {
            if (contractDate.equals(date)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * One-shot: after the first call, later results are dropped. For example, a failure reported
     * first means a later successful range never reaches the listener.
     */
    private void postInitialState(boolean complete) {
        if (initialState) {
            initialState = false;
            if (onSearchWindowInitialListener != null) {
                onSearchWindowInitialListener.onInitialComplete(complete);
            }
        }
    }

    public interface OnSearchWindowInitialListener {
        void onInitialComplete(boolean complete);
    }

    protected void showErrorMessage(String message) {
        handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, message));
    }

    /**
     * String fields default to empty so readers never see null; specTag stays null unless copied
     * from an STKItem.
     */
    public static class FutureListItem {
        public String code = "";
        public String date = "";
        public String deal = "";
        public String yclose = "";
        public String cBuy = "";
        public String marketType = "";
        public Bundle specTag;
    }


    /**
     * Builds a new cancellable dialog on each call that lists nameList and forwards the tapped
     * position to the caller's listener.
     */
    private void showBottomUpDialog(String[] nameList, final AdapterView.OnItemClickListener itemClickListener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.speedorder_bottom_up_dialog, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);

        ListView listView = (ListView) contentView.findViewById(R.id.listview01);
        ListAdapter adapter = new ArrayAdapter(context, R.layout.speedorder_fo_search_list_item_single_textview, nameList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list dialog closes only after a listener has handled the tap; with no
                // listener, taps leave it open.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                    dialog.dismiss();
                }
            }
        });

        TextView cancel = (TextView) contentView.findViewById(R.id.text_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        DialogUtility.showPopFromBottomDialog(dialog, null);
    }

    /**
     * onCancel fires from the back button; onItemSelected fires only after a successful permission
     * check on confirm.
     */
    public interface OnItemSelectedListener {
        public void onCancel();

        public void onItemSelected(TradeMarketInfo marketInfo, EOCatalogEntry.EntryItem productItem, FutureListItem futureItem, STKItem optionItem);
    }

    public static class TradeMarketInfo {
        public String code;
        public String name;

        /**
         * Arguments are name first, then code, the reverse of the field order.
         */
        public TradeMarketInfo(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }
}
