package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Index quote list: the indices of getQuoteCodes() with the names of getTitleNames(), queried from
 * the quote server and shown in setColumnNum() columns (name, price, change). Tapping an index
 * opens StockDetail on it.
 */
public abstract class BaseIndexQuoteFrame extends BaseFragment {
    /** The config properties (index code and name lists). */
    protected Properties settings;
    private String[] quoteCodes;
    private String[] titleNames;
    private final ArrayList<STKItem> items = new ArrayList<>();
    private ItemAdapter adapter;
    private LayoutInflater inflater;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    protected abstract int getHeaderColor();

    protected abstract String[] getQuoteCodes();

    protected abstract String[] getTitleNames();

    public abstract int setColumnNum();

    public abstract AbsListView.LayoutParams setItemLayoutParams();

    public abstract int setItemResLayoutId();

    public abstract int setItemTextBackgroundColor(int position);

    public abstract int setItemTextColor();

    protected abstract void styleRow(View view, int position);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = configProperties;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        quoteCodes = getQuoteCodes();
        titleNames = getTitleNames();
        items.clear();
        for (int i = 0; i < quoteCodes.length; i++) {
            STKItem item = new STKItem();
            item.code = quoteCodes[i];
            item.name = i < titleNames.length ? titleNames[i] : quoteCodes[i];
            items.add(item);
        }

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        View header = new View(inflater.getContext());
        header.setBackgroundColor(getHeaderColor());
        root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        GridView gridView = new GridView(inflater.getContext());
        gridView.setNumColumns(setColumnNum());
        adapter = new ItemAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "StockDetail");
                Bundle config = new Bundle();
                config.putParcelableArrayList("ItemSet", new ArrayList<>(items));
                config.putInt("ItemPosition", position);
                bundle.putBundle("Config", config);
                function.doFunctionEvent(bundle);
            }
        });
        root.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        queryData();
        return root;
    }

    /** Asks the quote server for all index codes and fills the rows from the answer. */
    protected void queryData() {
        if (quoteCodes == null || quoteCodes.length == 0) {
            return;
        }
        StringBuilder codes = new StringBuilder();
        for (String code : quoteCodes) {
            if (codes.length() > 0) {
                codes.append(",");
            }
            codes.append(code);
        }
        PublishTelegram publisher = PublishTelegram.getInstance();
        publisher.send(publisher.getServerName(quoteCodes[0], true), FunctionTelegram.getInstance().getSTK(codes.toString()), new ICallback() {
            @Override
            public void callback(final TelegramData data) {
                if (data.gatewayCode != 0 || data.peterCode != 0) {
                    return;
                }
                final STKItemArray array = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setData(array);
                    }
                });
            }

            @Override
            public void callbackTimeout() {
            }
        });
    }

    private void setData(STKItemArray array) {
        if (array == null || array.list == null) {
            return;
        }
        for (STKItem item : array.list) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).code.equals(item.code)) {
                    if (item.name == null || item.name.length() == 0) {
                        item.name = items.get(i).name;
                    }
                    items.set(i, item);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(setItemResLayoutId(), parent, false);
            }
            STKItem item = items.get(position);
            TextView text = (TextView) convertView.findViewById(R.id.item);
            StringBuilder line = new StringBuilder(item.name == null ? item.code : item.name);
            if (item.deal != null) {
                line.append("  ").append(item.deal);
            }
            if (item.upDnPrice != null) {
                line.append("  ").append(item.upDnPrice);
            }
            if (item.range != null) {
                line.append(" (").append(item.range).append(")");
            }
            text.setText(line.toString());
            text.setTextColor(setItemTextColor());
            text.setBackgroundColor(setItemTextBackgroundColor(position));
            convertView.setLayoutParams(setItemLayoutParams());
            styleRow(convertView, position);
            return convertView;
        }
    }
}
