/*
 * Abstract editor page for one market's finance list. It shows an online list and a history list
 * over a single GeneralFinanceListItem and saves them as JSON. A subclass supplies only
 * showSearchWindow, and the chosen item comes back through onItemAdd. onItemAdd restores the item
 * from history if its code is already there, and otherwise appends it to the online list. Removing
 * an online row moves it to the front of history, which is trimmed to 10, and a history row's add
 * icon moves it back. The add button is disabled once the online list reaches 10, and
 * onHistoryBack reads that state to refuse restores.
 */
package com.drateto.trade.speedorder.financelist;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.R;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.financelist.helper.OnFinanceItemClickListener;
import com.drateto.trade.speedorder.financelist.helper.OnStartDragListener;
import com.drateto.trade.speedorder.financelist.helper.SimpleItemTouchHelperCallback;
import com.drateto.trade.speedorder.widget.FinanceListViewLinearLayoutManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.List;

import org.json.JSONObject;

public abstract class FinanceListViewPage extends LinearLayout implements OnStartDragListener, OnFinanceItemClickListener, IFinanceListViewPage, OnFinanceListItemSearchListener {

    private Context context;
    private View contentView;
    FinanceListEditItemAdapter onlineItemAdapter;
    /**
     * This is declared as a plain Adapter, but it is always a FinanceListEditItemAdapter, which is
     * why it is cast when the listener is set.
     */
    RecyclerView.Adapter historyItemAdapter;
    private ItemTouchHelper itemTouchHelper;
    RecyclerView onlineItemListView, historyItemListView;
    private SimpleItemTouchHelperCallback itemTouchHelperCallback;
    private View addProduct;
    private FinanceListHelper.GeneralFinanceListItem generalFinanceListItem;
    private SpeedOrderMarket market;
    private Handler handler;

    public FinanceListViewPage(Context context, FinanceListHelper.GeneralFinanceListItem generalFinanceListItem, SpeedOrderMarket market) {
        super(context);
        this.context = context;
        this.generalFinanceListItem = generalFinanceListItem;
        this.market = market;

        handler = new Handler(){
            public void handleMessage(android.os.Message msg) {

            };
        };

        // The layout is inflated into this view. The returned root is kept so later calls can find
        // the add button's label.
        contentView = obtainAndSetupLayout();

    }

    /**
     * Besides greying the button, this refreshes the history list so its rows rebind and hide
     * their add icons now that the online list holds 10.
     */
    private void disableAddProductButton() {
        addProduct.setEnabled(false);
        addProduct.setBackground(getResources().getDrawable(R.drawable.bg_dgray_sharp_corner_normal));
        ((TextView) contentView.findViewById(R.id.speedorder_finance_edit_add_button_text)).setTextColor(0xff82898c);
        historyItemAdapter.notifyDataSetChanged();
    }

    /**
     * Finds an item by code in the chosen list and returns its index. It returns -1 for a null
     * item or when no code matches.
     */
    private int getItemPosition(FinanceListHelper.FinanceListItem item, boolean isHistory){
        if(item == null) return -1;

        List<FinanceListHelper.FinanceListItem> list = isHistory ? generalFinanceListItem.historyItemList : generalFinanceListItem.onlineItemList;
        int i = 0;
        for (FinanceListHelper.FinanceListItem value :list) {
            if(value.code.equals(item.code)){
                return i;
            }
            i++;
        }

        return -1;
    }

    // 比較是否有相同 ID
    private boolean hasItem(FinanceListHelper.FinanceListItem newItem, boolean isHistory){
        // Searches history when isHistory is true and the online list otherwise, matching on code.
        List<FinanceListHelper.FinanceListItem> onlineItemList = generalFinanceListItem.onlineItemList;
        List<FinanceListHelper.FinanceListItem> itemList = isHistory ? generalFinanceListItem.historyItemList : onlineItemList;
        for (FinanceListHelper.FinanceListItem item: itemList) {
            if(item.code.equals(newItem.code)){
                return true;
            }
        }
        return false;
    }

    private View obtainAndSetupLayout(){
        // This view is passed as the root, so the layout is attached to the page and the
        // findViewById calls below search the page.
        contentView = View.inflate(context, R.layout.speedorder_financelist_edit_content, this);

        addProduct = contentView.findViewById(R.id.speedorder_finance_edit_add_button);
        final OnFinanceListItemSearchListener instance = this;
        addProduct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!addProduct.isEnabled()){
                    return;
                }
				
                showSearchWindow(instance);
            }
        });

        // The button starts disabled when the saved online list already holds exactly 10. The
        // styling matches disableAddProductButton but skips the history refresh, because the
        // adapters do not exist yet.
        if(generalFinanceListItem.onlineItemList.size() == 10){
            addProduct.setEnabled(false);
            addProduct.setBackground(getResources().getDrawable(R.drawable.bg_dgray_sharp_corner_normal));
            ((TextView) contentView.findViewById(R.id.speedorder_finance_edit_add_button_text)).setTextColor(0xff82898c);
        }

        onlineItemListView = (RecyclerView) findViewById(R.id.speedorder_finance_edit_online_item_list);
        historyItemListView = (RecyclerView) findViewById(R.id.speedorder_finance_edit_history_item_list);

        onlineItemAdapter = new FinanceListEditItemAdapter(context, this, generalFinanceListItem, false);
        onlineItemAdapter.setOnFinanceItemClickListener(this);
        onlineItemListView.setAdapter(onlineItemAdapter);
        onlineItemListView.setLayoutManager(new FinanceListViewLinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // The history adapter gets no drag listener, and its rows never show a drag handle.
        historyItemAdapter = new FinanceListEditItemAdapter(context, null, generalFinanceListItem, true);
        ((FinanceListEditItemAdapter)historyItemAdapter).setOnFinanceItemClickListener(this);
        historyItemListView.setAdapter(historyItemAdapter);
        historyItemListView.setLayoutManager(new FinanceListViewLinearLayoutManager(context, RecyclerView.VERTICAL, false));


        // 設定 ItemTouch
        itemTouchHelperCallback = new SimpleItemTouchHelperCallback(onlineItemAdapter);
        // Only the online list is attached to the ItemTouchHelper, so only it can be reordered by
        // dragging.
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(onlineItemListView);

        return contentView;
    }

    protected abstract void showSearchWindow(OnFinanceListItemSearchListener instance);

    @Override
    public String getJsonString() {
        Gson gson = new Gson();
        // A null model is saved as an empty JSON object; otherwise Gson writes both lists.
        if(generalFinanceListItem == null){
            return new JSONObject().toString();
        }
        return gson.toJson(generalFinanceListItem);
    }

    // 點選歷史紀錄項目時，將其移回線上監控
    @Override
    public void onHistoryBack(FinanceListHelper.FinanceListItem item, int position) {
        // A full online list disables the button, so the restore is refused here too, not just by
        // the hidden icon.
        if(!addProduct.isEnabled()){
            return;
        }

        // The history entry is removed by position before the item is appended online, and the
        // history list is redrawn without it.
        generalFinanceListItem.historyItemList.remove(position);
        historyItemAdapter.notifyDataSetChanged();
        onlineItemAdapter.onNewItem(item);

        // Reaching 10 through a restore locks the add button and hides the restore icons.
        if(onlineItemAdapter.getItemCount() == 10){
            disableAddProductButton();
        }
    }

    /////////////// 以下 function 來自 OnFinanceListItemSearchListener /////////////////////
    @Override
    public void onItemAdd(STKItem stkItem, Object itemFinanceListItemForSpeedOrder) {
        FinanceListHelper.FinanceListItem newItem = (FinanceListHelper.FinanceListItem) itemFinanceListItemForSpeedOrder;
        // If the code is already in history, the item goes through onHistoryBack. The history
        // entry's position is used, but the newly built item is what goes online, and no copy
        // remains in history.
        boolean hasItem = hasItem(newItem, true);
        if(hasItem) {
            int pos = getItemPosition(newItem,true);
            if(pos != -1) onHistoryBack(newItem, pos);
        }
        else { // 沒有在歷史紀錄裡面才 Add
            onlineItemAdapter.onNewItem(newItem);
        }

        // Checked again after either path, so adding the tenth item from search also locks the add
        // button.
        if(onlineItemAdapter.getItemCount() == 10){
            disableAddProductButton();
        }
    }

    @Override
    public void onItemRemoveSelected(FinanceListEditItemAdapter.FinanceListEditItemViewHolder holder, int position) {
        // Dragging is paused while a remove is pending. onItemRemoveCanceled, or onRemove once the
        // row is removed, turns it back on.
        itemTouchHelperCallback.setDragEnable(false);

    }

    @Override
    public void onItemRemoveCanceled(FinanceListEditItemAdapter.FinanceListEditItemViewHolder holder, int position) {
        // Re-enables the dragging that onItemRemoveSelected paused.
        itemTouchHelperCallback.setDragEnable(true);
    }

    @Override
    public void onStartDrag(FinanceListEditItemAdapter.FinanceListEditItemViewHolder holder) {
    }

    @Override
    public void onRemove(final RecyclerView.Adapter adapter, final int position) {
        // Online Item 按下 Remove 會到這個函數
        itemTouchHelperCallback.setDragEnable(true);

            // The count is checked before the removal. At exactly 10 the list drops to 9, so the
            // add button is restored to blue with white text.
            if(generalFinanceListItem.onlineItemList.size() == 10){
                addProduct.setEnabled(true);
                addProduct.setBackground(getResources().getDrawable(R.drawable.bg_blue_sharp_corner_normal));
                ((TextView)contentView.findViewById(R.id.speedorder_finance_edit_add_button_text)).setTextColor(Color.WHITE);
            }

        // 將刪除的項目放到歷史紀錄去
        FinanceListHelper.FinanceListItem item = generalFinanceListItem.onlineItemList.remove(position);
        // 歷史紀錄最多保留 10 筆
        if(generalFinanceListItem.historyItemList.size() == 10){
            // With history at 10, the oldest (last) entry is dropped before the removed item goes
            // to the front. This keeps the newest entries first and the list at 10.
            generalFinanceListItem.historyItemList.removeLast();
        }
        generalFinanceListItem.historyItemList.addFirst(item);

        // The adapter passed in is the online one. Redrawing history as well shows the moved item
        // and brings back the add icons now that the online count is below 10.
        adapter.notifyDataSetChanged();
        historyItemAdapter.notifyDataSetChanged();
    }

    // 儲存目前編輯結果
    @Override
    public void saveChange(){
        // 儲存
        String jsonString = getJsonString();
        // The save is keyed by the ID of the first user in UserGroup together with the page's
        // market.
        String id = UserGroup.getInstance().getUser(0).getID();
        FinanceListHelper.saveFinanceListItem(getContext(), id, jsonString, market);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // This is the OnStartDragListener hook that the online adapter calls on a drag-handle
        // press. It hands the row to the ItemTouchHelper.
        itemTouchHelper.startDrag(holder);
    }
}
