/*
 * Handles a click in the forward-order list. The first item forwards the stored event and bundle
 * unchanged. Any other item turns the order into a speed-order request: futures and options data
 * is trimmed first, the event is renamed "SpeedOrder" with a market type, and a copy of the bundle
 * is forwarded. Both paths then close the activity's forwardOrderDialog.
 */
package com.drateto.function.kernal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.ArrayList;

class TradeMainActivity$8 implements AdapterView.OnItemClickListener {
    /**
     * The event name, bundle and activity must all be set before a click, since nothing in this
     * class assigns them.
     */
    String eventName;
    Bundle orderBundle;

    TradeMainActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position == 0){
            activity.forwardOrder(eventName, orderBundle);
        }else{
            String forwardEventName = eventName;
            ArrayList<String> data = new ArrayList<>();
            if (eventName.equals("FO_Order_Future") || eventName.equals("FO_Order_Option")) {
                // FODATA must hold at least nine entries because FO_CP indexes element 8. The
                // rebuilt array keeps only those four fields, in this order, at indices 0 to 3.
                String[] foData = orderBundle.getStringArray("FODATA");
                data.add(foData[TradeMainActivity.FO_STOCKID]);
                data.add(foData[TradeMainActivity.FO_DATE]);
                data.add(foData[TradeMainActivity.FO_STPRICE]);
                data.add(foData[TradeMainActivity.FO_CP]);
                orderBundle.putStringArray("FODATA", data.toArray(new String[0]));
            }
            if(eventName.equals("SO_Order")){
                forwardEventName = "SpeedOrder";
                orderBundle.putParcelable("marketType", SpeedOrderMarket.STOCK);
            }else if(eventName.equals("FO_Order_Future")){
                forwardEventName = "SpeedOrder";
                orderBundle.putParcelable("marketType", SpeedOrderMarket.TW_FUTURES);
            }else if(eventName.equals("FO_Order_Option")){
                forwardEventName = "SpeedOrder";
                orderBundle.putParcelable("marketType", SpeedOrderMarket.TW_OPTIONS);
            }else if(eventName.equals("EO_Order") || eventName.equals("EO_Order_Future")){
                forwardEventName = "SpeedOrder";
                orderBundle.putParcelable("marketType", SpeedOrderMarket.OVERSEAS_FUTURES);
            }
            Bundle forward = new Bundle(orderBundle);
            activity.forwardOrder(forwardEventName, forward);
        }
        // This needs forwardOrderDialog to be non-null; clearing it afterwards drops the reference
        // to the closed dialog.
        activity.forwardOrderDialog.dismiss();
        activity.forwardOrderDialog = null;
    }
}
