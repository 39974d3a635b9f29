/*
 * Option version of the editor page. After a search pick, it sends a query for the option's idCode
 * over the telegram channel. A success, failure or timeout each post a Handler message. The
 * message handler builds the FinanceListItem and calls onItemAdd. On failure or timeout, an
 * STKItem is built locally from the search fields, so the add still goes ahead without the quote.
 */
package com.drateto.trade.speedorder.financelist;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.widget.search.OptionSearchWindow;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;

public class OptionFinanceListViewPage extends FinanceListViewPage implements ICallback {

    private Handler handler;
    private OptionSearchWindow.OptionItem currentSearchItem;

    public OptionFinanceListViewPage(Context context, FinanceListHelper.GeneralFinanceListItem generalFinanceListItem, SpeedOrderMarket market) {
        super(context, generalFinanceListItem, market);

        // 給網路回傳來的資料，無論如何還是一定要通知使用者現在的進度
        // 由於網路回傳時間有 timeout 的關係，所以還是要用函數來處理
        handler = new Handler(){
            public void handleMessage(android.os.Message msg) {
                // Every sender packs the message as a two-element array: the STKItem first, then
                // the OptionItem that was searched.
                Object[] result = (Object[]) msg.obj;
                STKItem stkOptionItem = (STKItem) result[0];
                OptionSearchWindow.OptionItem searchItem = (OptionSearchWindow.OptionItem) result[1];
                FinanceListHelper.FinanceListItem newItem = new FinanceListHelper.FinanceListItem(stkOptionItem.code, stkOptionItem.name, 0);
                // searchItem is the selection that the query was sent for.
                newItem.foProductCode = searchItem.productCode;
                newItem.foProductName = searchItem.productName;
                newItem.contractPrice = searchItem.contractPrice;
                newItem.contractDate = searchItem.contractDate;
                // Call maps to "C"; any other callPut value maps to "P".
                newItem.callPut = searchItem.callPut==OptionSearchWindow.CallPut.Call?"C" : "P";
                newItem.scheduledExpiryDate = searchItem.scheduledExpiryDate;
                boolean isFullDelayTrade = FinanceListHelper.checkDelayTradingProduct(getContext(), searchItem.productCode, BestFive.MODE_FO_O);
                if(!isFullDelayTrade){
                    // If the product code is not reported as a delayed-trading product, the check
                    // is retried with the first three characters of the quote code, unless its
                    // third character is O. The code must have at least three characters.
                    String pureCode = stkOptionItem.code.substring(2, 3);
                    if(!pureCode.equals("O")){
                        String foProductCode = stkOptionItem.code.substring(0,3);
                        isFullDelayTrade = FinanceListHelper.checkDelayTradingProduct(getContext(), foProductCode, BestFive.MODE_FO_O);
                    }
                }
                newItem.isFullTradeProduct = isFullDelayTrade;
                boolean isContainName = stkOptionItem.name.endsWith("全");
                // As on the futures page, 全 is appended only when the product qualifies and the
                // name lacks it.
                if(newItem.isFullTradeProduct && !isContainName){
                    newItem.name = stkOptionItem.name + "全";
                }

                OptionFinanceListViewPage.this.onItemAdd(stkOptionItem, newItem);
            }
        };
    }

    private String getDisplayDate(String date){
        // Null or empty input gives an empty string. Otherwise the first four characters are
        // dropped: an eight-character value keeps characters five to eight, and a six-character
        // value keeps five and six. Input must have at least six characters.
        if(TextUtils.isEmpty(date)) return "";
        StringBuilder sb = new StringBuilder();
        sb.append(date.substring(4, 6));
        if(date.length() > 6)
            sb.append(date.substring(6));
        return sb.toString();
    }

    private STKItem getOptionItem(OptionSearchWindow.OptionItem searchItem) {

        STKItem item = new STKItem();
        item.code = searchItem.idCode;
        // The fallback name joins the product name, the shortened contract date, a full-width
        // space, the contract price and the call/put value.
        item.name = searchItem.productName + getDisplayDate(searchItem.contractDate) + "　"+searchItem.contractPrice+ searchItem.callPut.getValue();
        return item;
    }

    private void queryStkItem(String idCode) {
        String s = FunctionTelegram.getInstance().getSTK(idCode, "012345");
        // The selection is captured when the query is sent, so the reply is paired with it even if
        // a later search replaces currentSearchItem first.
        final OptionSearchWindow.OptionItem searchItem = currentSearchItem;
        PublishTelegram.getInstance().send("S", s, new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                OptionFinanceListViewPage.this.callback(telegramData, searchItem);
            }

            @Override
            public void callbackTimeout() {
                OptionFinanceListViewPage.this.callbackTimeout(searchItem);
            }
        });
    }

    @Override
    protected void showSearchWindow(OnFinanceListItemSearchListener listener) {
        new OptionSearchWindow(getContext(), new OptionSearchWindow.OnOptionSearchResult() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onItemSelected(int pos, OptionSearchWindow.OptionItem item) {
                // The pick is stored so the public ICallback overloads, which carry no search
                // item, can pair a reply with it.
                currentSearchItem = item;
                String code = item.idCode;
                queryStkItem(code);
            }
        }).show();
    }

    @Override
    public void callback(TelegramData telegramData) {
        // The page's own ICallback entry uses whatever selection is current. queryStkItem passes
        // its captured selection instead.
        callback(telegramData, currentSearchItem);
    }

    private void callback(TelegramData telegramData, OptionSearchWindow.OptionItem searchItem) {
        if(telegramData.isSuccess()){
            // The content is copied before parsing, and only the first STKItem in the parsed list
            // is used.
            byte[] temp = CommonUtility.copyByteArray(telegramData.content);
            STKItem stkOptionItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, temp).list.get(0);
            handler.sendMessage(handler.obtainMessage(0, new Object[]{stkOptionItem, searchItem}));
        }
        else {
            // 使用自定義的 STKItem，即使無 STK Return 一樣可以用
            STKItem stkOptionItem = getOptionItem(searchItem);
            handler.sendMessage(handler.obtainMessage(0, new Object[]{stkOptionItem, searchItem}));

        }
    }

    @Override
    public void callbackTimeout() {
        callbackTimeout(currentSearchItem);
    }

    private void callbackTimeout(OptionSearchWindow.OptionItem searchItem) {
        // A timeout takes the same fallback as a failed reply, so the pick is still added with its
        // locally built name.
        STKItem stkOptionItem = getOptionItem(searchItem);
        handler.sendMessage(handler.obtainMessage(0, new Object[]{stkOptionItem, searchItem}));
    }

}
