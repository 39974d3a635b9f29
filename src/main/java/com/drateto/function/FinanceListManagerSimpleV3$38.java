/*
 * Handles the results of adding a product to a group, for FinanceListManagerSimpleV3. Both handled
 * message codes save the product under the bundle's GSN, copy it to the phone database, rebuild
 * the widget stock-name store when an app widget exists, and report an Edit to an ITradeCloud
 * activity. Code 101 also updates the group's count label, shows a toast and saves the visible
 * list. Code 102 instead calls reloadScreen, either once the cloud sync completes or at once when
 * doExtraAction returns false or the activity is not an ITradeCloud.
 */
package com.drateto.function;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.utility.DBUtility;

import java.util.ArrayList;

class FinanceListManagerSimpleV3$38 extends Handler {
    final FinanceListManagerSimpleV3 manager;

    FinanceListManagerSimpleV3$38(FinanceListManagerSimpleV3 manager) {
        this.manager = manager;
    }

    /**
     * Does nothing unless the "Custom" flag is set. Otherwise it sets column 2 of each market
     * stock row to "NO" and saves the list on screen under the current group. When the selected
     * group is the current custom
     * tab, it also relabels the tab as name(size/max), e.g. "Group(12/50)".
     */
    final void reloadScreen(String selected) {
        if (this.manager.arguments.getBoolean("Custom", false)) {
            int maxGroupProductCounts = this.manager.z0.getGroupMaxCounts(selected);

            if (this.manager.matketStocks != null) {
                for (int i = 0; i < this.manager.matketStocks.length; i++) {
                    this.manager.matketStocks[i][2] = "NO";
                }

            }

            // Message 15 is posted before the list is saved under gid, so both follow the "NO"
            // reset of column 2.
            this.manager.handler.sendEmptyMessage(15);
            this.manager.z0.saveCustomerListStockInfo(this.manager.activity, this.manager.gid, this.manager.stkItemArray.list);

            if ((this.manager.arguments.getBoolean("Custom", false)) && (selected.equals(this.manager.mGidArray[this.manager.customIndex]))) {
                ArrayList groupList = this.manager.z0.getGidArray(this.manager.activity, EnumSet.CustomListType.ALL);
                TextView lbl = (TextView) this.manager.layout_2.findViewWithTag("Custom" + this.manager.customIndex);
                String groupName = this.manager.mCustomGroupName.getString(this.manager.mGidArray[this.manager.customIndex]);
                String newLabel = groupName + "(" + this.manager.y0.getCustomListSize((String) groupList.get(this.manager.customIndex)) + "/" + maxGroupProductCounts + ")";
                lbl.setText(newLabel);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every message reaching this handler must carry a String[] of at least three items,
        // because param[2] is read before the switch. param[0] is the product name for the toast,
        // param[1] the value saved with GSN, and param[2] the group id.
        String[] param = (String[]) msg.obj;
        int maxGroupProductCounts = this.manager.z0.getGroupMaxCounts(param[2]);

        // Any other what value does nothing after the max-count lookup.
        switch (msg.what) {
            case 101:
                this.manager.y0.updateAndSaveData(this.manager.activity, msg.getData().getString("GSN"), param[1], null);
                Utility.updateToPhoneDatabase(this.manager.activity, msg.getData().getString("GSN"), param[1]);
                // Count labels are indexed by group id minus one, so group "3" updates
                // groupCountTV[2]; param[2] must parse as an integer from 1 up.
                this.manager.groupCountTV[(Integer.valueOf(param[2]).intValue() - 1)].setText(this.manager.y0.getCustomListSize(param[2]) + "");
                // The format gets the product name and the group's display name; duration 0 is
                // Toast.LENGTH_SHORT.
                Toast.makeText(this.manager.activity, String.format(this.manager.messageProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), new Object[]{param[0], this.manager.z0.getCustomListName(this.manager.activity, param[2])}), 0).show();

                // Mark the group as full once it reaches its limit
                if (this.manager.y0.getCustomListSize(param[2]) == maxGroupProductCounts) {
                    // The count label's parent FrameLayout takes the full-group background.
                    FrameLayout ly = (FrameLayout) this.manager.groupCountTV[(Integer.valueOf(param[2]).intValue() - 1)].getParent();
                    ly.setBackgroundResource(R.drawable.phone_alarm_d);
                }

                // The stored stock-name entry keyed by prodID and uniqueID is deleted first, then
                // written again for the current gid.
                if (true == CommonInfo.hasAppWidget) {
                    DBUtility.deleteData(this.manager.activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    this.manager.z0.saveCustomerListStockName(this.manager.activity, this.manager.gid);
                }
                this.manager.z0.saveCustomerListStockInfo(this.manager.activity, this.manager.gid, this.manager.stkItemArray.list);
                // The sync listener here ignores its result; case 101 never calls reloadScreen.
                if ((this.manager.activity instanceof ITradeCloud)) {
                    ((ITradeCloud) this.manager.activity).doExtraAction(param[2], ICloudSyncListener.ActionType.Edit, new ICloudSyncListener(){
	                    public void onSyncComplete(ActionType actionType, boolean status){}
                    });
                }
                return;
            case 102:
                this.manager.y0.updateAndSaveData(this.manager.activity, msg.getData().getString("GSN"), param[1], null);
                Utility.updateToPhoneDatabase(this.manager.activity, msg.getData().getString("GSN"), param[1]);

                if (true == CommonInfo.hasAppWidget) {
                    DBUtility.deleteData(this.manager.activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    this.manager.z0.saveCustomerListStockName(this.manager.activity, this.manager.gid);
                }

                // A final copy so both the anonymous listener and the Runnable can capture the
                // group id.
                final String group = param[2];

                if ((this.manager.activity instanceof ITradeCloud)) {
                    boolean status = ((ITradeCloud) this.manager.activity).doExtraAction(group, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
	                    public void onSyncComplete(ActionType actionType, boolean status) {
		                    // reloadScreen sets a TextView's text, so the reload is posted to the
		                    // UI thread via runOnUiThread.
		                    FinanceListManagerSimpleV3$38.this.manager.activity.runOnUiThread(new Runnable() {
			                    public void run() {
				                    FinanceListManagerSimpleV3$38.this.reloadScreen(group);
			                    }
		                    });
	                    }
                    });
                    // Reload right away when the cloud sync did not take over
                    if (!status) {
                        reloadScreen(group);
                    }
                } else {
                    // Activities without cloud sync reload at once with the same group id.
                    reloadScreen(param[2]);
                }
        }
    }
}
