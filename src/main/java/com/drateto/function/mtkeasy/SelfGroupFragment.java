/*
 * Shows a set of stock items twice, as a one-column ListView and a two-column GridView, each
 * driven by its own adapter that reads the same itemSet. onCreateView inflates the layout,
 * attaches both adapters, and then refills itemSet with three identical STKItem entries. Each
 * adapter's getCount and getItem come straight from itemSet, so both views always show the same
 * rows in the same order. For each row, getView reuses a recycled view when one is offered, keeps
 * its child views in a ViewHolder stored as the view's tag, and writes the item's name, code, buy
 * price, up/down price and range into the text fields.
 */
package com.drateto.function.mtkeasy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpGet;
import com.drateto.network.DratetoHttpParams;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;

public class SelfGroupFragment extends BaseFragment {
    private static String TAG = SelfGroupFragment.class.getSimpleName();
    private final boolean DEBUG = false;

    private View layout_2 ;
    private ListView selfListView ;
    private  GridView selfGridView ;
    /**
     * Both adapters read from this one list, so any change to it changes both views. Adapter
     * positions are plain indexes into it.
     */
    private ArrayList<STKItem> itemSet  = new ArrayList<>();
    private SelfListAdapter listAdapter ;
    private SelfGridAdapter gridAdapter ;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Loads the message and config property sets into the inherited fields before any view is
        // built.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        layout_2 = inflater.inflate(R.layout.selfchoose_each_mainlayout, container, false);
        selfListView = layout_2.findViewById(R.id.self_group_listview);
        selfGridView = layout_2.findViewById(R.id.self_group_gridview);

        listAdapter = new SelfListAdapter(activity);
        gridAdapter = new SelfGridAdapter(activity);
        // With two columns the three items fill one full row and half of a second.
        selfGridView.setNumColumns(2);
        // An opaque ARGB colour that the grid uses as its scrolling cache hint.
        selfGridView.setCacheColorHint(0xff1a2125);
        selfListView.setAdapter(listAdapter);
        selfGridView.setAdapter(gridAdapter);

        // Clearing first keeps the count at three each time the view is rebuilt on the same
        // fragment instance. Without it a second onCreateView would append three more, giving six.
        itemSet.clear();
        // Adds three entries that all have the same field values.
        for(int i = 0 ; i <3 ; i++) {
            STKItem item = new STKItem() ;
            item.name = "樣本" ;
            item.code = "Sample" ;
            item.marketType = "1" ;
            item.buy = "100";
            item.sell = "100";
            item.upDnPrice = "10" ;
            item.range = "1" ;
            itemSet.add(item) ;
        }


        return layout_2;
    }


    /**
     * Binds itemSet to the list row layout. getItemId returns the position, so an id names a slot
     * and not a particular item.
     */
    private class SelfListAdapter extends BaseAdapter {
        private Activity activity;
        public SelfListAdapter(Activity a){
            super();
            activity = a;
        }

        @Override
        public int getCount() {
            return itemSet.size();
        }

        @Override
        public Object getItem(int position) {
            return itemSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no recycled row. The row is inflated without being
            // attached, because the ListView adds it itself. Its child views are looked up once
            // and kept in the tag, so later reuse skips findViewById.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.easy_selfpage_adapter_layout,
                        parent, false);
                holder.productName = (TextView) convertView.findViewById(R.id.easy_list_productname);
                holder.productCode = convertView.findViewById(R.id.easy_list_productcode);
                holder.price = convertView.findViewById(R.id.self_price_txt);
                holder.upDn = convertView.findViewById(R.id.self_updn_txt);
                holder.range = convertView.findViewById(R.id.self_range_txt);
                holder.priceLine = convertView.findViewById(R.id.easy_price_line);
                holder.upDnLine = convertView.findViewById(R.id.easy_updn_line);
                holder.rangeLine = convertView.findViewById(R.id.easy_range_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is rewritten on each call, recycled rows included, so no text from the
            // row's earlier item is left behind. The price field shows the buy value, not sell.
            holder.productName.setText(itemSet.get(position).name);
            holder.productCode.setText(itemSet.get(position).code);
            holder.price.setText(itemSet.get(position).buy);
            holder.upDn.setText(itemSet.get(position).upDnPrice);
            holder.range.setText(itemSet.get(position).range);

            return convertView;
        }
    }

    /**
     * Same scheme as the list adapter, but with the grid cell layout and its view ids. A cell is
     * bound from the same five STKItem fields.
     */
    private class SelfGridAdapter extends BaseAdapter {
        private Activity activity;
        public SelfGridAdapter(Activity a){
            super();
            activity = a;
        }

        @Override
        public int getCount() {
            return itemSet.size();
        }

        @Override
        public Object getItem(int position) {
            return itemSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.easy_selfpage_gridadapter_layout,
                        parent, false);
                holder.productName = (TextView) convertView.findViewById(R.id.gridproduct_name);
                holder.productCode = convertView.findViewById(R.id.gridproduct_code);
                holder.upDnImage = convertView.findViewById(R.id.updn_img);
                holder.price = convertView.findViewById(R.id.easy_product_price);
                holder.upDn = convertView.findViewById(R.id.easy_gridupdn);
                holder.range = convertView.findViewById(R.id.easy_gridchangepercent);
                holder.priceLine = convertView.findViewById(R.id.price_refreshline);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.productName.setText(itemSet.get(position).name);
            holder.productCode.setText(itemSet.get(position).code);
            holder.price.setText(itemSet.get(position).buy);
            holder.upDn.setText(itemSet.get(position).upDnPrice);
            holder.range.setText(itemSet.get(position).range);

            return convertView;
        }
    }



    /**
     * Caches the child views of one row or cell. Each adapter fills only the fields its layout
     * has: the list leaves upDnImage null, and the grid leaves upDnLine and rangeLine null.
     */
    private class ViewHolder {
        TextView productName ;
        TextView productCode ;
        ImageView upDnImage ;
        TextView price ;
        TextView upDn ;
        TextView range ;
        View priceLine ;
        View upDnLine ;
        View rangeLine ;
    }

    private void toDoHttpRequest() {
        DratetoHttpParams params = new DratetoHttpParams();
        params.url = "";
        params.callback = new IHttpCallback() {
            @Override
            public void callback(HttpData data) {
            }

            @Override
            public void exception(int linkID, String exceptionMessage){
                if( (linkID == -3) || (linkID == -4)) {
                    toDoHttpRequest();
                }
                else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,
                                    messageProperties.getProperty("TW_INTERNET_UNCONNECT", "網路訊號不穩，請稍候重連線"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        params.C2SDataType = 0;
        params.S2CDataType = 2;
        DratetoHttpGet get = new DratetoHttpGet(params);
        Thread t = new Thread(get);
        t.start();
    }
}
