package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.DratetoLogger;
import com.drateto.function.video.VideoUtility;
import com.drateto.function.view.FinanceManager;
import com.drateto.network.ICallback;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Quote list fragment for custom groups, my-stock lists and market lists. It queries each market
 * once, pushes parsed rows through dataHandler, then subscribes to live updates per market.
 * marketStocks rows hold the market type, comma-joined codes and a "NO"/"YES" sound-loaded flag.
 */
public class FinanceListManagerV2 extends BaseFragment implements ICloudGroupAssistant, ICloudSyncListener, ITradeNotification, IObserver {
    protected final int HANDLER_DISMISS_ATTACHED_DIAGRAM;
    protected final int HANDLER_SAVE_CUSTOM_LIST;
    protected final int HANDLER_OPTION_MENU_CALLBACK;
    protected Bundle customItemData;

    protected FinanceManager financeManager;
    protected Bundle positionBundle;
    protected String[][] marketStocks;
    protected String listType;
    public Boolean isCustomList;
    protected String groupId;                               //股票分群id
    protected String[] groupIds;
    protected String shareName;                             //+股票中文名稱
    protected ITradeMyStockList myStockList;
    private Bundle mPositionTW;//台股資訊

    protected ArrayList<STKItem> originalItems;
    protected ArrayList<STKItem> soundItems;
    protected ArrayList<Integer> selectedPositions;

    protected SoundPlayV3 soundPlayer;
    protected boolean isViewDestroyed;
    protected boolean dataReceived;
    protected boolean customGroupEnabled;

    private boolean mIsChangeStockDetail;

    protected int pageSize, totalCount, count;
    protected int startIndex, totalPages;
    protected String loadedMarkets;
    protected String[] stockCodes;
    protected boolean isOverSea;
    private boolean isUSQuote, isFutures, isOption, isCNQuote, isHKQuote;
    protected boolean customListPending;
    private boolean isCloudListDownload;

    protected com.drateto.network.IObserver networkObserver;
    protected Handler mainHandler,//主要的Handler
            delayHandler,
            dataHandler;
    private Handler callBackCustomListHandler;//callback handler

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.CALL_CHANGE);
        function.switchDelayHint(false);
        mIsChangeStockDetail = false;

        // Sound state is reset only for custom lists, since only they feed soundItems.
        if (financeManager.isCustomList()) {
            // when leaving custom list, reset sound settings notification
            CommonInfo.isSoundSettingChanged = false;
            if (soundPlayer != null) {
                soundPlayer.stop();
                soundPlayer.setData(null);
            }
            if (soundItems != null) {
                soundItems.clear();
            }
        }

        AppInfo.info.putBoolean("IS_CUSTOM", false);
        // Overseas lists subscribe on "e", others per market, so the matching deregistration is
        // used.
        if (isOverSea)
            PublishTelegram.getInstance().deregister("e");
        else
            deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(networkObserver);
        // Pending messages are cleared so nothing queued runs against the torn-down view.
        callBackCustomListHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        financeManager.getIMPL().exit();

        isViewDestroyed = true;

        // Resetting to "NO" makes the next successful query reload sound data for every market.
        if (marketStocks != null) {
            for (int i = 0; i < marketStocks.length; i++)
                marketStocks[i][2] = "NO";
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Same reset as onDestroyView, so the flags end up "NO" on either teardown path.
        if (marketStocks != null) {
            for (int i = 0; i < marketStocks.length; i++)
                marketStocks[i][2] = "NO";
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The impl gets the back key first. Only if it does not consume it do
                // subscriptions and handlers get cleared before leaving.
                if (financeManager.getIMPL().onKeyDown(keyCode, event))
                    return true;
                deregisterMarketProduct();
                mainHandler.removeCallbacksAndMessages(null);
                delayHandler.removeCallbacksAndMessages(null);
                dataHandler.removeCallbacksAndMessages(null);

                goBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video keeps running when the pause comes from opening stock detail.
        if (!mIsChangeStockDetail) {
            VideoUtility.getInstance().VideoOnResume(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoUtility.getInstance().VideoOnResume(true);
        financeManager.getIMPL().ImplonResume();
        if (TradeImpl.accInfo.getTendyInfo() && (financeManager.isCustomList() || financeManager.isMyStockList()))
            initTendyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (financeManager != null)
            financeManager.getIMPL().saveData(outState);

        outState.putBundle("PositionTW", mPositionTW);
        outState.putBundle("mCustomItemData", customItemData);
        outState.putBundle("Position", positionBundle);

        // Sound lists of 110 or more items are not saved and must be rebuilt after restore.
        if (soundItems != null && soundItems.size() < 110)
            outState.putSerializable("SoundData", soundItems);

        outState.putInt("total", totalCount);
        outState.putInt("count", count);
        outState.putInt("len", pageSize);
        outState.putInt("startIndex", startIndex);
        outState.putInt("totalPage", totalPages);
        
        outState.putBoolean("isUSQuote", isUSQuote);
        outState.putBoolean("isFutures", isFutures);
        outState.putBoolean("isOption", isOption);
        outState.putBoolean("isCNQuote", isCNQuote);
        outState.putBoolean("isHKQuote", isHKQuote);
        
        outState.putBoolean("isOverSea", isOverSea);
    }

    @Override
    public void onStop() {
        super.onStop();
        financeManager.getIMPL().ImplonStop();
    }

    @Override
    public void onSyncComplete(ActionType actionType, boolean isSuccess) {
        Logger.L("onSyncComplete() == " + actionType + " , " + isSuccess);
        // The download flag clears whether or not the sync succeeded. A failed sync refreshes
        // nothing.
        isCloudListDownload = false;
        if (isSuccess)
            switch (actionType) {
                case Switch:
                    // Switch means another group is current, so its codes are reloaded before the
                    // refresh. Edit keeps the current codes.
                    stockCodes = customListHelper.getStockCodeArray(context, groupId);
                    refreshData();
                    break;
                case Edit:
                    refreshData();
                    break;
            }
    }

    protected void queryCustomStock(boolean relaunch) {
        Logger.L("queryCustomStock() == Dump mPositionList == ");
        Logger.L(Arrays.toString(stockCodes));
        Logger.L(" ===== Finish Dump mPositionList =====");

        if (stockCodes != null) {
            PublishTelegram puh = PublishTelegram.getInstance();
            marketStocks = puh.getMarketStocks2(stockCodes, true);
            customListPending = false;

            // the send id carries over to the next market when nothing new is sent
            int sendID = 0;
            for (int j = 0; j < marketStocks.length; j++) {
                if (marketStocks[j][1].length() > 0) {
                    String server_name = puh.getServerNameFromMarketType(marketStocks[j][0], true);
                    // Markets with no connection get placeholder items carrying only a code and an
                    // error text. No telegram is sent for them.
                    if (server_name.equals("NOCN") || server_name.equals("NOHK") || server_name.equals("NOUS")) {
                        STKItemArray array = new STKItemArray();
                        array.list = new ArrayList<>();
                        String[] sotcks = marketStocks[j][1].split(",");

                        for (int i = 0; i < sotcks.length; i++) {
                            STKItem item = new STKItem();
                            item.code = sotcks[i];

                            if (server_name.equals("NOCN"))
                                item.error = CommonUtility.getMessageProperties(context).getProperty("NO_CONNECT_CN");
                            else if (server_name.equals("NOHK"))
                                item.error = CommonUtility.getMessageProperties(context).getProperty("NO_CONNECT_HK");
                            else if (server_name.equals("NOUS"))
                                item.error = CommonUtility.getMessageProperties(context).getProperty("NO_CONNECT_US");

                            array.list.add(item);
                        }

                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = array;
                        dataHandler.sendMessage(msg);
                    } else {
                        int index = j;
                        sendID = puh.send(server_name, FunctionTelegram.getInstance().getSTK(marketStocks[j][1], listType), new ICallback() {
                            @Override
                            public void callback(TelegramData aData) {
                                // The dialog is dismissed before the destroyed check, so it closes
                                // even when the result is discarded.
                                function.dismissProgressDialog();
                                if (isDestroyed || hasMyStocks()) {
                                    return;
                                }
                                if (aData.gatewayCode == 0 && aData.peterCode == 0) {
                                    boolean flag = false;
                                    // Only responses whose packageNo was recorded in
                                    // selectedPositions are used. Replies from sends that were
                                    // never recorded are dropped here.
                                    for (int i = 0; i < selectedPositions.size(); i++) {
                                        if (selectedPositions.get(i) == aData.packageNo) {
                                            flag = true;
                                            break;
                                        }
                                    }

                                    if (!flag) {
                                        return;
                                    }

                                    Logger.L("queryCustomStock callback (" + aData.packageNo + ") == (START)");
                                    STKItemArray array = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(aData.content));
                                    if (array.count > 0) {
                                        // Sound data is loaded at most once per market until the
                                        // flag goes back to "NO" in onDestroyView or onDetach.
                                        boolean playSound = marketStocks[index][2].equalsIgnoreCase("NO")
                                                && financeManager.enablePlaySound();
                                        if (playSound) {
                                            if (array.list != null) {
                                                STKItem item;
                                                int i, pos, len = array.list.size();
                                                for (i = 0; i < len; i++) {
                                                    item = array.list.get(i);
                                                    // Every returned code must be a key in
                                                    // positionBundle. Bundle.getInt gives 0 for a
                                                    // missing key, and set() throws if pos is not below
                                                    // soundItems.size().
                                                    pos = positionBundle.getInt(item.code);
                                                    soundItems.set(pos, item);
                                                }
                                                soundPlayer.setData(soundItems);
                                            }

                                            marketStocks[index][2] = "YES";
                                        }
                                        boolean isOverSeaItem = false;
                                        if (array.list != null && !array.list.isEmpty() && STKItem.isOverseasItem(array.list.get(0))) {
                                            isOverSeaItem = true;
                                            markNoQuotePermission(array.list);
                                        }
                                        Message msg = new Message();
                                        // Real results use the telegram's packageNo as what. The
                                        // offline placeholder rows above use 0.
                                        msg.what = aData.packageNo;
                                        msg.obj = array;
                                        dataHandler.sendMessage(msg);

                                        if(!financeManager.isMyStockList()
                                        ){
                                            // save the custom list state in the background
                                            Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Any exception from the save is dropped and does
                                                        // not affect the rows already sent to dataHandler.
                                                        customListStore.saveCustomerListStockInfo(context, groupId, groupIds, array.list);
                                                    } catch (Exception ee) {
                                                    }
                                                }
                                            });
                                            thread.start();
                                        }
                                        // The check stops the same observer being added once per
                                        // market callback.
                                        if (!NetworkManager.getInstance().hasObserver(networkObserver)) {
                                            NetworkManager.getInstance().addObserver(networkObserver);
                                        }
                                        PublishTelegram publish = PublishTelegram.getInstance();
                                        // Domestic items subscribe on their own market server.
                                        // Overseas items use channel "e", which onDestroyView
                                        // deregisters as a whole.
                                        if (!isOverSea && !isOverSeaItem) {
                                            publish.register(publish.getServerNameFromMarketType(marketStocks[index][0], false), marketStocks[index][1]);
                                        } else if (!CommonInfo.enableOsfQuotationPermission) {
                                            publish.register("e", marketStocks[index][1]);
                                        } else {
                                            // 過濾 isQuoteRestricted
                                            StringBuilder filter = new StringBuilder();
                                            if (array.list != null && !array.list.isEmpty()) {
                                                for (STKItem stkItem : array.list) {
                                                    // When overseas quote permission is on, restricted
                                                    // items are left out of the subscription.
                                                    if (STKItem.isOverseasItem(stkItem) && !stkItem.isQuoteRestricted) {
                                                        filter.append(stkItem.code).append(",");
                                                    }
                                                }
                                            }
                                            // split drops the trailing empty entry, e.g.
                                            // "AAPL,MSFT," gives ["AAPL", "MSFT"].
                                            publish.register("e", filter.toString().split(","));
                                        }
                                        // loadedMarkets is a comma-joined list, e.g. "TW,US,",
                                        // matched by substring.
                                        if (!loadedMarkets.contains(marketStocks[index][0]))
                                            loadedMarkets += marketStocks[index][0] + ",";

                                        Logger.L("queryCustomStock callback (" + aData.packageNo + ") == (END)");
                                        dataReceived = true;
                                    }
                                }
                            }

                            @Override
                            public void callbackTimeout() {
                                function.dismissProgressDialog();
                                if (isDestroyed) {
                                    return;
                                }

                                ToastUtility.showMessage(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            }
                        });
                    }
                }
                // This check runs once per market row, not once after the loop. A skipped row
                // (empty codes or an NO* server) leaves sendID unchanged, so the same id can be
                // added again. That is harmless because the callback only tests membership.
                if (sendID < 0) {
                    ToastUtility.showMessage(context, getErrorMessage(sendID));
                    function.dismissProgressDialog();
                } else {
                    if (selectedPositions == null)
                        selectedPositions = new ArrayList<>();
                    selectedPositions.add(sendID);
                }

            }

        } else {
            function.dismissProgressDialog();
        }

        // The message is posted even when stockCodes is null.
        if (relaunch)
            mainHandler.sendEmptyMessageDelayed(6, 500L);
    }  // queryCustomStock

    @Override
    public void refreshAll(String subcoutry) {
        super.refreshAll(subcoutry);
        // Custom lists always refresh. Other lists refresh only when the sub-country matches their
        // quote type.
        if (isCustomList)
            sendTelegram();
        else {
            if (subcoutry.equals(SubBrokerageManager.ServerType.US.name()) && isUSQuote)
                sendTelegram();
            else if (subcoutry.equals(SubBrokerageManager.ServerType.HK.name()) && isHKQuote)
                sendTelegram();
            else if (subcoutry.equals(SubBrokerageManager.ServerType.CN.name()) && isCNQuote)
                sendTelegram();
        }
    }

    @Override
    public void refreshData() {
        DratetoLogger.log("refreshData()");
        // Skips the rebuild when a cloud refresh is running and the my-stock list already has
        // query params.
        if (isDestroyed || (myStockList != null && myStockList.getLastQueryStockParams() != null && refreshFromCloud)) {
            return;
        }

        initialListAdapter(customListHelper.getCustomList(context));
        loadGroupNames();
        shareName = getGroupName(groupId);

        mainHandler.sendEmptyMessage(26);

        financeManager.getIMPL().clearDiagramData();
        // soundItems is rebuilt in the same order and size as originalItems, which the index-based
        // set() in queryCustomStock relies on.
        soundItems.clear();
        soundPlayer.setData(null);
        if (originalItems != null) {
            for (int i = 0; i < originalItems.size(); i++) {
                // Each entry is a new STKItem, so replacing entries in soundItems leaves
                // originalItems untouched.
                STKItem item = new STKItem();
                STKItemUtility.copyItem(item, originalItems.get(i));
                soundItems.add(item);
            }
        }

        mainHandler.sendEmptyMessage(11);
    }

}
