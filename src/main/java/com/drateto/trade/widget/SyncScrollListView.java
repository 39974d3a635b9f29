package com.drateto.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that scrolls the lists added through addSyncScroll along with itself (the price column
 * and the call/put columns of the option board).
 */
public class SyncScrollListView extends ListView {

    private final List<SyncScrollListView> syncLists = new ArrayList<SyncScrollListView>();
    private boolean syncing;

    public SyncScrollListView(Context context) {
        this(context, null);
    }

    public SyncScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                syncOthers();
            }
        });
    }

    public void addSyncScroll(SyncScrollListView other) {
        if (other != null && other != this && !syncLists.contains(other)) {
            syncLists.add(other);
        }
    }

    private void syncOthers() {
        if (syncing) {
            return;
        }
        View first = getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        int position = getFirstVisiblePosition();
        for (SyncScrollListView other : syncLists) {
            View otherFirst = other.getChildAt(0);
            // a list already there is left alone: moving it again would lay it out again, and its
            // own scroll report would move this one back, without end
            if (other.syncing || (other.getFirstVisiblePosition() == position
                    && (otherFirst == null ? 0 : otherFirst.getTop()) == top)) {
                continue;
            }
            other.syncing = true;
            other.setSelectionFromTop(position, top);
            other.syncing = false;
        }
    }
}
