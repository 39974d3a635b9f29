package com.drateto.function.fondation.detail;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.variable.object.GfqsObject;

import java.util.ArrayList;

/**
 * Fund holdings tab (query type "4"): one row per holding of root.item, its name (t) with its
 * share (c1, in %) and the value c2.
 */
public class FondationDetailHoldingStock extends FondationDetailUtil {
    private final ArrayList<String> mRows = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    void handleQueryMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            if (mLoadState < 5) {
                sendTelegram();
                mLoadState++;
            } else {
                handleTimeout();
            }
        } else if (msg.what == 1) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    String getQueryType() {
        return "4";
    }

    @Override
    String getQueryCode() {
        return "AFData";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLazyLoad = true;
        super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = new ListView(inflater.getContext());
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, mRows);
        listView.setAdapter(mAdapter);
        sendTelegram();
        return listView;
    }

    @Override
    void handleFondationData(GfqsObject data) {
        if (data.content == null) {
            mHandler.sendEmptyMessageDelayed(0, 500);
            return;
        }
        JsonObject root = JsonParser.parseString(data.content).getAsJsonObject().getAsJsonObject("root");
        JsonArray items = root.getAsJsonArray("item");
        final ArrayList<String> rows = new ArrayList<>();
        if (items == null) {
            rows.add("--");
        } else {
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                rows.add(text(item, "t") + "  " + text(item, "c1") + "%  " + text(item, "c2"));
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRows.clear();
                mRows.addAll(rows);
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    private static String text(JsonObject item, String key) {
        return item.get(key) == null || item.get(key).getAsString().trim().equals("") ? "--" : item.get(key).getAsString();
    }
}
