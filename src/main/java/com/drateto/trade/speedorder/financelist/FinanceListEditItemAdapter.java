/*
 * Drives one of the two lists in the finance-list editor. In the online list, rows can be dragged
 * to a new order and removed in two taps. In the history list, a row can be sent back to the
 * online list. The adapter holds the same LinkedList as the shared GeneralFinanceListItem, so
 * changes made here or by the page show up in the shared model directly. Row actions are passed to
 * an OnFinanceItemClickListener, which does the remove or restore itself. The adapter-wide
 * isReadyRemove flag blocks dragging while a remove confirmation is pending.
 */
package com.drateto.trade.speedorder.financelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drateto.trade.R;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.financelist.helper.ItemTouchHelperAdapter;
import com.drateto.trade.speedorder.financelist.helper.ItemTouchHelperViewHolder;
import com.drateto.trade.speedorder.financelist.helper.OnFinanceItemClickListener;
import com.drateto.trade.speedorder.financelist.helper.OnStartDragListener;
import com.drateto.widget.utility.DialogUtility;

import java.util.Collections;
import java.util.LinkedList;

public class FinanceListEditItemAdapter extends RecyclerView.Adapter<FinanceListEditItemAdapter.FinanceListEditItemViewHolder> implements ItemTouchHelperAdapter {

    private OnStartDragListener startDragListener;
    private Context context;
    private boolean isHistory = false; // true : 歷史紀錄; false : 線上監控
    /**
     * This is not a copy. The constructor points it at the history or online list owned by
     * generalFinanceListItem, so removals the page makes there are seen here at once.
     */
    private LinkedList<FinanceListHelper.FinanceListItem> itemList;
    private FinanceListHelper.GeneralFinanceListItem generalFinanceListItem;

    OnFinanceItemClickListener financeItemClickListener;

    // 是否已進入準備移除狀態
    boolean isReadyRemove;

    public void setOnFinanceItemClickListener(OnFinanceItemClickListener listener){
        financeItemClickListener = listener;
    }

    // 新增一個選項
    public void onNewItem (FinanceListHelper.FinanceListItem item) {
        // A null item is ignored. A duplicate shows an alert naming the product and is not added.
        // Duplicates are matched by code alone, so the same code under another name still counts
        // as a duplicate.
        if (item == null) return;
        if(hasItem(item)){
            // 已有相同股票
            DialogUtility.showSimpleAlertDialog(context, "商品重複"+ "[" + item.name + "(" + item.code +")" + "]").show();
            return;
        }
        // An item brought back from history may still carry isHistory 1. It is reset to 0 so it is
        // stored as an online entry.
        if(item.isHistory == 1){
            item.isHistory = 0;
        }
        itemList.addLast(item);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    // 比較是否有相同 ID
    private boolean hasItem(FinanceListHelper.FinanceListItem newItem){
        boolean result = false;
        // A null or empty list means no duplicate. Otherwise the first item with an equal code
        // ends the scan.
        if(itemList == null || itemList.isEmpty()) return result;
        for (FinanceListHelper.FinanceListItem item: itemList) {
            if(item.code.equals(newItem.code)){
                result = true;
                break;
            }
        }
        return result;
    }

    public FinanceListEditItemAdapter(Context context, OnStartDragListener startDragListener, FinanceListHelper.GeneralFinanceListItem generalFinanceListItem, boolean isHistory) {
        this.context = context;
        this.startDragListener = startDragListener;
        this.generalFinanceListItem = generalFinanceListItem;
        // The flag picks which shared list this adapter shows. The page builds one adapter of each
        // kind over the same GeneralFinanceListItem.
        this.itemList = isHistory ? generalFinanceListItem.historyItemList : generalFinanceListItem.onlineItemList;
        this.isHistory = isHistory;

        // 一開始沒有準備移除
        isReadyRemove = false;
    }

    final void translate(View v, boolean isMoveLeft){
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemDismiss(int position) {
        // The listener removes the item from the shared list. For the page, onRemove moves it to
        // the front of history. After that, the adapter announces the removal for the animation.
        if(financeItemClickListener != null)
            financeItemClickListener.onRemove(FinanceListEditItemAdapter.this, position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The two positions swap in place in the shared online list. For example, a drag from 1 to
        // 2 trades those two items, and saveChange then stores the new order.
        Collections.swap(itemList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onBindViewHolder(final FinanceListEditItemViewHolder holder, final int position) {
        if(isHistory) {

            // 到達 10 隻股票時隱藏歷史紀錄的 addImage

            LinkedList<FinanceListHelper.FinanceListItem> onlineItemList = generalFinanceListItem.onlineItemList;
            // History rows offer a restore only while the online list has fewer than 10 items.
            // With 9 online items each history row shows the add icon in white. With 10, the icon
            // is hidden, the click handler is removed and the name uses the muted colour.
            int onlineCount = onlineItemList == null ? 0 : onlineItemList.size();
            holder.removeImage.setVisibility(View.GONE);
            holder.move.setVisibility(View.INVISIBLE);
            // View holders are recycled, so every listener a row does not use is cleared here.
            // This stops a history row from keeping an online row's drag handler.
            holder.move.setOnTouchListener(null);
            if(onlineCount < 10){
                holder.addImage.setVisibility(View.VISIBLE);
                holder.stockName.setTextColor(Color.WHITE);
                holder.addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position captured at bind time is passed along with the item. The
                        // page uses it to remove the entry from history.
                        if(financeItemClickListener != null)
                            financeItemClickListener.onHistoryBack(itemList.get(position), position);
                    }
                });
            }
            else {
                holder.addImage.setVisibility(View.INVISIBLE);
                holder.addImage.setOnClickListener(null);

                holder.stockName.setTextColor(0xff82898c);
            }
        }else {
            holder.removeImage.setVisibility(View.VISIBLE);
            holder.addImage.setVisibility(View.GONE);

            holder.move.setVisibility(View.VISIBLE);
            // This enters the pending-remove state, shows the row's confirm button and tells the
            // listener. The row stays until that button is tapped, which runs onItemDismiss.
            holder.removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag covers the whole adapter, not one row. While it is set, pressing
                    // any row's drag handle does nothing.
                    isReadyRemove = true;
                    holder.btnRemove.setVisibility(View.VISIBLE);
                    if(financeItemClickListener != null)
                        financeItemClickListener.onItemRemoveSelected(holder, position);

                }
            });
            holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isReadyRemove = false;
                    // getAdapterPosition gives the row's current place after any drags. The remove
                    // therefore hits the item this row shows now.
                    onItemDismiss(holder.getAdapterPosition());
                }
            });
            holder.move.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(isReadyRemove) return false; // 準備從 recycleView 移除了, 不用管他準備幹嘛
                        if(financeItemClickListener != null)
                            financeItemClickListener.onStartDrag(holder);
                        // The online adapter is built with the page as its drag listener. The
                        // history adapter gets null but never reaches this branch.
                        startDragListener.onStartDrag(holder);
                    }
                    // Returning false leaves the touch unconsumed, so other handlers still receive
                    // it.
                    return false;
                }
            });
        }

        // Each bind hides the confirm button, so a recycled view never shows a stale remove
        // confirmation.
        holder.btnRemove.setVisibility(View.GONE);
        holder.stockName.setText(itemList.get(position).name);
        holder.stockName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name while a remove is pending cancels it. The flag is cleared, this
                // row's confirm button is hidden and the listener is told, which turns dragging
                // back on.
                if(isReadyRemove){ // 當準備從 recycleView 拿掉時
                    isReadyRemove = false;
                    holder.btnRemove.setVisibility(View.GONE);

                    translate(holder.itemView, false);
                    if(financeItemClickListener != null){
                        financeItemClickListener.onItemRemoveCanceled(holder, position);
                    }
                }

            }
        });
    }

    @Override
    public FinanceListEditItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, because the RecyclerView adds it
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.speedorder_finance_list_edit_item, parent, false);
        return new FinanceListEditItemViewHolder(view, isHistory);
    }

    /**
     * Looks up the row's views once. onItemSelected and onItemClear are the drag highlight hooks:
     * the row turns light grey while it is picked up and goes back to transparent when dropped.
     */
    public class FinanceListEditItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private ImageView addImage, removeImage,move;
        private TextView stockName;
        Button btnRemove;
        public FinanceListEditItemViewHolder(View itemView, boolean isHistory) {
            super(itemView);

            addImage=(ImageView) itemView.findViewById(R.id.speedorder_finance_edit_list_item_add);
            removeImage=(ImageView) itemView.findViewById(R.id.speedorder_finance_edit_list_item_delete);
            stockName=(TextView) itemView.findViewById(R.id.speedorder_finance_edit_list_item_stock_name);
            move=(ImageView) itemView.findViewById(R.id.speedorder_finance_edit_list_item_order);
            btnRemove = (Button)itemView.findViewById(R.id.speedorder_finance_edit_list_item_btn_confirm_delete);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }
}
