package com.drateto.function.classical;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;
import java.util.ArrayList;

public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface, ITradeNotification {
    protected float itemHeight;
    protected ArrayList<STKItem> stockItems;

    private Bundle mCustomItemData;

    protected float flingThreshold;

    private Handler callBackCustomListHandler;
    String myStocks;
    private SoundPlayV3 mSoundPlay;
    private String[] mPositionList;
    private Bundle mPosition;
    private String fullGstks;
    String[] mGidArray;
    Bundle mCustomGroupName;

    String gid;
    String[] eachGroupName;

    protected class CustomAdapter extends BaseExpandableListAdapter {

        private ArrayList<STKItem> customAdapterItemData;
        /**
         * Defaults to the first page until setPageIndex is called.
         */
        private int pageIndex = 0;

        public void setPageIndex(int pageIndex){
            this.pageIndex = pageIndex;
        }

        public void setCustomAdapterItemData(ArrayList<STKItem> customAdapterItemData) {
            this.customAdapterItemData = customAdapterItemData;
        }

    }


    private class AdapterTitle extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // childPosition indexes mGidArray directly, so mGidArray must hold at least
            // getChildrenCount() entries, and each gid must have a name in mCustomGroupName.
            return mCustomGroupName.getString(mGidArray[childPosition]);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Colour, size and height are set only when a row is inflated, because recycled rows
            // keep them. The text is set on every call.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(
                        R.layout.list_finance_list_manager_group, parent, false);
                ((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize
                        (TypedValue.COMPLEX_UNIT_DIP, 20);
                // Rows take flingThreshold as their height.
                convertView
                        .setLayoutParams(new AbsListView.LayoutParams(
                                LayoutParams.MATCH_PARENT, (int) flingThreshold));
            }
            ((TextView)convertView.findViewWithTag("Text")).setText((String) getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Fixed at five group rows, independent of mGidArray's length.
            return 5;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // getGroupView takes its title from message properties, so no group object is needed.
            return null;
        }

        @Override
        public int getGroupCount() {
            // A single header group holds all the group rows.
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(
                        R.layout.list_finance_list_manager_group, parent, false);
                ((TextView)convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
                ((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
                ((TextView)convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                convertView
                        .setLayoutParams(new AbsListView.LayoutParams(
                                LayoutParams.MATCH_PARENT, (int) flingThreshold));
            }
            ((TextView)convertView.findViewWithTag("Text")).setText(getMessageProperties(mActivity).getProperty("CUSTOM_TITLE_MENU"));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Caches a stock row's child views so the row is not searched again on reuse.
     */
    private class ViewDataHolder {
        TextView titleText;
        DratetoTextView codeText;
        LinearLayout barContainer;
        KBar kBar;
        InOutBar inOutBar;
        TextView changeText;
        DratetoTextView priceText;
        TextView volumeText;
        TextView amountText;
        ImageView arrowIcon;
        ImageView alertIcon;
        ImageView flagIcon;
        FinanceTextView financeView;
        TextView errorText;
        TextView delayBubble;
    }


    protected class ViewAlertHolder {
		DratetoTextView alertName;
		DratetoTextView alertStatus;
		DratetoTextView alertDate;
	}


    public class SetGSTKSCallback implements ICallback {

        private String gstks;
        private String gsn;
        private STKItem item;

        public SetGSTKSCallback(String gstks, String gsn, STKItem item) {
            this.gstks = gstks;
            this.gsn = gsn;
            this.item = item;
        }

        @Override
        public void callback(TelegramData cbData) {
            // Only a reply with both peterCode and gatewayCode at 0 is acted on. Any other reply
            // does nothing here, so the progress dialog stays up.
            if(cbData.peterCode == 0 && cbData.gatewayCode == 0){
                // The sound flag is cleared only for a custom list opened without myStocks.
                // mPosition maps the stock code to an index in mPositionList, and that entry is
                // the key into mCustomItemData.
                if (mArguments.getBoolean("Custom") && myStocks == null) {
                    STKItem stkItem = (STKItem) mCustomItemData
                            .getParcelable(mPositionList[mPosition.getInt(item.code)]);
                    stkItem.soundOn = false;


                    if (mSoundPlay != null) {
                        mSoundPlay.updateData(mPosition.getInt(item.code), stkItem);
                    }

                }
                // The handler expects what 102 with obj {name, gstks, gid} and the request serial
                // under "GSN".
                String[] data = new String[3];
                data[0] = item.name;
                data[1] = gstks;
                data[2] = gid ;
                Message msg = new Message();
                msg.what = 102;
                msg.obj = data;
                Bundle bundle = new Bundle();
                bundle.putString("GSN", gsn);
                msg.setData(bundle);
                callBackCustomListHandler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            // Closes the progress dialog shown before the GSTKS request, then reports the timeout.
            mFunction.dismissProgressDialog();
            DialogUtility.showSimpleAlertDialog(mActivity,
                    getMessageProperties(mActivity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();

        }

    }

    class OnSTKLongClickListener implements OnLongClickListener {
        STKItem item;
        ImageView icon;
        private String gsn = "";
        private int groupPosition;

        public OnSTKLongClickListener(STKItem item, ImageView icon, int groupPosition) {
            this.item = item;
            this.icon = icon;
            this.groupPosition = groupPosition;
        }

        @Override
        public boolean onLongClick(View v) {
            // A value of "N" turns the menu off. A missing property reads as "" and keeps it on.
            // Returning true still consumes the long press, so no click follows it.
            if (mConfigProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "")
                    .equals("N")) {
                return true;
            }
            DratetoPopwindow.getCommonMenu(mActivity, item, mFunction, mArguments);
            DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {

                @Override
                public void onClickCallBack(String action, int position) {
                    if (action.equals("CUSTOM_DELETE")) {
                        // Rebuilds the group's code list without item.code, with a comma after
                        // every code, so "A,B,C" without B becomes "A,C,". Every copy of the code
                        // is dropped, and removing the only stock leaves "".
                        String[] s = mCustomStockHelper.getStockCodeArray(mActivity, gid);
                        StringBuilder builder = new StringBuilder("");
                        for (String stk : s) {
                            if (stk.equals(item.code)) {
                                continue;
                            }
                            builder.append(stk);
                            builder.append(",");
                        }
                        String trueGstks = mCustomStockHelper.editSTK(mActivity, gid,
                                builder.toString());

                        mFunction.showProgressDialog();
                        // The same serial goes into the request and into the callback, so the
                        // reply message can be matched to this request.
                        gsn = Utility
                                .getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
                        StringBuilder sb = new StringBuilder();
                        // Group names are joined with a trailing "@" each, so {"G1","G2"} gives
                        // "G1@G2@". With no names the string stays empty.
                        if (eachGroupName != null) {
                            for (String name : eachGroupName) {
                                sb.append(name);
                                sb.append("@");
                            }
                        } else {
                            sb.append("");
                        }
                        // Group names are included only when editing group names is enabled and
                        // CommonInfo.isTrade is false. The non-short-circuit & evaluates both
                        // operands.
                        fullGstks = Utility.getTrueGstks(mActivity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade, trueGstks, sb.toString());
                        String checkFull = TradeImpl.other.getFullGstks(fullGstks);
                        // A non-null full list from the trade side replaces both the request
                        // payload and the list passed to the callback.
                        if (checkFull != null) {
                            fullGstks = checkFull;
                            trueGstks = checkFull;
                        }

                        // An emptied list is only reported with the stored name and stock data.
                        // The request is still sent.
                        if (trueGstks != null && trueGstks.equals("")) {
                            CustomSimpleException.uncaughtException(new Exception("Custom Empty : FinanceListManagerViewPager"),
                                    mCustomNameHelper.getCustomNameData() + "," + mCustomStockHelper.getCustomStockData(mActivity).CustomListData);
                        }
                        PublishTelegram
                                .getInstance()
                                .send("S",
                                        FunctionTelegram
                                                .getInstance()
                                                .setGSTKS(
                                                        mActivity,
                                                        CommonInfo.prodID,
                                                        gsn,
                                                        fullGstks,
                                                        mCustomStockHelper.getDelStock(mActivity,
                                                                gid, item.code)),
                                        new SetGSTKSCallback(trueGstks, gsn, item));

                    } else {
                        if (mArguments.getBoolean("Custom")) {
                            // For a custom list the items are rebuilt in mPositionList order from
                            // mCustomItemData, so the menu action sees the current on-screen
                            // order.
                            ArrayList<STKItem> stockArray = new ArrayList<>();
                            for(String code : mPositionList) {
                                stockArray.add((STKItem) mCustomItemData.getParcelable(code));
                            }
                            Utility.CommonMenuAction(mActivity, gid, action,
                                    groupPosition, mArguments, mPositionList,
                                    mCustomItemData, stockArray, mFunction,
                                    item, icon);
                        } else {
                            Utility.CommonMenuAction(mActivity, gid, action,
                                    groupPosition, mArguments, mPositionList,
                                    mCustomItemData, stockItems, mFunction,
                                    item, icon);
                        }
                    }
                }

            });

            return true;
        }

    }
}
