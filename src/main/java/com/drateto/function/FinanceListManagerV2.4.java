package com.drateto.function;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.IObserver;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.view.FinanceListImpl;
import com.drateto.function.view.FinanceManager;
import com.drateto.network.Logger;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoExpandableListViewDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceListManagerV2 extends BaseFragment implements ICloudGroupAssistant, ICloudSyncListener, ITradeNotification, IObserver {
    protected String[] columnNames;
    protected String[] columnLabels;
    protected boolean customGroupEnabled;
    protected boolean crossExchangeEnabled;
    protected String marketType;
    protected boolean flagY1;
    protected boolean flagJ1;
    protected boolean extraCloudGroup;
    protected String[] groupIds;
    protected String shareName;
    protected HashMap<String, ArrayList<GroupData>> groupDataMap;
    protected FinanceManager financeManager;
    protected String[] customGroupParts;
    protected String defaultTitle2;
    protected Map<String, DratetoExpandableListViewDialog.Builder.groupsAction> groupActions;
    protected HashMap<String, ArrayList<String>> groupCodeMap;
    protected ITradeMyStockList myStockList;
    protected Bundle groupNameBundle;
    protected Bundle positionBundle;
    protected String[] stockCodes;
    protected String[] originalPositionCodes;
    protected ArrayList<STKItem> stockItems;
    protected ArrayList<STKItem> originalItems;
    protected int changeTimes;
    protected int maxPages;
    protected StringBuilder textBuilder;
    protected DratetoDialog dialog;
    protected Handler mainHandler;
    protected String groupId;
    protected PublishTelegram.MarketName marketName;
    protected View rootView;
    protected View editButton;
    protected View modeButton;
    protected int buttonSize;
    private int nowPage;
    protected View footerView;
    protected View loadingView;
    protected View headerView;
    protected View contentView;
    protected String loadedMarkets;
    protected final int baseValue;
    private boolean isUSQuote;
    private boolean isFutures;
    private boolean isCNQuote;
    private boolean isHKQuote;

    private class GroupData {
        String groupName;
        String groupCode;
        String groupCode2;

    }

    protected void setupRefreshButton() {
        editButton.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = editButton.getLayoutParams();
        params.width = params.height = buttonSize;
        editButton.setBackgroundResource(R.drawable.b_tbar_refresh);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh repeats the last stock query only when one exists. Rapid repeat taps are
                // dropped.
                if (myStockList == null)
                    return;
                if (TradeImpl.other.isFastDoubleClick()) {
                    return;
                }
                MyStockParams params = myStockList.getLastQueryStockParams();
                if (params != null) {
                    myStockList.queryStockBackList(params, true);
                    financeManager.getIMPL().setTitleStatus(null);
                }
            }
        });
    }

    /**
     * Keeps the mode in fragmentArgs as well, so it outlasts the field. "Custom" and
     * "ExtraCloudGroup" are always written as opposites.
     */
    protected void setExtraCloudGroup(boolean isExtraCloudGroup) {
        extraCloudGroup = isExtraCloudGroup;
        financeManager.setExtraGroupList(isExtraCloudGroup);
        if (isExtraCloudGroup) {
            fragmentArgs.putBoolean("Custom", false);
            fragmentArgs.putBoolean("ExtraCloudGroup", true);
            fragmentArgs.putString("MarketType", marketType);
            fragmentArgs.putString("ShareName", shareName);
        } else {
            fragmentArgs.putBoolean("Custom", true);
            fragmentArgs.putBoolean("ExtraCloudGroup", false);
            fragmentArgs.putString("MarketType", "");
            fragmentArgs.putString("ShareName", "");
        }
    }

    protected void setTitle(String title) {
        if (CommonInfo.showMode == 3) {
            ((TextView) rootView.findViewWithTag("Text")).setText(title);

        } else {
            TextView text = (TextView) rootView.findViewById(R.id.actionbar_title);
            // The title text is fitted to one third of the screen width.
            UICalculator.setAutoText(
                    text,
                    shareName,
                    (int) UICalculator.getWidth(activity) / 3,
                    UICalculator.getRatioWidth(activity, 15));
        }
    }

    protected String[] passThroughNames(String[] originalNames) {
        return originalNames;
    }

    /**
     * Appends one entry per cloud-group title after the existing names, in HashMap iteration
     * order, which is not stable. It also registers the sub-group picker action for each title.
     * groupCodeMap must already exist, and its entries are never cleared here.
     */
    protected String[] appendCloudGroupNames(String[] currentGroups) {
        if (groupDataMap == null || groupDataMap.size() <= 0) {
            return passThroughNames(currentGroups);
        }
        List<String> groupNames = new ArrayList<String>(Arrays.asList(currentGroups));
        // Actions are rebuilt on every call, so only titles from the current map stay selectable.
        groupActions = new HashMap<String, DratetoExpandableListViewDialog.Builder.groupsAction>();
        for (Map.Entry<String, ArrayList<GroupData>> entry : groupDataMap.entrySet()) {
            final String groupTitle = entry.getKey();
            final ArrayList<GroupData> subGroups = entry.getValue();
            groupNames.add(groupTitle);
            ArrayList<String> codes = new ArrayList<String>();
            for (GroupData each : subGroups) {
                codes.add(each.groupName);
            }
            groupCodeMap.put(groupTitle, codes);
            DratetoExpandableListViewDialog.Builder.groupsAction action = new DratetoExpandableListViewDialog.Builder.groupsAction() {
                @Override
                public boolean doSpcificAction(int i) {
                    FinanceListManagerV2.this.marketType = subGroups.get(i).groupCode;
                    FinanceListManagerV2.this.shareName = subGroups.get(i).groupName;
                    FinanceListManagerV2.this.financeManager.setCustomList(false);
                    FinanceListManagerV2.this.financeManager.setMyStockList(false);
                    setExtraCloudGroup(true);
                    TextView title;
                    if (CommonInfo.showMode == 3) {
                        title = (TextView) rootView.findViewWithTag("Text");
                        // The button views are looked up again because the action bar layout
                        // differs between showMode 3 and the other modes.
                        editButton = rootView.findViewWithTag("BtnRight");
                        modeButton = rootView.findViewById(R.id.actionbar_mode);
                        title.setText(shareName);

                    } else {
                        title = (TextView) rootView.findViewById(R.id.actionbar_title);
                        editButton = rootView.findViewById(R.id.actionbar_edit);
                        modeButton = rootView.findViewById(R.id.actionbar_mode);

                        UICalculator.setAutoText(
                                title,
                                shareName,
                                (int) UICalculator.getWidth(activity) / 3,
                                UICalculator.getRatioWidth(activity, 15));
                    }
                    if (CommonInfo.showMode == 3) {
                        editButton.setVisibility(View.GONE);
                    } else {
                        editButton.setVisibility(View.INVISIBLE);
                    }
                    // The quote request is sent only after the market type and the extra-group
                    // flags are set.
                    sendTelegram();
                    return true;
                }
            };
            groupActions.put(groupTitle, action);
        }
        return passThroughNames((String[]) groupNames.toArray(new String[groupNames.size()]));
    }

    /**
     * Builds display names in groupIds order. Ids that are not all digits keep their column name.
     * Each all-digit id consumes the next customGroupParts entry in turn, so customGroupParts
     * needs at least as many entries as there are all-digit ids.
     */
    protected String[] getEditedGroupNames() {
        String[] customGroupNames;
        if (customGroupHelper.isEditMtkGroupName(activity)) {
            customGroupNames = new String[columnNames.length];
            int customIndex = 0;
            for (int i = 0; i < groupIds.length; i++) {
                // The pattern also matches an empty id, which then takes a custom name too.
                if (!groupIds[i].matches("^[0-9]*$")) {
                    customGroupNames[i] = columnNames[i];
                    continue;
                }
                // With no colon, indexOf gives -1 and the whole entry is decoded as the name.
                int index = customGroupParts[customIndex].indexOf(":");
                try {
                    customGroupNames[i] = URLDecoder.decode(customGroupParts[customIndex].substring(index + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If UTF-8 decoding fails, this slot falls back to the stored column name
                    // while the custom index still advances.
                    customGroupNames[i] = columnNames[i];
                }
                customIndex++;
            }
        } else {
            customGroupNames = new String[columnNames.length];
            System.arraycopy(columnNames, 0, customGroupNames, 0, columnNames.length);
        }
        return customGroupNames;
    }


    protected void loadGroupNames() {
        groupNameBundle = portfolioHelper.getListNameTable(activity, EnumSet.CustomListType.ALL);
        ArrayList<String> mItems = portfolioHelper.getGidArray(activity, EnumSet.CustomListType.ALL);
        String[] originalGroupIds, cloudGroupIds, cloudGroupNames;

        // cloud groups are stored as "id:name" entries separated by '@'
        if (!textBuilder.toString().equals("")) {
            // Cloud groups arrive as "id:name" entries joined by '@'; an empty builder yields no
            // cloud groups rather than a single empty entry.
            cloudGroupIds = textBuilder.toString().split("@");
        } else {
            cloudGroupIds = new String[]{};
        }

        // Without a trade-3099 account, local groups come first and cloud groups follow. For
        // example, "12:Tech@34:Energy" appends ids "12","34" and labels "Tech","Energy".
        if (TradeImpl.account == null || !TradeImpl.account.isTrade3099()) {
            originalGroupIds = mItems.toArray(new String[mItems.size()]);
            cloudGroupNames = new String[cloudGroupIds.length];

            for (int j = 0; j < cloudGroupIds.length; j++) {
                int index = cloudGroupIds[j].indexOf(":");
                // An entry with no colon, or one starting with a colon, leaves its id null.
                if (index != -1 && index > 0) {
                    cloudGroupNames[j] = cloudGroupIds[j].substring(0, index);
                }
            }

            groupIds = new String[originalGroupIds.length + cloudGroupIds.length];
            for (int i = 0; i < originalGroupIds.length; i++) {
                groupIds[i] = originalGroupIds[i];

            }

            // Cloud ids take the slots after the local ids, so a cloud entry at position j lines
            // up with groupIds[local count + j].
            for (int j = originalGroupIds.length; j < groupIds.length; j++) {
                groupIds[j] = cloudGroupNames[j - originalGroupIds.length];
            }


            columnNames = new String[groupIds.length];

            for (int i = 0; i < originalGroupIds.length; i++) {
                columnNames[i] = groupNameBundle.getString(groupIds[i]);
            }

            for (int j = originalGroupIds.length; j < groupIds.length; j++) {
                int index = cloudGroupIds[j - originalGroupIds.length].indexOf(":");
                // The label is everything after the first colon. Without a colon the label stays
                // null.
                if (index != -1) {
                    columnNames[j] = cloudGroupIds[j - originalGroupIds.length].substring(index + 1, cloudGroupIds[j - originalGroupIds.length].length());
                }
            }

        } else {
            // With a trade-3099 account, cloud groups are ignored and a fixed "MyStock" group is
            // always appended last, labelled by the BACK_LIST_TITLE message.
            groupIds = new String[mItems.size() + 1];

            for (int i = 0; i < mItems.size(); i++) {
                groupIds[i] = mItems.get(i);
            }
            groupIds[groupIds.length - 1] = "MyStock";

            columnNames = new String[groupIds.length];
            for (int i = 0; i < groupIds.length - 1; i++) {
                columnNames[i] = groupNameBundle.getString(groupIds[i]);
            }
            columnNames[groupIds.length - 1] = TradeImpl.accInfo.getMessage("BACK_LIST_TITLE");
        }
    }

    protected void showGuideView() {
        DratetoPopwindow.getGuideView(activity,
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.diagram_guide));
    }

    /**
     * With no single market name, every non-empty entry of the comma-separated loaded market list
     * is deregistered.
     */
    protected void deregisterMarketProduct() {
        if (marketName == null) {
            if (loadedMarkets != null) {
                String[] markets = loadedMarkets.split(",");
                for (int i = 0; i < markets.length; i++) {
                    if (markets[i].length() > 0) {
                        PublishTelegram.getInstance().deregister(
                                PublishTelegram.getInstance().getServerNameFromMarketType(markets[i], false));
                    }
                }
            }
        } else {
            PublishTelegram.getInstance().deregister(
                    PublishTelegram.getInstance().getServerNameFromMarketTypeV2(marketName, false));
        }

    }

    /**
     * loadingView and footerView act as previous and next. The first page disables previous and
     * the last page disables next. With a single page, next stays enabled because the first-page
     * check wins.
     */
    protected void updatePageButtons() {
        if (footerView != null && loadingView != null) {
            loadingView.setClickable(true);
            footerView.setClickable(true);
            if (nowPage == 0) {
                loadingView.setEnabled(false);
                footerView.setEnabled(true);
            } else if (nowPage == maxPages - 1) {
                loadingView.setEnabled(true);
                footerView.setEnabled(false);
            } else {
                loadingView.setEnabled(true);
                footerView.setEnabled(true);
            }
        }
    }

    protected void toggleListMode(View modeButton) {
        int mode;
        SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
        preferenceManager.loadPreference();
        mode = preferenceManager.getInt("FinanceListMode", 0);

        // Modes 3 and 4 toggle against 0. Mode 5 cycles 0 → 3 → 4 → 0. Any other finance_mode
        // re-saves the stored mode unchanged.
        switch (CommonInfo.finance_mode) {
            case 4:
                if (mode == 4) {
                    modeButton.setBackgroundResource(R.drawable.btn_listview);
                    mode = 0;
                } else {
                    modeButton.setBackgroundResource(R.drawable.btn_listchartview);
                    mode = 4;
                }
                break;
            case 3:
                if (mode == 3) {
                    mode = 0;
                    modeButton.setBackgroundResource(R.drawable.btn_listview);
                } else {
                    mode = 3;
                    modeButton.setBackgroundResource(R.drawable.btn_gridview);
                }
                break;
            case 5:
                if (mode == 4) {
                    mode = 0;
                    // The dotted icons show until changeTimes passes 9, that is, for the first ten
                    // toggles.
                    modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_listview
                            : R.drawable.btn_listview_dot);
                } else if (mode == 0) {
                    mode = 3;
                    modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_gridview
                            : R.drawable.btn_gridview_dot);
                } else {
                    mode = 4;
                    modeButton.setBackgroundResource(changeTimes > 9 ? R.drawable.btn_listchartview
                            : R.drawable.btn_listchartview_dot);
                }
                // The counter is persisted so the dotted hint does not restart on the next launch.
                changeTimes++;
                preferenceManager.putInt(
                        SharePreferenceKey.CHANGE_TIMES,
                        changeTimes);
                break;
        }
        preferenceManager.putInt("FinanceListMode", mode);
    }

    /**
     * sortType 0 keeps the original order, 1 sorts descending and any other value sorts ascending.
     * Sorting happens only when the current view is a FinanceListImpl.
     */
    protected void updatePositionList2(int sortType, String sortKey) {
        Logger.L("updatePositionList("
                + sortType + "," + sortKey + ") == originalItemData size = " + (originalItems == null ? "null" : originalItems.size()));

        if (positionBundle != null) {
            positionBundle.clear();
        }

        stockCodes = new String[originalItems.size()];
        ArrayList<STKItem> sortedList;

        if (sortType == 0) {
            sortedList = originalItems;
        } else {
            if (financeManager.getIMPL() instanceof FinanceListImpl) {
                boolean isAscending;
                if (sortType == 1) {
                    isAscending = false;
                } else {
                    isAscending = true;
                }
                sortedList = ((FinanceListImpl) financeManager.getIMPL()).sortData(originalItems, sortKey, isAscending);
            } else {
                sortedList = originalItems;
            }
        }

        // Each row is copied into a new STKItem, so stockItems never shares item objects with the
        // sorted list. An empty result leaves the previous stockItems in place.
        if (sortedList != null && sortedList.size() > 0) {
            stockItems.clear();
            for (int i = 0; i < sortedList.size(); i++) {
                STKItem item = new STKItem();
                STKItemUtility.copyItem(item, sortedList.get(i));
                stockItems.add(item);
            }
        }

        // positionBundle maps each stock code to its row index in the displayed order.
        for (int i = 0; i < stockItems.size(); i++) {
            positionBundle.putInt(stockItems.get(i).code, i);
            // stockCodes was sized from originalItems. If that list was empty but older stockItems
            // remain, it is resized to fit them.
            if (stockCodes.length == 0) {
                stockCodes = new String[stockItems.size()];
            }
            stockCodes[i] = stockItems.get(i).code;
        }
    }

    @Override
    public String getMarket() {
        // flagJ1 takes precedence over the CN, US and HK quote flags. Anything else gives an empty
        // market.
        if (flagJ1) {
            return "10";
        } else if (isCNQuote) {
            return "CN";
        } else if (isUSQuote) {
            return "US";
        } else if (isHKQuote) {
            return "09";
        }
        return "";
    }

    protected void goBack() {
        // With no back stack, or when this page was opened as the first view, leaving goes to Menu
        // instead of popping.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            switchFragment("Menu", bundle);
        } else {
            if (fragmentArgs.getBoolean("firstView", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                switchFragment("Menu", bundle);
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    protected void hideUpDnPageLayout() {
        if (CommonInfo.showMode == 3) {
            rootView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
        } else if ((flagY1 && crossExchangeEnabled) || financeManager.isCustomList() || financeManager.isMyStockList()) {
            // zoom buttons stay visible
        } else {
            // INVISIBLE keeps the buttons' space so the action bar layout does not shift.
            if (rootView.findViewById(R.id.actionbar_zoom_left) != null) {
                rootView.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);
            }
            if (rootView.findViewById(R.id.actionbar_zoom_right) != null) {
                rootView.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void initialListAdapter(Bundle groupBundle) {
        // Stock codes for the group are stored under the group id. A missing entry means an empty
        // group.
        stockCodes = groupBundle.getStringArray(groupId);
        if (stockCodes == null) {
            originalPositionCodes = new String[0];
            stockItems = new ArrayList<STKItem>();
        } else {
            // This copy keeps the original positions intact when stockCodes is later replaced or
            // reordered.
            originalPositionCodes = Arrays.copyOf(stockCodes, stockCodes.length);
        }

        financeManager.getIMPL().setOriginalPositionList(originalPositionCodes);

        rebuildItemLists(stockCodes);


        // Message 10 is posted only after the item lists are rebuilt, so the handler sees the new
        // data.
        Message msg = Message.obtain(mainHandler, 10);
        msg.setData(groupBundle);
        mainHandler.sendMessage(msg);
    }

    /**
     * The field or the saved argument can each mark the extra cloud-group mode.
     */
    protected boolean isExtraCloudGroup() {
        if (extraCloudGroup) {
            return true;
        } else {
            if (fragmentArgs.getBoolean("ExtraCloudGroup", false)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFuturesPage() {
        return isFutures;
    }
}
