/*
 * Lists finance data and, for accounts where isTrade3099 is true, builds its group columns from
 * the stored code:name record behind a leading MyStock column. onActivityResult routes by request
 * code. Code 101 on a non-custom list sends the loaded stock items to the AddCustomList event, and
 * 100 applies pushed alert data and refreshes. Other codes register a dialog listener that sends
 * the chosen items to the same event. onGroupIdLoaded maps a loaded group id of "1" to "C".
 */
package com.drateto.mls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.FinanceListManagerV2;
import com.drateto.function.object.AppInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeAccount;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;

import java.util.ArrayList;
import java.util.List;

public class MLSFinanceListManagerV2 extends FinanceListManagerV2 {

    private boolean isModify;
    private int mTitleTapCount;
    private String mSortKey;


    @Override
    protected void loadGroupNames() {
        // Both helpers read the same stored record, so ids and titles line up: "1:Alpha,2:Beta"
        // gives groupIds [MyStock, 1, 2] and columnNames [the BACK_LIST_TITLE message, Alpha,
        // Beta]. A code stored without a name gets a null title. When the account is absent or
        // isTrade3099 is false, groupIds and columnNames are not set here.
        groupNameBundle = setListNameTable(activity);
        ArrayList<String> groupArray = setGidArray(activity);
        ITradeAccount tradeAccount = TradeImpl.account;
        if (tradeAccount != null && tradeAccount.isTrade3099()) {

            groupIds = new String[groupArray.size() + 1];
            for (int i = 0; i < groupArray.size() + 1; i++) {
                if (i == 0)
                    groupIds[i] = "MyStock";
                else
                    groupIds[i] = groupArray.get(i - 1);
            }

            columnNames = new String[groupIds.length];
            for (int i = 0; i < columnNames.length; i++) {
                if (i == 0)
                    columnNames[i] = TradeImpl.accInfo.getMessage("BACK_LIST_TITLE");
                else
                    columnNames[i] = groupNameBundle.getString(groupIds[i]);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after destruction are ignored, so no view or controller is touched.
        if (isDestroyed) {
            return;
        }
        // A null stockItems means the list data has not loaded yet, so a wait message is shown
        // instead of sending the AddCustomList event.
        if (!financeManager.isCustomList() && requestCode == 101) {

            if (stockItems == null) {
                ToastUtility.showMessage(activity, messageProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
            } else {
                Bundle bundle = new Bundle();

                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AddCustomList");

                Bundle config = new Bundle();
                config.putParcelableArrayList("ItemSet", stockItems);
                bundle.putBundle("Config", config);

                functionController.doFunctionEvent(bundle);
            }
        } else if (requestCode == 100) {
            // Applies the pushed alert data stored under PUSH_DATA, then refreshes the view with
            // false.
            Bundle bundle = AppInfo.info.getBundle("PUSH_DATA");
            financeManager.getIMPL().updateAlertItem(bundle);
            financeManager.getIMPL().refreshView(false);

        } else {
            // For any other request code, the dialog utility gets callbacks that show and hide the
            // progress dialog and forward the items to add through the same AddCustomList event;
            // resultCode is not checked in any branch.
            MyAddCustomDialogUtility.setOnListener(activity, new MyAddCustomDialogUtility.AddCustomInteface() {
                @Override
                public void dismissProgressBar() {
                    functionController.dismissProgressDialog();
                }

                @Override
                public void showProgressBar() {
                    functionController.showProgressDialog();
                }

                @Override
                public void changeToAddCustomList(final ArrayList<STKItem> add) {
                    Bundle bundle = new Bundle();

                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AddCustomList");

                    Bundle config = new Bundle();
                    config.putParcelableArrayList("ItemSet", add);
                    bundle.putBundle("Config", config);

                    functionController.doFunctionEvent(bundle);
                }
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The base class builds rootView. The title click listener is attached only for custom or
        // my-stock lists, and the view returned is the list implementation's view.
        super.onCreateView(inflater, container, savedInstanceState);
        View toptitle = rootView.findViewById(R.id.actionbar_title);
        if(financeManager.isCustomList()||financeManager.isMyStockList())
            toptitle.setOnClickListener(clickListener);

        return financeManager.getIMPL().getView();
    }

    /**
     * Uses the same record as setListNameTable and returns each entry's code, so "1:Alpha,2:Beta"
     * gives [1, 2].
     */
    public ArrayList<String> setGidArray(Context context) {
        ArrayList<String> resultArray = new ArrayList<String>();
        List<String> nameArray = new ArrayList<String>();
        String[] dataArray;
        String value = "";

        value = DBUtility.loadData(context, "SEC_LIST_NAME"
                + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

        dataArray = value.split(",");
        for (String data : dataArray)
            nameArray.add(data.split(":")[0]);

        resultArray.addAll(nameArray);

        return resultArray;
    }

    /**
     * Builds the code-to-name map; nameless entries are skipped, and a failed load leaves it
     * empty.
     */
    private Bundle setListNameTable(Context context)
    {
        Bundle result = new Bundle();

        String value = "";
        String[] dataArray = null;

        try {
            value = DBUtility.loadData(context, "SEC_LIST_NAME"
                    + "_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
            dataArray = value.split(",");
        } catch (Exception e) {

        }

        if (dataArray != null)
        {
            for (String data : dataArray) {
                String[] strings = data.split(":");
                if(strings.length > 1)
                    result.putString(strings[0], strings[1]);
            }
        }

        return result;
    }

    @Override
    protected void onGroupIdLoaded(String gid) {
        // Only "1" is remapped, to "C"; any other gid leaves groupId as it was.
        if (gid.equals("1"))
            groupId = "C";
    }
}
