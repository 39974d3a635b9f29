/*
 * Runs a full-screen picker for futures contracts in three steps: category, then product, then
 * contract month. Product tables come from config properties and a category file, and are joined
 * into per-category code and name lists by parallel index. Choosing a product sends a range query
 * whose package number is kept, so callback accepts only the latest reply. A reply is parsed into
 * contract and spread lists, then posted through the Handler so the third selector is rebuilt on
 * the constructing thread. setDefaultItem must run after construction, since it relies on the
 * category tables that initialItem builds.
 */
package com.drateto.trade.speedorder.widget.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.utility.Logger;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.widget.BaseDialog;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 期貨下單專用查詢視窗
 *
 * <pre>
 *     要取得選定的契約，必須實作
 *     {@link OnFuturesSearchResult} 介面並且設定監聽：
 *     {@link #setOnSearchResultListener(OnFuturesSearchResult)}
 * </pre>
 * */
public class FuturesSearchWindow extends BaseDialog implements ICallback {

    /**
     * Used to inflate layouts, load files and config, and show toasts; taken from the constructor.
     */
    private Context context;
    /**
     * The inflated root view; every selector TextView is looked up from it, so it must exist
     * before any setup method runs.
     */
    View contentView;
    /**
     * May be null; the back and confirm buttons check for null before calling it.
     */
    OnFuturesSearchResult searchResultListener;


    // 以下為資料區


    /**期貨大類名稱*/
    String[] categories;

    /**目前想要送出查詢的商品代碼*/
    String currentProductCode;
    /**商品代碼*/
    String[] productCodes;
    /**商品名稱，對應到代碼的index*/
    String[] productNames;



    /**
     * The code list of the selected category, taken from categorySubCodeMap.
     */
    List<String> currentCategoryCodes;
    /**
     * Category name to its filtered code list, in file order because it is a LinkedHashMap;
     * setDefaultItem counts positions in this order as category indexes.
     */
    Map<String, List<String>> categorySubCodeMap;

    /**
     * 商品代碼對應商品名稱
     *
     * 這個資料在 initialProductCategory() 中產生
     * */
    private Bundle idNameMapping;

    /**各商品大類下的商品代碼<br>
     * [商品大類Index][大類下個別商品]
     * */
    private ArrayList<ArrayList<String>> categorySubCodeList;
    /**各商品大類下的商品名稱 */
    private ArrayList<ArrayList<String>> categoryNameList;

    /**
     * 查詢請求的 package No.，用來確認回應是否為目前送出的查詢
     * */
    int requestPackageNo;
    /**
     * Message code the Handler checks before rebuilding the contract selector.
     */
    private final int GET_CONTRACT_PRODUCTS = 1;
    //查询商品所有契约
    ArrayList<FutureListItem> contractList;
    /**
     * Contracts whose date code contains a slash; they are not offered in the contract selector.
     */
    ArrayList<FutureListItem> spreadList;

    /**
     * Raw items from the last accepted reply, kept in reply order so the confirm button can find
     * the STKItem whose code matches the chosen contract.
     */
    ArrayList<STKItem> stkItems;
    /**
     * Loaded once in the constructor; loadProductTables reads the product name and code lists from
     * it.
     */
    Properties configProperties;

    int categoryIndex; // 選定的商品大類 => 對應categories 陣列index
    int productIndex; // 選定的商品代碼 => 不一定對應到productCodes 陣列index
    int contractIndex; // 選定的契約 => 對應到contractList 的索引


    // 用來實現setDefaultItem(FutureListItem) 加入的
    boolean pendingDefault;
    /**
     * Only read while pendingDefault is true; both are cleared after the next contract reply is
     * handled.
     */
    FutureListItem defaultItem;



    /**
     * Creates the window with no listener; one can be added later with setOnSearchResultListener.
     */
    public FuturesSearchWindow(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The window feature is requested before setContentView, because Android rejects that call
     * after content is set. The view is also set before initialItem, since the selector setup
     * looks up its TextViews in contentView.
     */
    public FuturesSearchWindow(@NonNull Context context, OnFuturesSearchResult callbkackListener) {
        // 全螢幕Dialog Style
        super(context, R.style.MyFullScreenDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        configProperties = CommonUtility.getConfigProperties(context);
        searchResultListener = callbkackListener;
        setContentView(getContentView());
        initialItem();
    }

    /**
     * Inflates the layout, sizes the toolbar, and wires the back and confirm buttons; it also
     * stores the root in contentView.
     */
    private View getContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.speedorder_futures_search_window, null);
        View toolbar = contentView.findViewById(R.id.actionbar);
        // The toolbar height is scaled from a width ratio, so it stays in proportion across screen
        // sizes.
        toolbar.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 30);
        ImageView iBack = toolbar.findViewById(R.id.actionbar_back);
        iBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchResultListener != null) {
                    searchResultListener.onCancel();
                }
                // Back always dismisses, whether or not a listener is set.
                dismiss();
            }
        });
        Button bReturn = contentView.findViewById(R.id.button1);
        bReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener or no contracts yet, the tap is ignored and the window stays
                // open.
                if(searchResultListener == null || contractList == null || contractList.isEmpty()) {
                    return;
                }

                String productCode;
                FutureListItem listItem;
                STKItem stkItem = null;

                // The product is read from the selected category and product indexes, not from
                // currentProductCode, and is then compared with the product stamped on the
                // contract.
                productCode = categorySubCodeList.get(categoryIndex).get(productIndex);
                listItem = contractList.get(contractIndex);
                // The contracts must belong to the shown product; otherwise wait for its reply.
                if (!productCode.equals(listItem.productCode)) {
                    return;
                }
                // stkItem stays null if no raw item has the contract's code; the listener gets
                // that null as is.
                for (STKItem item : stkItems) {
                    if (item.code.equals(listItem.idCode)) {
                        stkItem = item;
                        break;
                    }
                }
                // The first argument is categoryIndex, not a product index.
                searchResultListener.onItemSelected(categoryIndex, productCode, listItem, stkItem);
                dismiss();

            }
        });
        return contentView;
    }

    /**
     * Dates are added in contractList order, so a position picked in the date dialog is also an
     * index into contractList.
     */
    final List<String> getContractList() {
        List<String> dateList = new ArrayList<>();
        // 只放日期 (就是List contractList 裡面所有元素的date)
        for (FutureListItem item : contractList) {
            dateList.add(item.date);
        }

        return dateList;
    }

    /**
     * The order matters: loadProductTables fills productCodes and productNames, which
     * initialProductCategory needs to build idNameMapping and the category lists. The selectors
     * come last, and setupProductSelector(0) sends the first contract query.
     */
    private void initialItem() {

        this.pendingDefault = false;
        this.defaultItem = null;
        // parse config.properties

        loadProductTables();
        /** 商品分類data */
        initialProductCategory();

        productIndex = 0;
        // categoryIndex is 0 here, because initialProductCategory sets it and parseFUTCAT only
        // clamps it.
        currentProductCode = categorySubCodeList.get(categoryIndex).get(productIndex);
        setupCategorySelector(0);
        setupProductSelector(0);





    }

    private void initialProductCategory() {
        categoryIndex = 0;


        // Maps each product code to its name by shared array index; a later duplicate code
        // overwrites the earlier name.
        idNameMapping = new Bundle();
        for (int i=0; i<productCodes.length; ++i) {
            // Codes equal to "FF" or "NN" get no name here, so parseFUTCAT drops them from every
            // category.
            if (!productCodes[i].equals("FF") && !productCodes[i].equals("NN")) {
                idNameMapping.putString(productCodes[i], productNames[i]);
            }
        }

        byte[] theFileContent = CommonUtility.loadFile(context, "common_FUTCAT.txt");
        if (theFileContent != null) {
            String strFUTCAT = null;
            // Read failures are swallowed; strFUTCAT then stays null and no parsing happens.
            try {
                strFUTCAT = IOUtility.readString(theFileContent);
            } catch (Exception e) {
            }

            if (strFUTCAT != null) {
                parseFUTCAT(strFUTCAT);
            }
        }
    }


    /**
     * Expects lines split by CRLF, each shaped name=code,code,... For example "X=A,B" gives
     * category "X" with candidates A and B.
     */
    private void parseFUTCAT(String futcatString) {

        String[] tmp = futcatString.split("\r\n");

        categories = new String[tmp.length];
        currentCategoryCodes = new ArrayList<>();
        categorySubCodeMap = new LinkedHashMap<>();

        String [][] temCategoryCodeList = new String[categories.length][];

        try {//字串解析:取得商品類別和個別商品代號
            for (int i = 0; i < categories.length; i++) {
                // A line without "=" makes str[1] throw; the catch then nulls categories and
                // returns before any lists are built.
                String [] str = tmp[i].split("=");
                categories[i] = str[0];
                temCategoryCodeList[i] = str[1].split(",");
            }
        } catch (Exception e) {
            categories = null;
            e.printStackTrace();
            return;
        }

        // Keeps a category index from an earlier parse inside the new range.
        if (categoryIndex >= categories.length) {
            categoryIndex = 0;
        }

        categorySubCodeList = new ArrayList<>();
        categoryNameList = new ArrayList<>();

        for (int categoryCodeListIndex = 0; categoryCodeListIndex<temCategoryCodeList.length; ++categoryCodeListIndex) {
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            for (int categoryItemCodesCount = 0;
                 categoryItemCodesCount<temCategoryCodeList[categoryCodeListIndex].length;
                 ++categoryItemCodesCount) {

                String code = temCategoryCodeList[categoryCodeListIndex][categoryItemCodesCount];
                // A code is kept only if idNameMapping has a non-empty name for it, so a category
                // can end up with an empty list. Names and ids are added together, so both lists
                // keep matching indexes.
                if (code != null &&
                        idNameMapping.containsKey(code) &&
                        !idNameMapping.getString(temCategoryCodeList[categoryCodeListIndex][categoryItemCodesCount]).isEmpty()) {

                    ids.add(temCategoryCodeList[categoryCodeListIndex][categoryItemCodesCount]);
                    names.add(idNameMapping.getString(temCategoryCodeList[categoryCodeListIndex][categoryItemCodesCount]));
                }
            }
            categorySubCodeList.add(ids);
            categoryNameList.add(names);
            categorySubCodeMap.put(categories[categoryCodeListIndex], ids);
        }

        setCurrentCategoryCodeList(categoryIndex);
    }



    /**
     * 取得可選契約功能，使用 currentProductCode（用 productIndex 更新）<br>
     * 送出時即取用 currentProductCode 的目前值<br>
     * */
    final void sendGetRange() {
        // The returned package number is stored so that callback drops replies to older requests;
        // each new send replaces it.
        requestPackageNo = PublishTelegram.getInstance().send(
                "S",
                FunctionTelegram.getInstance().getSTKRange(currentProductCode,"01234ovBDIRSUZ",0,100),
                this);
        // A negative package number is shown as a toast; requestPackageNo still holds it, so no
        // reply will match.
        if (requestPackageNo < 0) {
            ToastUtility.showMessage(context, "stockPackageNo : " + requestPackageNo);
        }
    }

    /**
     * Only updates categoryIndex and currentCategoryCodes; the select1 text and the product
     * selector are left to the callers.
     */
    final void setCurrentCategoryCodeList(int index) {
        categoryIndex = index;
        String category = categories[categoryIndex];
        // Linear search by category name; if no key matches, currentCategoryCodes keeps its old
        // value.
        for (Map.Entry<String, List<String>> entry : categorySubCodeMap.entrySet()) {
            String key = entry.getKey();
            List<String> value = entry.getValue();

            if (key.equals(category)) {
                currentCategoryCodes = value;
                break;
            }
        }
    }

    /**
     * 設定期貨商品分類對應的 X選單<br>
     *
     * @param defaultSelect 初始應選的分類
     * */
    private void setupCategorySelector(int defaultSelect) {
        // defaultSelect must be a valid index into categories, or reading it throws.
        categoryIndex = defaultSelect;
        TextView view = contentView.findViewById(R.id.select1);
        view.setText(categories[categoryIndex]);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog lists categories in array order, so a tapped position is a category
                // index.
                showBottomUpDialog(categories, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                        // Tapping the current category does nothing, which avoids resetting the
                        // product and sending a query again.
                        if (position == categoryIndex) {
                            return;
                        }

                        // 更新商品分類
                        setCurrentCategoryCodeList(position);

                        // 更新分類選單選項
                        view.setText(categories[position]);


                        // 切換分類後，重新設定為該分類的第一個商品
                        setupProductSelector(0);
                    }
                });
            }
        });

    }

    /**
     * <b>對應期貨商品的 X選單</b><br>
     * 1. 此商品選定後的，商品選項名稱及代號，由 setupCategorySelector 產生的 index 取得<br>
     * 2. 會重新發送查詢此商品契約<br>
     *
     * @param index 初始選定的商品
     * */
    final void setupProductSelector(int index) {
        // The local productNames and productCodes hide the fields. They are the lists of the
        // category selected at call time, and the click listener below keeps using them. A
        // category change calls this method again and replaces the listener.
        TextView view = contentView.findViewById(R.id.select2);
        List<String> productNames = categoryNameList.get(categoryIndex);
        List<String> productCodes = categorySubCodeList.get(categoryIndex);


        productIndex = index;
        // index must be a valid position in this category's list, or get throws.
        currentProductCode = productCodes.get(productIndex);
        view.setText(productNames.get(productIndex));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] categoryArray = new String[productNames.size()];
                categoryArray = productNames.toArray(categoryArray);
                showBottomUpDialog(categoryArray, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                        // Choosing the product already shown sends no new query.
                        if (position == productIndex) {
                            return;
                        }

                        // 取得選到的商品代號 => 用在下方 sendGetRange()
                        productIndex = position;
                        currentProductCode = productCodes.get(productIndex);
                        // 更新商品選單選項
                        view.setText(productNames.get(position));

                        sendGetRange(); // 取得選到商品的契約，這裡使用到 currentProductCode
                    }
                });
            }
        });

        // Each call queries contracts for the product just set, so a category change or a default
        // item also refreshes the contracts.
        sendGetRange(); // 初始商品，也要更新契約

    }

    /**
     * 產生由下方彈出的選單 Dialog<br>
     *
     * */
    final void showBottomUpDialog(String[] dataList, AdapterView.OnItemClickListener itemListener) {
        // Builds a cancelable dialog with a single-line list of dataList; a tap passes the
        // position to itemListener, so dataList order must match the caller's index space.
        View view = LayoutInflater.from(context).inflate(R.layout.speedorder_bottom_up_dialog, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);


        ListView listview01 = (ListView) view.findViewById(R.id.listview01);
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(context, R.layout.speedorder_fo_search_list_item_single_textview, dataList);
        listview01.setAdapter(adapter);
        listview01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed only when a listener exists; with a null listener, taps
                // leave it open.
                if (itemListener != null) {
                    itemListener.onItemClick(parent, view, position, id);
                    dialog.dismiss();
                }
            }
        });

        TextView textView = view.findViewById(R.id.text_cancel);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        // Display is handed to DialogUtility.showPopFromBottomDialog with no extra argument.
        DialogUtility.showPopFromBottomDialog(dialog, null);
    }



    private void updateContractList() {
        updateContractList(0);
    }

    // 設定契約選單，預設選定 index 對應的契約
    private void updateContractList(int index) {
        // index must be below contractList.size() when the list is not empty.
        contractIndex = index;
        TextView view = contentView.findViewById(R.id.select3);
        // With no contracts, the selector is blanked and made untappable, so no empty date dialog
        // can open.
        if (contractList.isEmpty()) {
            view.setText("");
            view.setOnClickListener(null);
            return;
        }
        view.setText(contractList.get(contractIndex).date);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dates are captured when the selector is tapped, so the dialog matches the
                // contractList of that moment.
                List<String> dates = getContractList();
                String[] dateArray = new String[dates.size()];
                dateArray = dates.toArray(dateArray);
                showBottomUpDialog(dateArray, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                        // Picking a date only moves contractIndex; no query is sent, since
                        // contracts are already loaded.
                        if (position == contractIndex) {
                            return;
                        }

                        contractIndex = position;
                        view.setText(dates.get(position));
                    }
                });
            }
        });
    }


    // 在拿到契約查詢回應時分析契約，再更新X選單
    @Override
    public void callback(TelegramData telegramData) {
        Logger.debug("************ getStkRange() Callback******************");

        // Replies whose package number does not match the latest sendGetRange are dropped, so a
        // slow reply for an earlier product cannot overwrite the lists.
        if (telegramData.packageNo != requestPackageNo) {
            return; // 回應非目前送出的要求
        }

        // A failed reply changes nothing: the old contract list and selector remain, and no
        // message is posted.
        if(telegramData.isSuccess()) {
            ArrayList<STKItem> stNameList = new ArrayList<>();
            stNameList = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                            CommonUtility.copyByteArray(telegramData.content)).list;


            // Both lists are rebuilt on each accepted reply; stkItems is reused but cleared.
            contractList = new ArrayList<>();
            spreadList = new ArrayList<>();
            FutureListItem item;


            if (stkItems == null) {
                stkItems = new ArrayList<>();
            } else {
                stkItems.clear();
            }

            int pos = 0;
            int pos2 = 0;
            TradeUtility tradeUtility = TradeUtility.getInstance();
            for (int i = 0; i < stNameList.size(); ++i) {
                // Items whose code starts with "*" are skipped from all three lists.
                if (stNameList.get(i).code.startsWith("*")) {
                    continue;// 以星號開頭的契約代碼，過濾
                }

                item = new FutureListItem();
                STKItem theStNameItem = stNameList.get(i);
                item.idCode = theStNameItem.code;
                // Product code and name come from the indexes at reply time; the confirm button
                // compares this code to reject stale lists.
                item.productCode = categorySubCodeList.get(categoryIndex).get(productIndex);
                item.productName = categoryNameList.get(categoryIndex).get(productIndex);
                // replaceAll treats currentProductCode as a regular expression and removes every
                // match. For example, code "AB12" with product "AB" gives date code "12".
                item.dateCode = theStNameItem.code.replaceAll(currentProductCode, "");
                item.deal = theStNameItem.deal;
                item.yclose = theStNameItem.yClose;


                // A slash after the first character marks a spread, as in "12/03": both sides are
                // converted to date and date2. A slash at position 0 is treated as a single
                // contract.
                if (item.dateCode.indexOf("/") > 0) {
                    String[] date = item.dateCode.split("/");
                    item.date = tradeUtility.TransCode2FutureDate(date[0]);
                    item.date2 = tradeUtility.TransCode2FutureDate(date[1]);
                    // pos2 and pos always equal the list sizes, so these inserts append in reply
                    // order.
                    spreadList.add(pos2, item);
                    pos2++;
                } else {
                    item.date = tradeUtility.TransCode2FutureDate(item.dateCode);
                    contractList.add(pos, item);
                    pos++;
                }

                stkItems.add(theStNameItem);
            }

            // The list work is done in callback, but the selector update is posted through the
            // Handler, so view changes run on its Looper thread.
            handler.sendEmptyMessage(GET_CONTRACT_PRODUCTS);
        }

    }

    @Override
    public void callbackTimeout() {
        // Only a toast; the lists and selectors keep their previous state.
        ToastUtility.showMessage(context, "callbackTimeout !! ");
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_CONTRACT_PRODUCTS) {
                // While a default item is pending, the contract with the same idCode is
                // preselected. If none matches, index 0 is used, which is also the case with no
                // default.
                if (pendingDefault) {
                    if (defaultItem != null) {
                        int contractIndex = 0;

                        for (int i = 0; i < contractList.size(); ++i) {
                            if (contractList.get(i).idCode.equals(defaultItem.idCode)) {
                                contractIndex = i;
                                break;
                            }
                        }

                        updateContractList(contractIndex);
                    } else {
                        updateContractList();
                    }
                } else {
                    updateContractList();
                }

                // The default applies to one accepted reply only; a failed reply leaves it pending
                // until the next success.
                pendingDefault = false;
                defaultItem = null;

            }
        }
    };

    /**
     * Splits the comma-separated "03_Name" and "03_Code" properties and drops leading entries. It
     * drops two if any code contains "NN" and one otherwise: "X,NN,A,B" gives "A,B", and "X,A,B"
     * also gives "A,B". Names and codes are cut the same way, so their indexes stay paired.
     */
    protected void loadProductTables() {
        //讀取商品編號
        String productsname = configProperties.getProperty("03_Name");
        String productcode = configProperties.getProperty("03_Code");
        String[] productNames = productsname.split(",");
        String[] productCodes = productcode.split(",");

        boolean e = false;
        for (String productCode : productCodes) {
            if (productCode.indexOf("NN") >= 0) {
                e = true;
                break;
            }
        }
        if (e) {
            this.productNames = new String[productNames.length - 2];
            this.productCodes = new String[productCodes.length - 2];
            System.arraycopy(productNames, 2, this.productNames, 0, this.productNames.length);
            System.arraycopy(productCodes, 2, this.productCodes, 0, this.productCodes.length);
        }
        else {
            this.productNames = new String[productNames.length - 1];
            this.productCodes = new String[productCodes.length - 1];
            System.arraycopy(productNames, 1, this.productNames, 0, this.productNames.length);
            System.arraycopy(productCodes, 1, this.productCodes, 0, this.productCodes.length);
        }
    }


    /**
     * 設定預設的項目<br>
     * 如果找不到對應的商品則直接返回<br>
     *
     * @param item 預設顯示項目
     * */
    public void setDefaultItem(FutureListItem item) {
        if (item == null) {
            return;
        }

        boolean find = false;
        int cateIx = 0;
        int codeIx = 0;
        String categoryText = "";
        // cateIx counts entries in map order, which is the same order as categorySubCodeList
        // because both were filled in one loop.
        for (Map.Entry<String, List<String>> entry : categorySubCodeMap.entrySet()) {
            String key = entry.getKey();
            List<String> value = entry.getValue();

            int codePos = 0;
            for (String productCode : value) {
                if (productCode.equals(item.productCode)) {
                    find = true;

                    // The category is switched only when it differs; codeIx keeps the product's
                    // position inside that category.
                    if (categoryIndex != cateIx) {
                        setCurrentCategoryCodeList(cateIx);
                    }
                    categoryText = key;
                    codeIx = codePos;
                    break;
                }
                ++codePos;
            }

            if (find == true) {
                break;
            }
            ++cateIx;
        }

        if (find == false) {
            return;
        }

        this.defaultItem = item;
        pendingDefault = true;

        // 更新分類選單選項
        TextView select1 = contentView.findViewById(R.id.select1);
        select1.setText(categoryText);


        productIndex = 0;
        List<String> products = categorySubCodeList.get(categoryIndex);
        for (String productCode : products) {
            if (productCode.equals(item.productCode)) {

                break;
            }
            ++productIndex;
        }
        // Sets productIndex to codeIx, updates the product text, and sends the contract query that
        // the pending default waits for.
        setupProductSelector(codeIx);

    }

    /**
     * Replaces any listener given to the constructor; null turns the callbacks off.
     */
    public void setOnSearchResultListener(OnFuturesSearchResult callback) {
        searchResultListener = callback;
    }



    /**
     * onItemSelected is called only from the confirm button, once the contract matches the shown
     * product; onCancel is called only from the back button.
     */
    public interface OnFuturesSearchResult {
        void onItemSelected(int selectedProductIndex, String strProductCode, FutureListItem listItem, STKItem stkItem);
        void onCancel();
    }



    /**
     * All fields start as empty strings, not null. date2 is set only for spread contracts, and
     * productCode is the product active when the reply was parsed.
     */
    public static class FutureListItem {
        public String idCode = "";
        public String productCode = "";
        public String productName = "";
        public String dateCode = "";
        public String date = "";
        public String date2 = "";
        public String deal = "";
        public String yclose= "";
    }






}
