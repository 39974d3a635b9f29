/*
 * Shows a full-screen picker in which the user narrows an option contract by category, product and
 * contract month, then by strike price and call or put, and passes the result to an
 * OnOptionSearchResult listener. Categories come from a local file and product names from config
 * properties. Choosing a product sends a GETFILE request; its reply fills OptionDataAdapter and
 * triggers a GETOPTEX request, whose reply reaches the handler and builds the strike list. Every
 * selector writes into the shared selectedOptionItem, whose change methods clear the more specific
 * fields beneath the level that changed.
 */
package com.drateto.trade.speedorder.widget.search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.annotation.NonNull;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.model.BaseOptionDataAdapter;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.StringUtil;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.widget.BaseDialog;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Implements ICallback so that both the GETFILE and the GETOPTEX replies arrive in callback(),
 * which tells them apart by the parsed function ID.
 */
public class OptionSearchWindow extends BaseDialog implements ICallback {
    private Context context;
    private View contentView;
    private ProgressBar progressBar;
    private OnOptionSearchResult listener;

    /**
     * Row i holds the product codes of category i, in the order of categoryNames;
     * optionProductNameList holds the matching display names at the same positions, so one index
     * reads both lists.
     */
    private List<List<String>> optionProductCodeList;
    private List<List<String>> optionProductNameList;
    LinkedHashMap<String, List<String>> categoryProductCodes;
    LinkedHashMap<String, String> productNameMap;

    String[] categoryNames;
    List<String> contractDates;
    boolean fullMarketProduct;
    // 履約日期/sp date, 買賣權/call put
    LinkedHashMap<String, BigDecimal[]> contractPriceMap;
    LinkedHashMap<String, String[]> contractPriceCodeMap;
    OptionItem selectedOptionItem;
    OptionItem defaultOptionItem;
    Properties config;
    /**
     * categoryIndex, productIndex and contractDateIndex point into optionProductCodeList, the
     * current category's product list and contractDates. The pickers compare against them to skip
     * reselecting the current entry.
     */
    int categoryIndex;
    private int productIndex;
    int contractDateIndex;
    /**
     * Scratch value written by binarySearch (the last midpoint it probed) and read back by
     * findCheapDistance to find the strike nearest the deal price.
     */
    int nearestPriceIndex;
    /**
     * Row of the strike nearest the last deal price, or -1 when there is none.
     * OptionDateListAdapter reads it to colour that row yellow, and the list scrolls to centre it.
     */
    int cheapestPriceIndex;
    OptionData optionData;
    OptionDataAdapter optionDataAdapter;

    /**
     * Order matters: the layout must be inflated before initialOptionItem builds the category
     * data, and updateDialogView(0) needs both, because it starts the first network request for
     * category 0 and its first product.
     */
    public OptionSearchWindow(@NonNull Context context, OnOptionSearchResult listener) {
        super(context, R.style.MyFullScreenDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.listener = listener;
        this.config = CommonUtility.getConfigProperties(context);

        categoryIndex = 0;
        productIndex = 0;
        contractDateIndex = 0;
        selectedOptionItem = new OptionItem();

        setContentView(getContentView());
        initialOptionItem();
        updateDialogView(0);
    }

    /**
     * Returns the OptionDateListAdapter behind a ListView. When the list has headers or footers it
     * holds a HeaderViewListAdapter, so the real adapter has to be unwrapped before the cast.
     */
    private OptionDateListAdapter getAdapter(ListAdapter adapter) {
        OptionDateListAdapter finalAdapter = null;
        if (adapter == null) {
            return null;
        } else if (adapter instanceof HeaderViewListAdapter) {
            WrapperListAdapter wrapperListAdapter = (WrapperListAdapter) adapter;
            finalAdapter = (OptionDateListAdapter) wrapperListAdapter.getWrappedAdapter();
        } else {
            finalAdapter = (OptionDateListAdapter) adapter;
        }
        return finalAdapter;
    }

    /**
     * Inflates the main layout and wires the back arrow (cancel and dismiss) and the confirm
     * button. It then splits the screen width between the three selectors: for example, at 1080 px
     * the category and date fields get 324 px each and the product field gets the remaining 432
     * px.
     */
    private View getContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.speedorder_options_search_window, null);

        View actionbarLayout = contentView.findViewById(R.id.actionbar);
        actionbarLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 30);
        ImageView closeEditImage = actionbarLayout.findViewById(R.id.actionbar_back);
        closeEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onCancel();
                }
                dismiss();
            }
        });

        Button button = contentView.findViewById(R.id.button01);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation needs both a strike price and a side. Both are cleared by
                // OptionItem.clearSelection whenever a higher-level choice changes.
                boolean isSelected = !TextUtils.isEmpty(selectedOptionItem.contractPrice)
                                        && selectedOptionItem.callPut != null;

                if (isSelected) {
                    if(listener != null) {
                        listener.onItemSelected(categoryIndex, selectedOptionItem);
                    }
                    dismiss();
                } else {
                    DialogUtility.showSimpleAlertDialog(context, "請選擇要查詢的履約價位及買賣權!").show();
                }
            }
        });
        // Starts disabled; only onPriceSelected enables it, and updateContractPriceList disables
        // it again on every list refresh.
        button.setEnabled(false);

        progressBar = contentView.findViewById(R.id.progressbar);

        TextView optionsCategory = contentView.findViewById(R.id.select1);
        TextView optionsName = contentView.findViewById(R.id.select2);
        TextView optionsDate = contentView.findViewById(R.id.select3);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // width in pixels
        int width = (int) (metrics.widthPixels * 0.3);
        optionsCategory.getLayoutParams().width = width;
        optionsName.getLayoutParams().width = metrics.widthPixels - (width*2);
        optionsDate.getLayoutParams().width = width;

        return contentView;
    }

    /**
     * Builds productNameMap from the comma-separated "04_Name" and "04_Code" properties, which are
     * paired by position, and leaves out the codes "FF" and "NN". It then parses the saved
     * category file. When that file cannot be loaded, categoryNames is left unset.
     */
    private void initialOptionItem() {
        String[] productName = config.getProperty("04_Name").split(",");
        String[] productCode = config.getProperty("04_Code").split(",");

        productNameMap = new LinkedHashMap<>();
        int productCount = productCode.length;
        for (int i = 0; i < productCount; i++) {
            if (!productCode[i].equals("FF") && !productCode[i].equals("NN")) {
                productNameMap.put(productCode[i], productName[i]);
            }
        }

        byte[] value = CommonUtility.loadFile(context, "common_OPTCAT.txt");
        if (value != null) {
            String whiteGroupItem = IOUtility.readString(value);
            parseOPTCAT(whiteGroupItem);
        }
    }

    /**
     * Each CRLF-separated line has the form name=code,code,…; for example "A=X1,X2" gives category
     * "A" with codes [X1, X2]. A line without '=' throws inside the loop, and the catch clears
     * categoryNames and returns before the product lists are built.
     */
    private void parseOPTCAT(String data) {
        String[] group = data.split("\r\n");
        int count = group.length;
        categoryNames = new String[count];
        String[][] categoryCodes = new String[count][];
        categoryProductCodes = new LinkedHashMap<>();
        try {
            for (int i = 0; i < count; ++i) {
                categoryNames[i] = group[i].split("=")[0];
                // stupid behavior, split twice.
                categoryCodes[i] = group[i].split("=")[1].split(",");
                categoryProductCodes.put(categoryNames[i], Arrays.asList(categoryCodes[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            categoryNames = null;
            return;
        }

        // categoryIndex is still 0 here during construction, so this seeds the selection with the
        // first category.
        selectedOptionItem.catName = categoryNames[categoryIndex];

        optionProductCodeList = new ArrayList<>();
        optionProductNameList = new ArrayList<>();
        // Keeps only the codes that have a non-empty name in productNameMap, so a category can end
        // up with fewer products, or none, compared with the file. The map keeps insertion order,
        // which keeps these rows aligned with categoryNames.
        for (Map.Entry<String, List<String>> entry : categoryProductCodes.entrySet()) {
            ArrayList<String> itemCodes = new ArrayList<>();
            ArrayList<String> itemName = new ArrayList<>();
            String key = entry.getKey();
            List<String> productCodes = entry.getValue();
            for (String code : productCodes) {
                if (!TextUtils.isEmpty(code) && productNameMap.containsKey(code)
                        && !TextUtils.isEmpty(productNameMap.get(code)) == true) {
                    itemCodes.add(code);
                    itemName.add(productNameMap.get(code));
                }
            }
            optionProductCodeList.add(itemCodes);
            optionProductNameList.add(itemName);
        }
    }

    /**
     * Selects the category and rebinds its picker. It then chooses the product to show: the
     * default item's product when one has been set through setDefaultOptionItem, otherwise index
     * 0. findProductCodeIndex also falls back to 0 when the code is missing.
     */
    private void updateDialogView(int index) {
        categoryIndex = index;
        selectedOptionItem.changeCategory(categoryNames[categoryIndex]);
        TextView optionsCategory = contentView.findViewById(R.id.select1);
        optionsCategory.setText(categoryNames[categoryIndex]);
        optionsCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomUpDialog("類別", categoryNames, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Reselecting the current category does nothing, so the price list and the
                        // pending network data are kept.
                        if (position == categoryIndex) {
                            return;
                        }

                        // The strike list is emptied before the new product's contract data
                        // arrives, so stale prices from the old category are never shown with the
                        // new selection.
                        clearPriceList();
                        categoryIndex = position;
                        contractDateIndex = 0;
                        optionsCategory.setText(categoryNames[position]);
                        selectedOptionItem.changeCategory(categoryNames[position]);
                        updateProductSelector(0);
                    }
                });
            }
        });

        int productItemIndex = 0;
        if (defaultOptionItem != null) {
            productItemIndex = findProductCodeIndex(defaultOptionItem.productCode);
        }
        updateProductSelector(productItemIndex);
    }

    /**
     * Writes the product into selectedOptionItem, works out whether it is a full-market product
     * (type 2 reads the "FOE_O" bundle), binds the product picker, and requests that product's
     * contract file. The reply continues the chain in callback().
     */
    final void updateProductSelector(final int index) {
        productIndex = index;

        String productCode = optionProductCodeList.get(categoryIndex).get(productIndex);
        String productName = optionProductNameList.get(categoryIndex).get(productIndex);

        selectedOptionItem.changeProductCode(productCode);
        selectedOptionItem.productName = productName;

        fullMarketProduct = isFullMarketProduct(selectedOptionItem, 2);

        final TextView optionsName = contentView.findViewById(R.id.select2);
        optionsName.setText(productName);
        optionsName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> productNames = optionProductNameList.get(categoryIndex);
                showBottomUpDialog("商品", productNames.toArray(new String[0]), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (position == productIndex) {
                            return;
                        }

                        // Picking another product resets the date selector to blank and disables
                        // it. updateContractDate enables it again once the new product's data has
                        // arrived through the handler.
                        clearPriceList();
                        contractDateIndex = 0;
                        TextView date = (TextView) contentView.findViewById(R.id.select3);
                        date.setText("");
                        date.setEnabled(false);
                        productIndex = position;
                        String code = optionProductCodeList.get(categoryIndex).get(position);
                        String name = optionProductNameList.get(categoryIndex).get(position);
                        selectedOptionItem.changeProductCode(code);
                        selectedOptionItem.productName = name;
                        fullMarketProduct = isFullMarketProduct(selectedOptionItem, 2);
                        optionsName.setText(name);
                        getContractDate(code);
                    }
                });
            }
        });

        getContractDate(productCode);
    }

    /**
     * Shows the spinner and sends a GETFILE request for the product's option file in the option
     * folder. The reply is handled in callback(), which hides the spinner through the handler.
     */
    private void getContractDate(String productCode) {
        showProgress();
        String folderName = TPUtil.getOptFileFolderName();
        String fileName = TradeHelper.getOptionGetFileName(context, productCode);

        String data = FunctionTelegram.getInstance().getFile(fileName, "00000000000000", folderName, "");
        PublishTelegram.getInstance().send("S", data, this);
    }

    private void showProgress() {
        if (progressBar != null && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgress() {
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a bottom-sheet list with the given title and entries. The row listener forwards the
     * tapped position to itemClickListener and then closes the sheet. With a null listener,
     * tapping a row neither reacts nor closes the sheet; only the cancel text closes it.
     */
    final void showBottomUpDialog(String title, String[] contents, final AdapterView.OnItemClickListener itemClickListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.speedorder_bottom_up_dialog, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);

        ListView listView = dialogView.findViewById(R.id.listview01);
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.speedorder_fo_search_list_item_single_textview, contents);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long l) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(a, v, i, l);
                    dialog.dismiss();
                }
            }
        });

        TextView titleText = dialogView.findViewById(R.id.title);
        titleText.setText(title);

        TextView cancel = dialogView.findViewById(R.id.text_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        DialogUtility.showPopFromBottomDialog(dialog, null);
    }

    /**
     * Empties the existing strike adapter but keeps it attached. The next updateContractPriceList
     * therefore takes the update branch instead of creating a new adapter and listener.
     */
    final void clearPriceList() {
        ListView listView = (ListView) contentView.findViewById(R.id.listview01);
        if (listView.getAdapter() != null) {
            OptionDateListAdapter adapter = getAdapter(listView.getAdapter());
            adapter.clearDate();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a contract date such as "202406" into "06月", keeping any text after the sixth
     * character, so "202406W2" becomes "06月W2". Empty input gives "--月"; non-empty input needs at
     * least six characters.
     */
    final String getDisplayDate(String input) {
        if (TextUtils.isEmpty(input)) {
            return "--" + "月";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(input.substring(4, 6));
        builder.append("月");
        if (input.length() > 6) {
            builder.append(input.substring(6));
        }
        return builder.toString();
    }

    /**
     * Builds the tradable contract ID from the product code (switched to its short-term ID when
     * TradeHelper flags the contract date), the price code, a month code that depends on call or
     * put, and either a year code or a week code. When the weekly-contract flag is on and the item
     * already carries an idCode, that code is returned unchanged.
     */
    private String getFullIdCode(OptionItem priceItem) {
        String productCode = selectedOptionItem.productCode;
        boolean checkResult = TradeHelper.checkOptionShortTermByDate(selectedOptionItem.contractDate);
        if (checkResult) {
            productCode = TradeHelper.getOptionShortTermIdByDate(productCode, selectedOptionItem.contractDate);
        }

        String date = TradeHelper.getOptionDate(selectedOptionItem.contractDate.substring(4, 6), selectedOptionItem.callPut == CallPut.Call);
        String year = TradeHelper.getOptionYear(selectedOptionItem.contractDate.substring(0, 4));

        String idCode;
        if (com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract) {
            if (!TextUtils.isEmpty(priceItem.idCode)) {
                idCode = priceItem.idCode;
            } else {
                String weekCode = TradeHelper.getOptionWeekCode(productCode, selectedOptionItem.contractDate);
                // The week code replaces the year only for short-term contracts on products that
                // TradeHelper does not count as index options.
                if (checkResult && !TradeHelper.isIndexOptions(selectedOptionItem.productCode)) {
                    idCode = productCode + priceItem.priceCode + date + weekCode;
                } else {
                    idCode = productCode + priceItem.priceCode + date + year;
                }
            }
        } else {
            idCode = productCode + priceItem.priceCode + date + year;
        }

        return idCode;
    }

    /**
     * Refreshes the strike list for currentDate. On first use it creates the adapter and its
     * selection callback; later it reuses the adapter and preselects the price and side it is
     * given. The confirm button is always disabled, and the list is scrolled to the nearest-price
     * row after the next layout pass.
     */
    final void updateContractPriceList(final String currentDate, String prevDate, CallPut callput) {
        final ListView listView = (ListView) contentView.findViewById(R.id.listview01);
        // Recomputed here because contractDateIndex may have changed since callback() last
        // computed it.
        cheapestPriceIndex = findCheapDistance(optionData);
        if (listView.getAdapter() == null) {
            OptionDateListAdapter customAdapter = new OptionDateListAdapter(context, currentDate,
                    contractPriceMap.get(currentDate), contractPriceCodeMap.get(currentDate));
            customAdapter.setOnContractPriceSelectListener(new OnContractPriceSelectListener() {
                @Override
                public void onPriceSelected(String priceItem, String priceCode, CallPut callPut) {
                    selectedOptionItem.callPut = callPut;
                    selectedOptionItem.contractPrice = priceItem;
                    selectedOptionItem.priceCode = priceCode;
                    // With weekly contracts the ID comes from the server contract data for the
                    // selected date, and the locally built ID is used only when the server has
                    // none. The scheduled expiry date also comes from that data.
                    if (com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract) {
                        BaseOptionDataAdapter.OptionContractDateData contractDateData =
                                optionDataAdapter.getContractDateData(selectedOptionItem.contractDate);

                        selectedOptionItem.idCode = contractDateData.getOptionCode(priceCode, callPut.getValue());
                        if (TextUtils.isEmpty(selectedOptionItem.idCode)) {
                            selectedOptionItem.idCode = getFullIdCode(selectedOptionItem);
                        }
                        selectedOptionItem.scheduledExpiryDate = contractDateData.scheduleExpDate;
                    } else {
                        selectedOptionItem.idCode = getFullIdCode(selectedOptionItem);
                    }

                    contentView.findViewById(R.id.button01).setEnabled(true);
                }
            });
            // Must run before updateAdapter, which reads optionDataAdapter to load the contract
            // data for the new date.
            customAdapter.setOptionDataAdapter(optionDataAdapter);
            listView.setAdapter(customAdapter);
        } else {
            OptionDateListAdapter customAdapter = getAdapter(listView.getAdapter());
            customAdapter.setOptionDataAdapter(optionDataAdapter);
            customAdapter.updateAdapter(currentDate, contractPriceMap.get(currentDate),
                    contractPriceCodeMap.get(currentDate), prevDate, callput);
            customAdapter.notifyDataSetChanged();
            // The default item is used for preselection only while the adapter is being updated,
            // then dropped, so later date or product changes start without it.
            defaultOptionItem = null;
        }

        Button button = contentView.findViewById(R.id.button01);
        button.setEnabled(false);

        // The visible-row range is only known after layout, so scrolling waits for the next global
        // layout and then removes the listener so it runs once.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollListViewPosition(listView, cheapestPriceIndex);
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Replaces the contract dates, prices and price codes with those parsed from the downloaded
     * file. The casts assume OptionDataAdapter returns LinkedHashMap instances.
     */
    protected void loadOptionDataAdapter(String fileContent) {
        optionDataAdapter = TPUtil.createOptionDataAdapter(context, fileContent);
        contractDates = optionDataAdapter.getOptionDateList();
        contractPriceMap = (LinkedHashMap<String, BigDecimal[]>) optionDataAdapter.getOptionPriceMap();
        contractPriceCodeMap = (LinkedHashMap<String, String[]>) optionDataAdapter.getOptionPriceCodeMap();
    }

    /**
     * Tries to put the nearest-price row in the middle of the list. For example, with rows 0–10
     * visible (visibleCount 10) the offset is (10-1)/2 = 4, so row 20 of 40 selects row 16.
     * Targets too close to the top go to row 0 and those too close to the bottom go to the last
     * row; -1 lands at row 0.
     */
    private void scrollListViewPosition(ListView listView, int positionForCheapest) {
        int visibleCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
        int totalListItemCount = listView.getAdapter().getCount();
        int skipItemNum = (visibleCount - 1) / 2;
        int targetPosition = positionForCheapest - skipItemNum;
        if (positionForCheapest < skipItemNum) {
            targetPosition = 0;
        } else if (totalListItemCount - 1 - positionForCheapest < skipItemNum) {
            targetPosition = totalListItemCount - 1;
        }

        listView.setSelection(targetPosition);
    }

    /**
     * findCategoryIndex, findProductCodeIndex and findContractDateIndex all return 0 for an empty
     * or unknown key, so a default item that does not match falls back to the first entry.
     */
    private int findCategoryIndex(String catName) {
        if (TextUtils.isEmpty(catName)) {
            return 0;
        }

        int index = 0;
        for (int i = 0; i < categoryNames.length; ++i) {
            if (catName.equals(categoryNames[i])) {
                index = i;
                return index;
            }
        }

        return index;
    }

    private int findProductCodeIndex(String productCode) {
        int index = 0;

        if (TextUtils.isEmpty(productCode)) {
            return index;
        }

        List<String> codeList = optionProductCodeList.get(categoryIndex);
        for (int i = 0; i < codeList.size(); ++i) {
            if (productCode.equals(codeList.get(i))) {
                index = i;
                return index;
            }
        }

        return index;
    }

    private int findContractDateIndex(String date) {
        int index = 0;

        if (TextUtils.isEmpty(date)) {
            return index;
        }

        for (int i = 0; i < contractDates.size(); ++i) {
            if (contractDates.get(i).equals(date)) {
                index = i;
                return index;
            }
        }

        return index;
    }

    /**
     * Returns the row of the strike nearest the last deal price for the current contract date, or
     * -1 when there is no data, the price is empty or all zeros, or the date has no strikes. One
     * strike gives 0; with two, ties go to index 1.
     */
    private int findCheapDistance(OptionData optionData) {
        nearestPriceIndex = -1;

        if(optionData == null){
            return nearestPriceIndex;
        }

        String priceFromServer = optionData.getTarget().deal;
        if (TextUtils.isEmpty(priceFromServer) || priceFromServer.matches("^[0]+(\\.[0]+)?$")) {
            return nearestPriceIndex;
        }

        String date = contractDates.get(contractDateIndex);

        BigDecimal[] items = contractPriceMap.get(date);
        if (items == null || items.length <= 0) {
            return nearestPriceIndex;
        }

        // For 1 or 2 strikes this branch also writes the cheapestPriceIndex field directly, in
        // addition to returning the value.
        if (items.length <= 2) {
            if (items.length == 1) {
                cheapestPriceIndex = 0;
            } else {
                BigDecimal comparedTo = new BigDecimal(priceFromServer);
                float floatDiff1 = items[0].subtract(comparedTo).abs().floatValue();
                float floatDiff2 = items[1].subtract(comparedTo).abs().floatValue();
                cheapestPriceIndex = floatDiff1 < floatDiff2 ? 0 : 1;
            }

            return cheapestPriceIndex;
        } else {
            int total = items.length;
            float target = Float.parseFloat(priceFromServer);
            // On a miss, binarySearch leaves nearestPriceIndex at the last midpoint it probed, and
            // this method then compares that strike with its two neighbours. Example: for
            // [10,20,30,40] and deal 27 the last probe is 30; the differences are 3 (30), 7 (20)
            // and 13 (40), so the result is 2.
            int cheapestItemIndex = binarySearch(items, target, 0, total - 1);
            if (cheapestItemIndex != -1) {
                nearestPriceIndex = cheapestItemIndex;
                return nearestPriceIndex;
            } else if (nearestPriceIndex == -1) {
                return nearestPriceIndex;
            }

            BigDecimal comparedTo = new BigDecimal(priceFromServer);
            BigDecimal currentPrice = items[nearestPriceIndex];
            BigDecimal previousPrice = null;
            if (nearestPriceIndex > 0) {
                previousPrice = items[nearestPriceIndex - 1];
            }
            BigDecimal nextPrice = null;
            if (nearestPriceIndex < total - 1) {
                nextPrice = items[nearestPriceIndex + 1];
            }
            float floatDiff1 = comparedTo.subtract(currentPrice).abs().floatValue();
            float floatDiff2 = -1;
            if (previousPrice != null) {
                floatDiff2 = previousPrice.subtract(comparedTo).abs().floatValue();
            }
            float floatDiff3 = -1;
            if (nextPrice != null) {
                floatDiff3 = nextPrice.subtract(comparedTo).abs().floatValue();
            }
            float min = floatDiff1;
            if (floatDiff2 != -1) {
                min = Math.min(min, floatDiff2);
            }
            if (floatDiff3 != -1) {
                min = Math.min(min, floatDiff3);
            }

            if (min == floatDiff1) {
                return nearestPriceIndex;
            } else if (min == floatDiff2) {
                // 2 4 5  <- current 6, cheapest 5
                return nearestPriceIndex - 1;
            } else {
                // suppose 2 4 5 6, current 4, cheapest 5
                return nearestPriceIndex + 1;
            }
        }
    }

    /**
     * Iterative binary search on prices in ascending order using exact float equality. It returns
     * the matching index or -1, and records every probed midpoint in nearestPriceIndex so the
     * caller can find the closest strike. Bounds outside the array return -1 without probing.
     */
    private int binarySearch(BigDecimal[] items, float fromServerPrice, int start, int end) {
        if (start < 0 || end >= items.length) {
            return -1;
        }

        while (start <= end) {
            int mid = (start + end) / 2;
            nearestPriceIndex = mid;
            float b = items[mid].floatValue();
            if (fromServerPrice == b) {
                return mid;
            } else if (fromServerPrice > b) {
                start = mid + 1;
            } else if (fromServerPrice < b) {
                end = mid - 1;
            }
        }

        return -1;
    }

    @Override
    public void callback(TelegramData telegramData) {
        // Failures go through the handler as message 1, which shows an alert and hides the
        // spinner.
        if (!telegramData.isSuccess()) {
            handler.sendMessage(handler.obtainMessage(1, telegramData.message));
            return;
        }

        TPTelegramData parser = TPParse.parseTelegram(context, telegramData);

        // The GETFILE reply carries the option file in its "DATA" entry. Only after it has been
        // parsed into the data maps is the GETOPTEX request sent, so the GETOPTEX step can rely on
        // contractDates and contractPriceMap.
        if (parser.funcID.equals("GETFILE")) {
            boolean isSuccess = false;
            Bundle data = ParserTelegram.parseFile(telegramData.content);
            if (data != null) {
                try {
                    loadOptionDataAdapter(CommonUtility.readString(data.getByteArray("DATA")));
                    isSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(1, "取得履約月份資料異常!"));
                }

                if (isSuccess) {
                    requestOptionExpiry();
                }
            } else {
                handler.sendMessage(handler.obtainMessage(1, "取得履約月份資料異常!"));
            }
        } else if (parser.funcID.equals("GETOPTEX")) {
            byte[] bData = CommonUtility.copyByteArray(telegramData.content);
            optionData = ParserTelegram.parseOptEX(bData);
            if (optionData != null) {
                // Full-market products drop the month entries that begin with "opt*" before the
                // nearest strike is computed.
                if (fullMarketProduct) {
                    optionData = filterMonthList(optionData);
                }
                cheapestPriceIndex = findCheapDistance(optionData);
            } else {
                cheapestPriceIndex = -1;
                ToastUtility.showMessage(context, telegramData.message);
            }

            // Message 0 is sent even when parsing fails, so the month and strike lists are still
            // built from the GETFILE data, without a nearest-price highlight.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void callbackTimeout() {

    }

    /**
     * Type 1 checks the "FOE_F" bundle and type 2 the "FOE_O" bundle. A missing or empty bundle
     * gives false. Any exception, such as a null bundle or an idCode shorter than three
     * characters, shows an alert and returns false.
     */
    protected boolean isFullMarketProduct(OptionItem item, int type) {
        try {
            Bundle bundleFO = CommonInfo.FOE_Bundle;
            Bundle foBundle = null;

            if (type == 1) {
                foBundle = bundleFO.getBundle("FOE_F");
            } else if (type == 2) {
                foBundle = bundleFO.getBundle("FOE_O");
            }

            if (foBundle == null || foBundle.isEmpty()) {
                return false;
            } else {
                boolean isFullMarket = foBundle.containsKey(item.productCode);

                // 商品代號不在清單中時, 改以idCode前三碼判斷是否為全盤商品
                if (!TextUtils.isEmpty(item.idCode)) {
                    // The fallback lookup by the first three idCode characters runs only when the
                    // third character is not "O" and the product code itself was not found.
                    boolean isOptions = !item.idCode.substring(2, 3).equals("O");
                    if (!isFullMarket && isOptions) {
                        isFullMarket = foBundle.containsKey(item.idCode.substring(0, 3));
                    }
                }

                return isFullMarket;
            }

        } catch (Exception e) {
            e.printStackTrace();
            com.drateto.securities.vote.widget.DialogUtility.showSimpleAlertDialog(context,
                    "無法判斷是否為全盤交易商品，如為交易下單請退出程式重新登入").show();
            return false;
        }
    }

    /**
     * Removes from the month list every entry that starts with "opt*", writes the result back into
     * the same OptionData and returns that object.
     */
    protected OptionData filterMonthList(OptionData optionData) {

        String[] month = optionData.getMonthList();
        ArrayList<String> list = new ArrayList<String>();
        for (String s : month) {
            if (!s.startsWith("opt*")) {
                list.add(s);
            }
        }
        optionData.setMonthList(list.toArray(new String[0]));
        return optionData;
    }

    /**
     * Selects the contract date, enables and fills the date selector, and rebinds its month
     * picker. It then fills the strike list, preselecting the default item's contract price and
     * side when one is set.
     */
    private void updateContractDate(int contractDateIndex) {
        this.contractDateIndex = contractDateIndex;
        final String currentDate = contractDates.get(contractDateIndex);
        selectedOptionItem.changeContractDate(currentDate);

        final TextView date = (TextView) contentView.findViewById(R.id.select3);
        if (!date.isEnabled()) {
            date.setEnabled(true);
        }
        date.setText(getDisplayDate(currentDate));
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] dates = new String[contractDates.size()];
                int index = 0;
                for (String s : contractDates) {
                    dates[index] = getDisplayDate(s);
                    index = index + 1;
                }

                showBottomUpDialog("月份", dates, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if (position == contractDateIndex) {
                            return;
                        }

                        clearPriceList();
                        OptionSearchWindow.this.contractDateIndex = position;
                        final String currentDate = contractDates.get(position);
                        selectedOptionItem.changeContractDate(currentDate);
                        // Choosing a new month also takes its scheduled expiry from the server
                        // contract data, because changeContractDate has just cleared the
                        // selection.
                        selectedOptionItem.scheduledExpiryDate
                                = optionDataAdapter.getContractDateData(currentDate).scheduleExpDate;
                        date.setText(getDisplayDate(currentDate));
                        updateContractPriceList(currentDate, "", null);
                    }
                });
            }
        });

        String prevDate = "";
        CallPut callPut = null;

        if (defaultOptionItem != null) {
            prevDate = defaultOptionItem.contractPrice;
            callPut = defaultOptionItem.callPut;
        }
        updateContractPriceList(currentDate, prevDate, callPut);
    }

    /**
     * Holds the views of one strike row so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        RadioButton callRadioButton;
        RadioButton putRadioButton;
        TextView priceText;
    }

    /**
     * List adapter for one contract date's strikes, with a call and a put radio button on each
     * row. It keeps the selected price and side, so the selection survives scrolling and redraws,
     * and it reports taps through OnContractPriceSelectListener.
     */
    class OptionDateListAdapter extends BaseAdapter {
        private Context context;
        /**
         * Lines up position by position with priceCodes; both arrays come from the same date key
         * in the outer maps.
         */
        BigDecimal[] prices; // 目前契約可以看到的履約價
        String[] priceCodes;

        public String currentDate;
        private OnContractPriceSelectListener onContractPriceSelectListener;
        BaseOptionDataAdapter.OptionContractDateData contractDateData;
        String selectedPrice;
        String selectedPriceCode;
        CallPut selectedCallPut;
        int selectedPosition;
        public OptionDataAdapter optionDataAdapter;

        public OptionDateListAdapter(Context context, String date, BigDecimal[] prices, String[] priceCodes) {
            this.context = context;
            this.currentDate = date;
            this.prices = prices;
            this.priceCodes = priceCodes;
        }

        public void updateAdapter(String date, BigDecimal[] prices, String[] priceCodes) {
            updateAdapter(date, prices, priceCodes, null, null);
        }

        /**
         * Switches to a new date and preselects a price string and side. Those are matched by text
         * against each row's price when the row is drawn, and they set selectedPosition again.
         */
        public void updateAdapter(String date, BigDecimal[] prices, String[] priceCodes, String price, CallPut callPut) {
            this.currentDate = date;
            this.prices = prices;
            this.priceCodes = priceCodes;
            this.selectedPrice = price;
            this.selectedCallPut = callPut;
            selectedPosition = -1;
            this.contractDateData = optionDataAdapter.getContractDateData(date);
            notifyDataSetChanged();
        }

        public void updateAdapter(String price, CallPut callPut) {
            this.selectedPrice = price;
            this.selectedCallPut = callPut;
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        public void setOnContractPriceSelectListener(OnContractPriceSelectListener onContractPriceSelectListener) {
            this.onContractPriceSelectListener = onContractPriceSelectListener;
        }

        /**
         * Also reloads contractDateData for the current date, which getView needs for every row.
         */
        public void setOptionDataAdapter(OptionDataAdapter optionDataAdapter) {
            this.optionDataAdapter = optionDataAdapter;
            this.contractDateData = this.optionDataAdapter.getContractDateData(this.currentDate);
        }

        /**
         * Empty arrays make getCount return 0, so getView is never called while contractDateData
         * is null.
         */
        public void clearDate() {
            this.currentDate = "";
            this.prices = new BigDecimal[0];
            this.priceCodes = new String[0];
            this.contractDateData = null;
        }

        @Override
        public int getCount() {
            return prices == null ? 0 : prices.length;
        }

        @Override
        public Object getItem(int position) {
            return prices == null ? null : prices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View convertView = null;
            final ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.speedorder_options_search_list_item, null);
                viewHolder.callRadioButton = (RadioButton) convertView.findViewById(R.id.speedorder_option_search_listitem_call_radiobutton);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.speedorder_option_search_listitem_text);
                viewHolder.putRadioButton = (RadioButton) convertView.findViewById(R.id.speedorder_option_search_listitem_put_radiobutton);

                convertView.setTag(viewHolder);
            } else {
                convertView = view;
                viewHolder = (ViewHolder) view.getTag();
            }

            // A recycled row may still hold another row's listeners and checked state, so both are
            // cleared before the row is bound again.
            viewHolder.callRadioButton.setOnClickListener(null);
            viewHolder.putRadioButton.setOnClickListener(null);

            viewHolder.callRadioButton.setChecked(false);
            viewHolder.putRadioButton.setChecked(false);

            BigDecimal price = (BigDecimal) getItem(position);
            viewHolder.priceText.setText(price.toString());
            // A row is checked only when its price text equals the selected price exactly; for
            // example "100" does not match "100.0".
            if (!TextUtils.isEmpty(selectedPrice) && selectedPrice.equals(price.toString())) {
                selectedPosition = position;
                if (selectedCallPut != null) {
                    if (selectedCallPut == CallPut.Call) {
                        viewHolder.callRadioButton.setChecked(true);
                    } else {
                        viewHolder.putRadioButton.setChecked(true);
                    }
                }
            }

            if (cheapestPriceIndex == position) {
                viewHolder.priceText.setTextColor(Color.YELLOW);
            } else {
                viewHolder.priceText.setTextColor(Color.WHITE);
            }

            // When the weekly-contract flag is on, a side with no server code for this strike gets
            // an invisible radio button with no listener, so it cannot be selected. Otherwise both
            // sides are always shown.
            boolean supportWeekly = com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract;
            boolean showCall = true;
            boolean showPut = true;
            String callCode = contractDateData.getOptionCode(priceCodes[position], "C");
            if (supportWeekly && TextUtils.isEmpty(callCode)) {
                showCall = false;
            }
            if (showCall) {
                viewHolder.callRadioButton.setVisibility(View.VISIBLE);
                viewHolder.callRadioButton.setOnClickListener(new OnCallPutClick(price.toString(), priceCodes[position], CallPut.Call, position));
            } else {
                viewHolder.callRadioButton.setVisibility(View.INVISIBLE);
                viewHolder.callRadioButton.setOnClickListener(null);
            }

            String putCode = contractDateData.getOptionCode(priceCodes[position], "P");
            if (supportWeekly && TextUtils.isEmpty(putCode)) {
                showPut = false;
            }
            if (showPut) {
                viewHolder.putRadioButton.setVisibility(View.VISIBLE);
                viewHolder.putRadioButton.setOnClickListener(new OnCallPutClick(price.toString(), priceCodes[position], CallPut.Put, position));
            } else {
                viewHolder.putRadioButton.setVisibility(View.INVISIBLE);
                viewHolder.putRadioButton.setOnClickListener(null);
            }

            return convertView;
        }

        /**
         * Records one row's price, code and side when tapped, notifies the outer dialog, and
         * redraws so that only the tapped radio button stays checked.
         */
        class OnCallPutClick implements View.OnClickListener {
            int position;
            CallPut callPut;
            String price;
            String priceCode;

            public OnCallPutClick(String price, String priceCode, CallPut callPut, int position) {
                this.position = position;
                this.callPut = callPut;
                this.price = price;
                this.priceCode = priceCode;
            }

            @Override
            public void onClick(View view) {
                selectedPosition = position;
                selectedCallPut = callPut;
                selectedPrice = price;
                selectedPriceCode = priceCode;
                if (onContractPriceSelectListener != null) {
                    onContractPriceSelectListener.onPriceSelected(price, priceCode, callPut);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends the GETOPTEX request for the selected product, passing the Friday-expiry and
     * weekly-contract flags from Properties. Its reply is handled in callback().
     */
    protected void requestOptionExpiry() {
        boolean isOrderNumberIndex = com.drateto.securities.object.Properties.getInstance().enableOptionsContractExpiresOnFri;
        boolean isSupportWeek = com.drateto.securities.object.Properties.getInstance().supportStkOptionWeeklyContract;
        String data = FunctionTelegram.getInstance().getOptEx(selectedOptionItem.productCode, 0, 9999, "", false,
                isOrderNumberIndex, isSupportWeek);
        PublishTelegram.getInstance().send("S", data, this);
    }

    private interface OnContractPriceSelectListener {
        void onPriceSelected(String price, String code, CallPut callPut);
    }

    public interface OnOptionSearchResult {
        void onItemSelected(int groupIndex, OptionItem item);

        void onCancel();
    }

    /**
     * getValue gives "C" or "P", the side letters that OptionContractDateData.getOptionCode
     * expects.
     */
    public enum CallPut {
        Call("C"),
        Put("P");

        private String value;

        CallPut(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * The selection passed back to the caller. The constructor sets every string except
     * productName and scheduledExpiryDate to "" and leaves callPut null.
     */
    public static class OptionItem {
        public String catName;
        public String productCode;
        public String productName;
        public String idCode;
        public String contractDate;
        public String contractPrice;
        public String priceCode;
        public CallPut callPut;
        public String scheduledExpiryDate;

        public OptionItem() {
            catName = "";
            productCode = "";
            idCode = "";
            contractDate = "";
            contractPrice = "";
            priceCode = "";
            callPut = null;
        }

        /**
         * Builds a default item from a finance-list entry. The price code is the contract price
         * left-padded with "0" to width 5. Any side other than "C" (ignoring case) becomes Put.
         */
        public static OptionItem transfer(FinanceListHelper.FinanceListItem item) {
            OptionItem select = new OptionItem();
            select.idCode = item.code;
            select.productCode = item.foProductCode;
            select.productName = item.foProductName;
            select.contractDate = item.contractDate;
            select.contractPrice = item.contractPrice;
            select.priceCode = StringUtil.leftPadding(select.contractPrice, "0", 5);
            select.callPut = item.callPut.equalsIgnoreCase("C") ? CallPut.Call : CallPut.Put;
            select.scheduledExpiryDate = item.scheduledExpiryDate;
            return select;
        }

        /**
         * Setting the same non-empty category again does nothing. Any other value, including an
         * empty one, clears the product, the contract date and the price/side selection.
         */
        public void changeCategory(String catName) {
            if (!TextUtils.isEmpty(catName) && catName.equals(this.catName)) {
                return;
            }

            this.catName = catName;
            productCode = null;
            contractDate = null;
            clearSelection();
        }

        /**
         * Setting the same non-empty product again does nothing. Otherwise the contract date and
         * the price/side selection are cleared.
         */
        public void changeProductCode(String productCode) {
            if (!TextUtils.isEmpty(productCode) && productCode.equals(this.productCode)) {
                return;
            }

            this.productCode = productCode;
            contractDate = null;
            clearSelection();
        }

        /**
         * Setting the same non-empty date again does nothing; otherwise only the price/side
         * selection is cleared.
         */
        public void changeContractDate(String contractDate) {
            if (!TextUtils.isEmpty(contractDate) && contractDate.equals(this.contractDate)) {
                return;
            }

            this.contractDate = contractDate;
            clearSelection();
        }

        public void clearSelection() {
            contractPrice = null;
            priceCode = null;
            idCode = null;
            callPut = null;
        }
    }

    /**
     * Runs on the looper of the thread that built the dialog. Message 0 builds the month and
     * strike lists, going to the default item's month when one is set; message 1 shows its text,
     * or a generic error when it is empty. Both hide the spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int contractDateIndex = 0;
                if (defaultOptionItem != null) {
                    contractDateIndex = findContractDateIndex(defaultOptionItem.contractDate);
                }
                updateContractDate(contractDateIndex);
                dismissProgress();
            } else if (msg.what == 1) {
                String message = (String) msg.obj;
                if(TextUtils.isEmpty(message)){
                    message = "未知的錯誤!";
                }
                DialogUtility.showSimpleAlertDialog(context, message).show();
                dismissProgress();
            }
        }
    };

    /**
     * Returns the product codes listed under category name s, or null when the name is unknown or
     * no categories were loaded.
     */
    public List<String> getIdsFromGroup(String s) {
        if (categoryNames != null && categoryNames.length > 0) {
            for (int i = 0; i < categoryNames.length; i++) {
                if (categoryNames[i].equals(s)) {
                    return optionProductCodeList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Skips the call when item is null or has the same idCode as the current selection. Otherwise
     * it stores item as the default and rebuilds from its category, which leads to its product,
     * month, price and side being preselected as the data arrives.
     */
    public void setDefaultOptionItem(OptionItem item) {
        if(item == null || item.idCode.equals(selectedOptionItem.idCode)){
            return;
        }

        defaultOptionItem = item;
        updateDialogView(findCategoryIndex(item.catName));
    }
}
