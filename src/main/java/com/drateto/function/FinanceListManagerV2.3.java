package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.drateto.function.object.IObserver;
import com.drateto.function.util.DratetoLogger;
import com.drateto.function.view.FinanceManager;
import com.drateto.network.ICallback;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.WSStrategyCustom;
import com.drateto.variable.object.portfolio.PortfolioParams;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.widget.DratetoDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinanceListManagerV2 extends BaseFragment implements ICloudGroupAssistant, ICloudSyncListener, ITradeNotification, IObserver {


    /**
     * This is static, so the value is shared by every instance.
     */
    public static boolean showSyncBTN = false;

    protected FinanceManager financeManager;

    protected String[] columnNames;

    // 主要股票資料來源
    protected ArrayList<STKItem> stockItems;
    protected ArrayList<STKItem> soundItems;
    protected ArrayList<STKItem> originalItems;

    protected int startIndex;

    protected HashMap<String, ArrayList<GroupData>> groupDataMap;

    // 股票代號資料來源
    protected String[] stockCodes;
    protected String[] originalPositionCodes;
    protected final int HANDLER_RESET_DEFAULT_DATA;
    protected final int HANDLER_ALT_DEFAULT_DATA;
    protected final int HANDLER_GROUP_DEFAULT_DATA;
    protected final int HANDLER_QUERY_SCROLL;
    protected final int HANDLER_NEXT_PAGE;
    protected final int HANDLER_PREV_PAGE;
    protected final int HANDLER_SET_TITLE;
    protected final int HANDLER_SEND_TELEGRAM;
    protected final int HANDLER_BASE_ITEM;

    protected DratetoDialog dialog;
    protected Bundle positionBundle;
    protected Bundle customItemData;

    protected ArrayList<Integer> selectedPositions;

    private int nowPage;
    protected int maxPages;
    protected ITradeMyStockList myStockList;
    protected String[] customGroupParts;
    protected String groupId;
    protected  Bundle groupNameBundle;
    protected Handler mainHandler;

    protected int totalPages;
    protected int pageSize;
    protected  int totalCount;
    protected  String marketType;
    protected  View contentView;
    protected View emptyView;
    protected  int buttonSize;
    protected View editButton ;
    protected View rootView;
    /** 第一次切換群組時才向雲端同步 */
    private boolean FirstTimeflag;
    /**
     * When true, a cloud action was started, and the local custom-stock query is skipped.
     */
    private boolean isCloudListDownload;

    // j1報價
    protected boolean flagJ1;

    /** 智能選股群組名稱以及對應的條件代號 */
    private Hashtable<String , String> chooseSmartName;
    private Hashtable<String , String> chooseSmartUid;

    /**
     * These are default no-op hooks that subclasses override.
     */
    protected boolean needsCloudSync(){
        return false;
    }
    protected void onBundleReady(Bundle savedInstanceState, Object customObjectHolder) {}
    protected void onBundleUpdated(Bundle savedInstanceState, Object customObjectHolder) {}
    protected boolean isCustomGroup(String groupId) {
        return false;
    }
    protected void onViewsReady() {
    }

    /**
     * Rebuilds the list adapter before anything else, so every branch below works on the fresh
     * lists. Custom lists branch on gid, and any gid other than 22, 23 or 24 does nothing more.
     * Other lists send a quote telegram only when their server is connected.
     */
    private void StockCodeBack(Bundle bundle, int gid) {
        DratetoLogger.log("StockCodeBack(" + gid + ") == Gid is " + groupId);
        // rebuild list data
        initialListAdapter(bundle);
        boolean doExtra;
        if (financeManager.isCustomList()) {
            // 群組代號全為大寫英文字母時為雲端群組
            boolean groupData=groupId.matches("^[A-Z]+$") ;
            if(stockCodes != null || groupData) {
                switch (gid) {
                    case 22:
                        // The cloud is asked only for cloud groups while showSyncBTN is off.
                        // Otherwise isCloudListDownload keeps whatever an earlier call left in it,
                        // and that value still gates the messages below.
                        if(groupData&&!showSyncBTN) {
                            if (activity instanceof ITradeCloud)
                                doExtra = ((ITradeCloud) activity).doExtraAction(groupId, ICloudSyncListener.ActionType.Switch, FinanceListManagerV2.this);
                            else
                                doExtra = false;
                            isCloudListDownload = doExtra;
                        }
                        // When a cloud download was started, the local refresh messages are
                        // skipped.
                        if (!isCloudListDownload&&stockCodes != null) {
                            mainHandler.sendEmptyMessage(14);
                            mainHandler.sendEmptyMessage(25);
                        }
                        break;
                    case 23:
                        // The cloud is asked only on the first switch. Later calls reuse the last
                        // isCloudListDownload value.
                        if (FirstTimeflag) {
                            if (activity instanceof ITradeCloud)
                                doExtra = ((ITradeCloud) activity).doExtraAction(groupId, ICloudSyncListener.ActionType.Switch, FinanceListManagerV2.this);
                            else
                                doExtra = false;
                            isCloudListDownload = doExtra;
                            FirstTimeflag = false;
                        }
                        if (!isCloudListDownload) {
                            queryCustomStock(true);
                        }
                        financeManager.getIMPL().setTitleStatus(null);
                        break;
                    case 24:
                        // The dialog is closed before the cloud action starts. This gid always
                        // asks the cloud, unlike 22 and 23.
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        financeManager.getIMPL().setTitleStatus(null);
                        if (activity instanceof ITradeCloud)
                            doExtra = ((ITradeCloud) activity).doExtraAction(groupId, ICloudSyncListener.ActionType.Switch, FinanceListManagerV2.this);
                        else
                            doExtra = false;
                        isCloudListDownload = doExtra;
                        if (!isCloudListDownload) {
                            queryCustomStock(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (marketType != null) {
                // The J1 quote path checks server "E". Otherwise the server is chosen from the
                // market type. If neither is connected, no telegram is sent.
                if (flagJ1 && NetworkManager.getInstance().isConnect("E")) {
                    sendTelegram();
                }else if(NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerNameFromMarketType(marketType, true))){
                    sendTelegram();
                }
            }
        }
    }

    // 雲端群組與一般自選群組的商品數上限不同
    private int getCustomListMaxCounts() {
        // Cloud groups, whose id is all uppercase A–Z, use the secondary limit. All other groups
        // use the customer limit.
        return Pattern.compile("^[A-Z]+$").matcher(groupId).matches() ? PortfolioParams.secListCount
                : PortfolioParams.customerListCount;
    }

    // 將股票代號陣列轉成單一字串
    private String getStr(){
        String result = "";
        // Joins codes with commas and no trailing comma, e.g. {"2330","2317"} gives "2330,2317".
        // An empty array gives "". A null array throws.
        for (int i = 0; i < stockCodes.length; i++){
            result += stockCodes[i];
            if(i != stockCodes.length - 1)
                result += ",";
        }
        return result;
    }

    private String DividedByTwoStringIFItIsEMStock(String lastTradePrice, String AGORPricePerShare, String marketType) {
        String LastTradePrice_for_Show = lastTradePrice;
        // Only market "06" is converted: the last price is divided by AGORPricePerShare, e.g. "30"
        // and "1000" give "0.03". Non-numeric text throws NumberFormatException. A zero divisor
        // gives Infinity or NaN rather than an exception.
        if(!TextUtils.isEmpty(marketType)&&marketType.equals("06"))
            //If the market type is EM.
        {
            float fLastTradePrice = Float.valueOf(lastTradePrice);
            float fAGORPricePerShare = Float.valueOf(AGORPricePerShare);
            float tempPrice = fLastTradePrice/fAGORPricePerShare;
            LastTradePrice_for_Show = String.valueOf(tempPrice);
        }
        return LastTradePrice_for_Show;
    }

    /**儲存排列群組股票代碼*/
    private void resultParser(String result) {
        // Null or empty input leaves the previous map untouched.
        if(!TextUtils.isEmpty(result)){
            // LinkedHashMap keeps groups in JSON order. The expected shape is
            // {"groups":[{"name":…,"groups":[{"name","market","url"}]}]}.
            groupDataMap = new LinkedHashMap<String, ArrayList<GroupData>>();
            try {
                JSONObject resultObj = new JSONObject(result);
                JSONArray groupArray = resultObj.getJSONArray("groups");
                for (int i = 0; i < groupArray.length(); i++) {
                    JSONObject groupObj = groupArray.getJSONObject(i);
                    String itemName = groupObj.getString("name");
                    JSONArray linkgroupArry = groupObj.getJSONArray("groups");
                    ArrayList<GroupData> dataArry = new ArrayList<GroupData>();
                    for (int j = 0; j < linkgroupArry.length(); j++) {
                        JSONObject cusObj = linkgroupArry.getJSONObject(j);
                        GroupData data = new GroupData();
                        data.groupName = cusObj.getString("name");
                        data.groupCode = cusObj.getString("market");
                        data.groupCode2 = cusObj.getString("url");
                        dataArry.add(data);
                    }
                    groupDataMap.put(itemName, dataArry);
                }
            } catch (Exception e) {
                // Any parse error drops the whole map rather than keeping a partial one.
                groupDataMap = null;
            }
        }
    }

    private void querySmartCodeTelegram(String group){      //查询智能选股目前页的商品代号
        if(chooseSmartUid != null && chooseSmartUid.containsKey(group)){
            String uidTelegram = chooseSmartUid.get(group);
            // The uid text is a comma list of integers. A non-numeric entry throws here, before
            // any request goes out.
            String[] uidSplit = uidTelegram.split(",");
            int[] uids = new int[uidSplit.length];
            for(int a = 0;a<uidSplit.length;a++){
                uids[a] = Integer.parseInt(uidSplit[a]);
            }
            int currentPage = nowPage;
            // Asks for the current page with a page size of 50.
            PublishTelegram.getInstance().publishSmartTelegram(RD2Telegram.getSelectedCustomizeMatch(uids,currentPage,50), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    WSStrategyCustom wl = RD2Parser.parseSelectedCustomizeMatch(telegramData.content);

                    StringBuffer stockIdListStr = new StringBuffer();
                    if(wl.stockIdList != null){
                        maxPages = wl.maxPages;//总页数
                        for(String stock : wl.stockIdList){
                            stockIdListStr.append(stock).append(",");
                        }

                        // The append loop always leaves a trailing comma, so it is stripped before
                        // splitting.
                        if(stockIdListStr.toString().endsWith(",")){
                            stockCodes = stockIdListStr.toString().substring(0,stockIdListStr.toString().length()-1).split(",");
                        }else{
                            stockCodes = stockIdListStr.toString().split(",");
                        }


                        if(stockCodes!=null){
                            for(int a = 0;a<stockCodes.length;a++){
                                // Maps each code to its position within this page.
                                if(positionBundle!=null){
                                    positionBundle.putInt(stockCodes[a], a);
                                }
                            }
                        }
                    }else{
                        // A null stock list gives an empty code array and keeps stockItems
                        // non-null.
                        maxPages = wl.maxPages;
                        stockCodes = new String[]{};
                        if(stockItems == null)
                            stockItems = new ArrayList<>();
                    }
                    refreshSmartAdapter();//智能选股专用的刷新

                    // soundItems must already exist. Each original item is copied into a new
                    // STKItem, so edits to the sound list do not touch the original objects.
                    soundItems.clear();
                    if(originalItems!=null){
                        for(int a=0; a<originalItems.size(); a++){
                            STKItem stkItem = new STKItem();
                            STKItemUtility.copyItem(stkItem, originalItems.get(a));
                            soundItems.add(stkItem);
                        }
                    }

                    if(stockCodes!=null) {
                        mainHandler.sendEmptyMessage(14);
                        mainHandler.sendEmptyMessage(25);
                    }

                }

                @Override
                public void callbackTimeout() {

                }
            });
        }
    }

    private void jumpToAlertSetting(STKItem stkItem){
        Bundle endData = new Bundle();
        endData.putString("FunctionType", "EventManager");
        endData.putString("FunctionEvent", "AlertNotification");
        Bundle endConfig = new Bundle();
        endConfig.putParcelable("stkItem", stkItem);
        endData.putBundle("Config", endConfig);
        eventCallback.doFunctionEvent(endData);


    }

    /**使用解码value*/
    protected String getGroupName(String key){
        String result = "";
        // Smart-selection keys are looked up only in chooseSmartName. A key missing there yields
        // "".
        if(key.contains("smart")){
            if(chooseSmartName.containsKey(key)){//智能选股的群组名称
                result = chooseSmartName.get(key);
            }
        }else{
            result = groupNameBundle.getString(key);
            if(customStockOptions.isEditMtkGroupName(activity)) {
                // 元素格式如 name20:%E5%8F%B0%E8%82%A1
                for (int i = 0; i < customGroupParts.length; i ++){
                    int idx = customGroupParts[i].indexOf("name"+key+":");
                    if(idx != -1){
                        int idy = customGroupParts[i].indexOf(":");
                        result = groupNameBundle.getString(key);
                        try {
                            result = URLDecoder.decode(customGroupParts[i].substring(idy + 1, customGroupParts[i].length()), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        //這種情況顯示不用解碼
                        int idz = customGroupParts[i].indexOf(key + ":");
                        if(idz != -1){
                            // This relies on columnNames being index-aligned with customGroupParts
                            // and at least as long.
                            return columnNames[i];
                        }
                    }
                }
            }

        }
        return result;
    }

    private void handleTopRightEnable(){
        rootView.findViewWithTag("BtnRight");
        // The paging controls appear only when the items exceed one page, e.g. 51 items with a
        // page size of 50.
        if(totalCount > pageSize){
            showUpDnPageLayout();
            switchTopRightButtonStatus();
        }else
            hideUpDnPageLayout();
    }

    private void switchTopRightButtonStatus(){
        if(contentView != null && emptyView != null){
            contentView.setClickable(true);
            emptyView.setClickable(true);
            // On the first page contentView is disabled, and on the last page emptyView is. When
            // both are true, the first-page rule wins.
            if(startIndex == 0){
                contentView.setEnabled(false);
                emptyView.setEnabled(true);
            }else if(startIndex == (totalPages - 1)){
                contentView.setEnabled(true);
                emptyView.setEnabled(false);
            }else{
                contentView.setEnabled(true);
                emptyView.setEnabled(true);
            }


        }
    }
    protected void setupEditButton(){
        editButton.setBackgroundResource(R.drawable.btn_edit);
        ViewGroup.LayoutParams params = editButton.getLayoutParams();
        // Makes the button square at buttonSize.
        params.height = params.width = buttonSize;
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("FunctionType", "EventManager");
                b.putString("FunctionEvent", "FinanceListEditManager");
                Bundle args = new Bundle();
                args.putString("Gid", groupId);
                args.putString("GroupName", groupNameBundle.getString(groupId));
                args.putStringArray("GroupItemCode", stockCodes);
                Bundle origindata = new Bundle();

                if(stockItems!=null){
                    for(int i=0; i<stockItems.size(); i++){
                        // Items are keyed by code, so with duplicate codes the last item wins.
                        origindata.putParcelable(stockItems.get(i).code, stockItems.get(i));
                    }
                }

                args.putParcelable("GroupItemData", origindata);
                b.putBundle("Config", args);
                eventCallback.doFunctionEvent(b);
            }

        });
    }

    protected boolean hasMyStocks() {
        return myStockList != null && myStockList.getStocks() != null;
    }

    protected void markNoQuotePermission(List<STKItem> items) {
        if(!CommonInfo.enableOsfQuotationPermission){
            return;
        }
        // Only overseas items that have no error yet are checked.
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                STKItem item = items.get(i);
                if (STKItem.isOverseasItem(item)&& TextUtils.isEmpty(item.error)) {
                    boolean hasPermission=TradeImpl.account.hasOsfQuotePermission(
                            item.specialTag.getString("I_E2")
                            ,CommonInfo.osfQuotationCheckIncludeSubAccount);
                    if (!hasPermission) {
                        // The slot is replaced by a bare item that keeps identity fields but no
                        // quote data. The old object itself is not modified. items must support
                        // set().
                        STKItem invalidItem = new STKItem();
                        invalidItem.code = item.code;
                        invalidItem.name = item.name;
                        invalidItem.marketType = item.marketType;
                        invalidItem.type = item.type;
                        invalidItem.specialTag = item.specialTag;
                        invalidItem.futureDV = item.futureDV;
                        invalidItem.error = TradeImpl.accInfo.getMessageWithDefault(
                                "OSF_ITEM_WITHOUT_QUOTE_PERMISSION",
                                "無此商品報價權限");
                        invalidItem.isQuoteRestricted = true;
                        items.set(i, invalidItem);
                        // Only the first stockItems entry with the same code is replaced.
                        for(int j = 0; j < stockItems.size(); j++) {
                            if(stockItems.get(j).code.equals(invalidItem.code)) {
                                stockItems.set(j, invalidItem);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    protected void setNoConnectErrors(ArrayList<STKItem> items) {
        for (int i = 0; i < items.size(); i++) {
            STKItem item = items.get(i);
            // A type of "0" marks that market as not connected. The first matching market sets the
            // error, and items in other markets are untouched.
            if (MarketType.isUSA(item.marketType) && CommonInfo.USType.equals("0")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_US");
            } else if (MarketType.isHongKang(item.marketType) && CommonInfo.HKType.equals("0")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_HK");
            } else if (MarketType.isChina(item.marketType) && CommonInfo.CNType.equals("0")) {
                item.error = CommonUtility.getMessageProperties(activity).getProperty("NO_CONNECT_CN");
            }
        }
    }

    protected void rebuildItemLists(String[] positionList) {
        Logger.L("FinanceListManagerV2:createDefaultSTKItemAndPositionList() == mPositioinList = " + positionList);
        if (positionList != null) {
            if (Logger.getDebug()) {
                StringBuilder sb = new StringBuilder();

                for (String s : positionList) {
                    sb.append(s).append(",");
                }

                Logger.L("mPositionList == " + sb.toString());
            }

            // The same STKItem instance goes into customItemData, originalItems and stockItems, so
            // filling one fills all three. With duplicate codes, the bundles keep the last index
            // and item while both lists keep every entry. A null list leaves all of this
            // unchanged.
            stockItems = new ArrayList<STKItem>();

            if (customItemData == null) {
                customItemData = new Bundle();
            } else
                customItemData.clear();

            // positionBundle must be non-null before this runs.
            positionBundle.clear();

            if (originalItems == null) {
                originalItems = new ArrayList<STKItem>();
            }
            originalItems.clear();
            for (int i = 0; i < positionList.length; i++) {
                STKItem stkItem = new STKItem();
                stkItem.code = positionList[i];
                customItemData.putParcelable(stkItem.code, stkItem);
                originalItems.add(stkItem);
                stockItems.add(stkItem);
                positionBundle.putInt(positionList[i], i);
            }

        }

    }

    //smart group 用到
    private void refreshSmartAdapter() {

        // A null code list leaves stockItems null, because rebuildItemLists skips null input.
        if(stockCodes == null){
            originalPositionCodes = new String[]{};
            stockItems = null;
        } else {
            // Takes a copy so that later reassignment of stockCodes cannot alter the recorded
            // original order.
            originalPositionCodes = Arrays.copyOf(stockCodes, stockCodes.length);
        }
        financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);


        rebuildItemLists(stockCodes);
        Message msg = Message.obtain(mainHandler, 10);
        mainHandler.sendMessage(msg);
    }

    private class GroupData {
        String groupName;
        String groupCode;
        String groupCode2;
    }
}
