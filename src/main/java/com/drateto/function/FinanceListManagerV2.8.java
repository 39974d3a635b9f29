package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.mtksmart.SmartInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.DratetoLogger;
import com.drateto.function.util.Utility;
import com.drateto.function.view.FinanceManager;
import com.drateto.network.ICallback;
import com.drateto.network.Logger;
import com.drateto.network.NetworkStatus;
import com.drateto.network.RD2Smart;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment that shows one stock group. Custom and my-stock lists are fetched in full by stock
 * code, grouped by market. Any other list is fetched one page at a time as a range of the market
 * given by marketType and listType.
 */
public class FinanceListManagerV2 extends BaseFragment implements ICloudGroupAssistant, ICloudSyncListener, ITradeNotification, IObserver {
    protected FinanceManager financeManager;
    protected int buttonSize;
    protected View contentView;
    protected View emptyView;
    protected String groupId;
    protected PublishTelegram.MarketName marketName;
    protected ArrayList<STKItem> stockItems;
    protected ArrayList<STKItem> cachedItems;
    protected ArrayList<STKItem> originalItems;
    protected String[] stockCodes;
    protected String[] originalPositionCodes;
    protected String[] groupIds;
    protected ITradeMyStockList myStockList;
    protected String marketType;
    protected String listType;
    protected int count;
    protected int totalCount;
    protected View rootView;
    protected int totalPages;
    protected View footerView;
    protected int startIndex;
    protected int pageSize;
    protected View modeButton;
    protected String shareName;
    protected int changeTimes;
    protected SoundPlayV3 soundPlayer;
    protected String[][] marketStocks;
    protected boolean isPageChanging;
    protected boolean isCrossExchangeList;
    protected boolean crossExchangeEnabled;
    public Boolean isCustomList;
    protected boolean customListPending;
    protected Bundle customItemData;
    protected Bundle positionBundle;
    protected final int HANDLER_QUERY_SCROLL;
    protected final int HANDLER_SET_TITLE;
    protected ICallback telegramCallback;
    protected Handler mainHandler;
    private Handler callBackCustomListHandler;

    /**
     * Sends the quote request for the current list. It does nothing once the fragment is
     * destroyed, because replies would update views that no longer exist.
     */
    protected void sendTelegram() {
        if (isDestroyed) return;
        boolean temp = financeManager.isCustomList(), isMyStock = financeManager.isMyStockList();
        Logger.L("sendTelegram() == isCustomList(" + temp + ") , isMyStockList(" + isMyStock + ")");


        if (temp || isMyStock) {
            if (hasMyStocks()) {
                String s = myStockList.getStocks();

                // An empty string or a literal pair of double quotes both count as no stocks.
                // Either one leads to the empty-list reset below.
                if (s.length() > 0 && !s.equals("\"\"")) {
                    String stocks[] = s.split(",");
                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                    // Each row pairs a market type in column 0 with that market's codes in column
                    // 1. One request goes to each market's own server.
                    marketStocks = publishTelegram.getMarketStocks2(stocks, true);

                    for (int i = 0; i < marketStocks.length; i++) {
                        // Rows with no codes are skipped, so no empty request is sent.
                        if (marketStocks[i][1].length() > 0) {
                            // 以所屬市場，向所屬伺服器索取資料
                            PublishTelegram.getInstance().send(publishTelegram.getServerNameFromMarketType(marketStocks[i][0], true), FunctionTelegram.getInstance().getSTK(marketStocks[i][1], null), telegramCallback);
                        }
                    }
                } else {
                    // Clearing the counts, dropping the cache and giving originalItems an empty
                    // list lets the view draw an empty list instead of stale rows.
                    totalCount = count = totalPages = 0;
                    cachedItems = null;
                    originalItems = new ArrayList<STKItem>();
                    customListPending = false;
                    mainHandler.sendEmptyMessage(16);
                    functionHost.dismissProgressDialog();
                    mainHandler.sendEmptyMessage(0);
                }

            } else {
                // The stock list is not available yet, so message 11 is posted after 100 ms rather
                // than sending now.
                mainHandler.sendEmptyMessageDelayed(11, 100);
            }
        } else {
            if (!TextUtils.isEmpty(marketType)) {
                functionHost.showProgressDialog();
                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                // 以所屬市場，向所屬伺服器索取資料
                String serverName = publishTelegram.getServerNameFromMarketTypeV2(marketName, true);
                // The offset is startIndex * pageSize. For example, startIndex 2 with pageSize 20
                // asks for 20 items starting at item 40.
                int ret = publishTelegram.send(serverName, FunctionTelegram.getInstance().getSTKRange(marketType, listType, startIndex * pageSize, pageSize ), telegramCallback);
                // A negative result means the send failed. The dialog opened above is closed here
                // so it does not stay on screen.
                if (ret < 0) {
                    ToastUtility.showMessage(activity, getErrorMessage(ret));
                    functionHost.dismissProgressDialog();
                }
            }
        }
    }


    protected void setBtnModeAttribute() {
        SharePreferenceManager spm = new SharePreferenceManager(activity);
        spm.loadPreference();
        ViewGroup.LayoutParams params = modeButton.getLayoutParams();
        // The mode button is kept square at buttonSize.
        params.height = params.width = buttonSize;

        // Mode 3 uses the grid icon, mode 0 the list icon and any other value the list-chart icon.
        // The dotted icon is used until changeTimes exceeds 9.
        int mode = spm.getInt("FinanceListMode", 0);

        if (mode == 3) {
            modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_gridview : R.drawable.btn_gridview_dot);
        } else if (mode == 0) {
            modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_listview : R.drawable.btn_listview_dot);
        } else {
            modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_listchartview : R.drawable.btn_listchartview_dot);
        }

        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is toggled before the position is read and the event is built, so the
                // reopened list starts at the row the user was on.
                toggleListMode(v);
                int position = financeManager.getIMPL().get_position();

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FinanceListManager");

                Bundle config = new Bundle();
                config.putString("Gid", groupId);
                config.putInt("LastPostion", position);
                // Custom is true for every list except my-stock. An extra cloud group sets it back
                // to false below.
                config.putBoolean("Custom", !financeManager.isMyStockList());
                config.putBoolean("Back", false);

                config.putBoolean("Reset", true);
                if (financeManager.isMyStockList()) {
                    config.putBoolean("showMyStockList", true);
                    config.putParcelable("QueryStockBackParams", myStockList.getLastQueryStockParams());
                } else if (isExtraCloudGroup()) {
                    config.putBoolean("Custom", false);
                    config.putBoolean("ExtraCloudGroup", true);
                    config.putString("MarketType", marketType);
                    config.putString("ShareName", shareName);
                }
                bundle.putBundle("Config", config);
                functionHost.doFunctionEvent(bundle);
            }
        });
    }

    private class GroupData {
        String groupCode;
        String groupName;
        String groupCode2;
    }

    protected void setDefaultData(int position) {
        // The stored group id is keyed by product and unique id. Subclasses see it through
        // onGroupIdLoaded before it reaches the list implementation.
        String gid = DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        groupId = gid;
        onGroupIdLoaded(gid);
        financeManager.getIMPL().setGid(groupId, groupIds);
        BehaviorUtility.getInstance().addToQueueWithInfo("FinanceListManagerA", "grp_id", groupId);

        // Nothing is loaded when there is no custom stock data.
        if (customStockManager.getCustomStockData(activity) != null) {

            DratetoLogger.log("setDefault("+position+")");

            if (originalItems == null) {
                originalItems = new ArrayList<STKItem>();
            } else {
                originalItems.clear();
            }

            if (!financeManager.isMyStockList()) { //自選股
                if (customItemData != null) customItemData.clear();
                if (positionBundle != null) positionBundle.clear();

                // Group ids containing "smart" are rebuilt from the RD2Smart setting file instead
                // of the saved custom list.
                if (groupId.contains("smart")) {
                    RD2Smart rd2Smart = RD2Smart.getInstance();
                    String s = rd2Smart.getSettingFileDateTime();

                    String j = rd2Smart.getSettingFileJson();
                    SmartInfo.checkSettingFile(j, s);
                    mainHandler.sendEmptyMessage(87);
                } else {
                    StockCodeBack(customStockManager.getCustomList(activity), position);
                }
            } else {
                if (hasMyStocks()) {

                    stockCodes = myStockList.getStocks().split(",");
                    // `originalPositionCodes=stockCodes;` 會指向固定值
                    originalPositionCodes = Arrays.copyOf(stockCodes, stockCodes.length);
                } else {
                    stockCodes = null;
                    originalPositionCodes = null;
                }
                // Positions are handed over before the item lists are rebuilt and the request is
                // sent, so both use the same order.
                financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
                rebuildItemLists(stockCodes);
                sendTelegram();
                mainHandler.sendEmptyMessage(10);
            }


        }
    }

    // 上下頁按鈕
    protected void showUpDnPageLayout() {
        if (CommonInfo.showMode == 3) {
            rootView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
            contentView = (DratetoButton) rootView.findViewWithTag("BtnZoomDown");
            // Each page button is a tenth of the screen width. For example, a 1080-pixel screen
            // gives 108 pixels.
            contentView.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10.0f);
            ((DratetoButton) contentView).setText(R.string.BtnPageUp);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons stop taking clicks until the new page arrives. This keeps a
                    // second tap from moving startIndex twice.
                    contentView.setClickable(false);
                    emptyView.setClickable(false);
                    financeManager.getIMPL().setTitleStatus(null);
                    isPageChanging = true;
                    // Saved positions belong to the old page, so they are cleared.
                    originalPositionCodes = null;
                    financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
                    startIndex-=1;
                    // Pending handler messages from the old page are dropped so they cannot act on
                    // the new one.
                    mainHandler.removeCallbacksAndMessages(null);
                    sendTelegram();
                }
            });

            emptyView = (DratetoButton) rootView.findViewWithTag("BtnZoomUp");
            emptyView.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10.0f);
            ((DratetoButton) emptyView).setText(R.string.BtnPageDown);  // 下頁
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Incrementing before or after the other steps has the same effect, because
                    // sendTelegram reads startIndex only at the end.
                    startIndex+=1;
                    contentView.setClickable(false);
                    emptyView.setClickable(false);
                    financeManager.getIMPL().setTitleStatus(null);
                    isPageChanging = true;
                    originalPositionCodes = null;
                    financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
                    mainHandler.removeCallbacksAndMessages(null);
                    sendTelegram();
                }
            });

            // Both buttons start disabled. The listeners only change whether they can be clicked,
            // not whether they are enabled.
            contentView.setEnabled(false);
            emptyView.setEnabled(false);
        } else {
            // Paging applies only to market-range lists that are not cross-exchange, or when
            // cross-exchange is off. Custom and my-stock lists are always fetched whole.
            if (!isCrossExchangeList || !crossExchangeEnabled) {
                if (!financeManager.isCustomList() && !financeManager.isMyStockList()) {

                    contentView = rootView.findViewById(R.id.actionbar_zoom_left);
                    emptyView = rootView.findViewById(R.id.actionbar_zoom_right);
                    contentView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                    ((DratetoActionBarButton) emptyView).setText(activity.getResources().getString(R.string.BtnPageDown));
                    ((DratetoActionBarButton) contentView).setText(activity.getResources().getString(R.string.BtnPageUp));

                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contentView.setClickable(false);
                            emptyView.setClickable(false);
                            financeManager.getIMPL().setTitleStatus(null);
                            isPageChanging = true;
                            originalPositionCodes = null;
                            financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
                            startIndex-=1;
                            mainHandler.removeCallbacksAndMessages(null);
                            sendTelegram();
                        }
                    });

                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startIndex+=1;
                            contentView.setClickable(false);
                            emptyView.setClickable(false);
                            financeManager.getIMPL().setTitleStatus(null);
                            isPageChanging = true;
                            originalPositionCodes = null;
                            financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);
                            mainHandler.removeCallbacksAndMessages(null);
                            sendTelegram();
                        }
                    });
                    contentView.setEnabled(false);
                    emptyView.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected void handleNetworkStatus(NetworkStatus message) {
        if (message.status == 0) {
            // Removing any queued message 27 first means status-0 events arriving within 100 ms
            // collapse into one message.
            mainHandler.removeMessages(27);
            mainHandler.sendEmptyMessageDelayed(27, 100);
        } else {
            // Any other status only closes the progress dialog.
            functionHost.dismissProgressDialog();
        }
    }

    @Override
    public void updateChange(EnumSet.ObserverType arg0, Bundle arg1, Bundle arg2) {
        if (arg0 == EnumSet.ObserverType.CALL_CHANGE) {
            // Status 0 clears the calling flag and status 2 sets it and resets the player. Other
            // values are ignored.
            int callStatus = arg1.getInt("CALL_STATUS_TYPE");

            switch (callStatus) {
                case 0:
                    if (soundPlayer != null) {
                        soundPlayer.isCalling = false;
                    }
                    break;
                case 2:
                    if (soundPlayer != null) {
                        soundPlayer.isCalling = true;
                        soundPlayer.reset();
                    }
                    break;
            }
        }
    }

    // Hook for subclasses, called with the group id loaded from storage
    protected void onGroupIdLoaded(String gid) {}


    /**
     * Reply handler for saving a group's stock list. On success it stores the list locally, then
     * reports the change through message 102.
     */
    public class SetGSTKSCallback implements ICallback {

        private String gsn;
        private String gstks;
        private STKItem item;

        public SetGSTKSCallback(String gsn, String gstks, STKItem item) {
            this.gsn = gsn;
            this.gstks = gstks;
            this.item = item;
        }

        @Override
        public void callback(TelegramData arg0) {
            // Replies can arrive after the fragment is destroyed.
            if (isDestroyed) return;
            // Only a reply with both codes zero changes stored data. Any other reply leaves
            // everything as it was.
            if (arg0.peterCode == 0 && arg0.gatewayCode == 0) {
                //更新 stockDB
                customStockManager.updateAndSaveData(activity, gsn, gstks, null);
                Utility.updateToPhoneDatabase(activity, gsn, gstks);

                // When an app widget exists, its cached stock names are deleted and rebuilt for
                // this group.
                if (true == CommonInfo.hasAppWidget) {
                    DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    customListHelper.saveCustomerListStockName(activity, groupId);
                }


                if (activity instanceof ITradeCloud) {
                    ITradeCloud cloud = (ITradeCloud) activity;
                    // Listeners are notified after the cloud sync finishes, whether or not it
                    // succeeded. If the action is not started, they are notified at once.
                    boolean ret = cloud.doExtraAction(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                        @Override
                        public void onSyncComplete(ICloudSyncListener.ActionType actionType, boolean isSuccess) {
                            notifyItemDelete(item, gsn, gstks, groupId);
                        }
                    });
                    if (!ret) {
                        notifyItemDelete(item, gsn, gstks, groupId);
                    }
                } else {
                    notifyItemDelete(item, gsn, gstks, groupId);
                }
            }
        }

        @Override
        public void callbackTimeout() {
            // The dialog is closed before the destroyed check so it never stays open after a
            // timeout.
            functionHost.dismissProgressDialog();

            if (isDestroyed) return;
            DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }

        private void notifyItemDelete(STKItem item, String gsn, String gstks, String groupID) {
            if (financeManager.isCustomList()) {
                // positionBundle maps a stock code to its index in stockItems. The sound for that
                // row is turned off.
                STKItem temp = stockItems.get(positionBundle.getInt(item.code));
                temp.soundOn = false;
                if (soundPlayer != null) {
                    soundPlayer.updateData(positionBundle.getInt(item.code), temp);
                }
            }

            // The message carries the stock name, the group id and the new stock list in that
            // order. The group's gsn travels in the message data.
            String strBuff[] = new String[3];
            strBuff[0] = item.name;
            strBuff[1] = groupID;
            strBuff[2] = gstks;

            Message msg = new Message();
            msg.what = 102;
            msg.obj = strBuff;

            Bundle bundle = new Bundle();

            bundle.putString("GSN", gsn);

            msg.setData(bundle);

            callBackCustomListHandler.sendMessage(msg);
        }
    }

}
