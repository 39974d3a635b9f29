package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Funds flow of an index (MarketType "01ZZ" listed, else OTC): queries the index quote and shows
 * its price, volume and the inside / outside (sell / buy driven) volumes.
 */
public class IndexFundsFlow extends BaseFragment {
    protected boolean isLandscape;
    protected String marketType;
    private TextView nameView;
    private TextView priceView;
    private TextView volumeView;
    private TextView flowView;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        marketType = args != null ? args.getString("MarketType", "01ZZ") : "01ZZ";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        nameView = new TextView(inflater.getContext());
        priceView = new TextView(inflater.getContext());
        volumeView = new TextView(inflater.getContext());
        flowView = new TextView(inflater.getContext());
        root.addView(nameView);
        root.addView(priceView);
        root.addView(volumeView);
        root.addView(flowView);
        return root;
    }

    /** Asks the quote server for the index and shows the answer. */
    protected void queryData() {
        PublishTelegram publisher = PublishTelegram.getInstance();
        publisher.send(publisher.getServerName(marketType, true), FunctionTelegram.getInstance().getSTK(marketType), new ICallback() {
            @Override
            public void callback(TelegramData data) {
                if (data.gatewayCode != 0 || data.peterCode != 0) {
                    return;
                }
                final STKItemArray array = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                if (array == null || array.list == null || array.list.isEmpty()) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(array.list.get(0));
                    }
                });
            }

            @Override
            public void callbackTimeout() {
            }
        });
    }

    private void show(STKItem item) {
        if (nameView == null) {
            return;
        }
        nameView.setText(item.name);
        priceView.setText(item.deal + "  " + item.upDnPrice + " (" + item.range + ")");
        volumeView.setText(item.volume);
        flowView.setText(item.outsideVolume + " / " + item.insideVolume);
    }
}
