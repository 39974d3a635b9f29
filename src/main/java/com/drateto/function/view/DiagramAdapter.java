/*
 * Feeds an expandable RecyclerView whose parent rows are DaigramSTKItem objects wrapping an
 * STKItem and whose child rows are alert Bundles. getItemViewType sorts each position into a
 * parent row (0), a child row (1), the trailing footer (2) or an ad slot (3), and
 * onCreate…ViewHolder inflates the matching layout. The holders call back through itemEvent and
 * ChilditemClick, and the adapter turns those calls into FinanceEventImpl actions that carry an
 * item position, reduced by one when isAdEnable is set. delayItem, a Bundle keyed by stock code,
 * is handed to each new parent holder, replaced by setitems and rebuilt by clearAnimation.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.object.ExpandRecyclerAdapter;

import java.util.List;

public class DiagramAdapter extends ExpandRecyclerAdapter<DaigramHolder, DaigramAlertHolder> implements DaigramHolder.itemEvent, DaigramAlertHolder.ChilditemClick {

    private LayoutInflater mInflator;
    /**
     * Passed to every parent holder on a full bind; setGid changes it for later binds.
     */
    private String gid;
    private final int defaultFrameColor = 0xFF464D4F; // 預設邊框顏色
    /**
     * Keys are stock codes mapped to true, as written by clearAnimation; the current reference is
     * given to each parent holder when it is created.
     */
    private Bundle delayItem;
    private boolean isAdEnable; // 是否有廣告 則其type = 3 (廣告與finance 為fragment 交互使用)
    /**
     * Applied as the RecyclerView layout height of every non-footer parent row.
     */
    private int itemHeight; // height of item
    private boolean isCustom = true; // 為自訂清單

    private FinanceEventImpl financeEvent;
    private Activity activity;

    /**
     * Set by setitems to whether a non-null result Bundle has entries; only footer holders receive
     * it.
     */
    private boolean Delay_Source = false;

    public DiagramAdapter(Activity activity, @NonNull List<? extends ParentListItem> itemList, String gid, int itemheight, FinanceEventImpl financeEvent, Bundle result) {
        super(itemList);
        mInflator = LayoutInflater.from(activity);
        this.activity = activity;
        this.gid = gid;
        this.itemHeight = itemheight;
        this.delayItem = result;
        this.financeEvent = financeEvent;
    }

    /**
     * Ids follow the adapter position rather than the item, so a moved item gets a new id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Parents come wrapped in ParentWrapper and anything else is a child. Example with
        // isAdEnable false and mItemList.size() of 5: a parent at position 4 gets 2 (footer), a
        // parent at position 1 gets 0, and a child gets 1 at any position.
        Object listItem = getListItem(position);
        if (listItem instanceof ParentWrapper) {
            if (isAdEnable) {
                if (position == 0) {
                    return 3; // 廣告
                } else if (position == mItemList.size() - 1) {
                    return 2; // footer
                } else {
                    return 0;
                }
            } else {
                if (position == mItemList.size() - 1) {
                    return 2; // footer
                } else {
                    return 0;
                }
            }
        } else if (listItem == null) {
            throw new IllegalStateException("Null object added");
        } else {
            return 1;
        }
    }

    /**
     * Binding happens in the overload that takes payloads; this one does nothing.
     */
    @Override
    public void onBindParentViewHolder(DaigramHolder parentViewHolder, int position, ParentListItem parentListItem) {

    }

    @Override
    public DaigramHolder onCreateParentViewHolder(ViewGroup viewGroup, int viewType) {
        // The footer holder gets the view type and Delay_Source instead of a listener and the
        // delay Bundle.
        if (viewType == 2) {
            View view = mInflator.inflate(R.layout.diagram_footer, viewGroup, false);
            return new DaigramHolder(view, activity, viewType,Delay_Source);
        } else if (viewType == 3) {
            return null;
        } else {
            View partView = mInflator.inflate(R.layout.item_finance_diagram, viewGroup, false);
            ((RecyclerView.LayoutParams) partView.getLayoutParams()).height = itemHeight;
            partView.setBackgroundColor(defaultFrameColor);
            // This adapter is the holder's itemEvent listener, so the holder's taps come back
            // through onItemClcik and onItemLongClick.
            return new DaigramHolder(partView, activity, this, delayItem);
        }
    }

    @Override
    public DaigramAlertHolder onCreateChildViewHolder(ViewGroup childViewHolder) {
        View view = mInflator.inflate(R.layout.daigram_item_alert_v2, childViewHolder, false);
        return new DaigramAlertHolder(view, activity, this);
    }

    @Override
    public void onBindChildViewHolder(DaigramAlertHolder childViewHolder, int position, Object childListItem) {
        // The child's index within its own parent is found by scanning parents in order; the first
        // parent whose list contains the Bundle wins, and -1 stays if none does. The index is
        // written into the child Bundle itself, so the holder gets it from bind. Example: parent 0
        // has two alerts and parent 1 has three, so binding parent 1's third alert stores
        // childPosition 2.
        Bundle bundle = (Bundle) childListItem;
        List parents = getParentItemList();
        int childPosition = -1;
        childloop:
        for (int i = 0, length = parents.size(); i < length; i++) {
            ParentListItem parent = (ParentListItem) parents.get(i);
            if (parent.getChildItemList() != null) {
                if (parent.getChildItemList().contains(childListItem)) {
                    childPosition = parent.getChildItemList().indexOf(childListItem);
                }
            }
            // Stops at the first parent that holds the child.
            if (childPosition > -1) {
                break childloop;
            }
        }
        bundle.putInt("childPosition", childPosition);
        childViewHolder.bind(bundle);
    }

    @Override
    public void onBindParentViewHolder(DaigramHolder partViewHolder, int position, ParentListItem listItem, List<Object> payloads) {
        // Any payload triggers only the partial refresh through updateNC; with no payload the row
        // is fully rebound.
        DaigramSTKItem item = (DaigramSTKItem) listItem;
        if (payloads.size() > 0) {

            partViewHolder.updateNC(item);

        } else {
            // The index among parents only, which differs from the adapter position once children
            // are expanded above this row.
            int pos = getParentItemList().indexOf(item);
            partViewHolder.bind(item, gid, pos, isCustom);
        }

        final View view = partViewHolder.itemView;
        // Each row is tagged with its adapter position in its content description.
        if (view != null)
            view.setContentDescription("DiagramList" + position);
    }

    @Override
    public void onBindChildViewHolder(DaigramAlertHolder childViewHolder, int position, Object childListItem, List<Object> payloads) {
        // Ignores payloads and finds childPosition exactly as the overload without payloads does.
        Bundle bundle = (Bundle) childListItem;
        List parents = getParentItemList();
        int childPosition = -1;
        childloop:
        for (int i = 0, length = parents.size(); i < length; i++) {
            ParentListItem parent = (ParentListItem) parents.get(i);
            if (parent.getChildItemList() != null) {
                if (parent.getChildItemList().contains(childListItem)) {
                    childPosition = parent.getChildItemList().indexOf(childListItem);
                }
            }
            if (childPosition > -1) {
                break childloop;
            }
        }
        bundle.putInt("childPosition", childPosition);
        childViewHolder.bind(bundle);
    }

    @Override
    public void onItemClcik(int pos) {
        List parents = getParentItemList();
        Bundle bundle = new Bundle();
        // With an ad slot at position 0, the reported item position is shifted down by one.
        bundle.putInt(FinanceEventImpl.KEY_ITEM_POSITION, isAdEnable ? pos - 1 : pos);
        DaigramSTKItem stk = (DaigramSTKItem) parents.get(pos);
        // A null error marks an item that opens normally; the listener gets ACTION_ITEM_CLICK with
        // no object.
        if ( stk.stkitem.error == null) { // 一般商品的開放
            if (financeEvent != null) {
                financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_CLICK, bundle, null);
            }
            return;
        }

        // For an item with an error, an event fires only when the quotation permission flag is on
        // and the item is quote restricted; any other error item does nothing on click.
        if (financeEvent != null) {
            // osf 缺少權限 判斷是否為受限制商品
            if (!CommonInfo.enableOsfQuotationPermission) {
                return;
            }
            STKItem item = ((DaigramSTKItem) parents.get(isAdEnable ? pos - 1 : pos)).stkitem;
            if (item != null && item.isQuoteRestricted) {
                // osf 受限制商品
                financeEvent.doEvent(FinanceEventImpl.ACTION_RESTRICTED_QUOTATION_ITEM_CLICK, bundle, item);
                return;
            }
        }
    }

    @Override
    public void onItemLongClick(int pos, ImageView origin) {
        // The long-pressed ImageView is passed as the event object.
        if (financeEvent != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(FinanceEventImpl.KEY_ITEM_POSITION, isAdEnable ? pos - 1 : pos);
            financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_LONG_CLICK, bundle, origin);
        }
    }

    /**
     * A null result keeps the previous delayItem and Delay_Source; in every case
     * notifyDataSetChanged rebinds all rows.
     */
    public void setitems(@NonNull List<? extends ParentListItem> itemList, Bundle result) {
        super.setitems(itemList);
        if (result != null) {
            delayItem = result;
            Delay_Source = delayItem.size() > 0;
        }
        notifyDataSetChanged();
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    @Override
    public void delteAlert(int pos, String delayStock_code) {
        if (financeEvent != null) {
            int index = -1;
            List<? extends ParentListItem> parents = getParentItemList();
            for (int i = 0, length = parents.size(); i < length; i++) {
                DaigramSTKItem item = (DaigramSTKItem) parents.get(i);
                STKItem code = item.stkitem;
                if (code != null && code.code.equals(delayStock_code)) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                Bundle bundle = new Bundle();
                bundle.putInt(FinanceEventImpl.KEY_ITEM_POSITION, isAdEnable ? index - 1 : index);
                bundle.putInt(FinanceEventImpl.KEY_ALERT_POSITION, pos);
                financeEvent.doEvent(FinanceEventImpl.ACTION_DELETE_ALERT_CLICK, bundle, null);
                // Removal uses the parent index without the ad shift, while the event carries the
                // shifted value.
                notifyChildItemRemoved(index, pos);
            }
        }
    }

    @Override
    public void actionAlert(int pos, String delayStock_code) {
        int index = -1;
        List<? extends ParentListItem> parents = getParentItemList();
        for (int i = 0, length = parents.size(); i < length; i++) {
            DaigramSTKItem item = (DaigramSTKItem) parents.get(i);
            STKItem code = item.stkitem;
            if (code != null && code.code.equals(delayStock_code)) {
                index = i;
                break;
            }
        }
        if (index > -1 && financeEvent != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(FinanceEventImpl.KEY_ITEM_POSITION, isAdEnable ? index - 1 : index);
            bundle.putInt(FinanceEventImpl.KEY_ALERT_POSITION, pos);
            financeEvent.doEvent(FinanceEventImpl.ACTION_ALERT_CLICK, bundle, null);
            notifyChildItemRemoved(index, pos);
        }
    }

    public void setisCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public void clearAnimation() {
        // 若資料更新 更新動畫list
        if (delayItem == null) {
            delayItem = new Bundle();
        } else {
            delayItem.clear();
        }
        int size = getParentItemList().size();
        for (int i = 0; i < size; i++) {
            if (isCustom && CommonInfo.isDelayItem(((DaigramSTKItem) getParentItemList().get(i)).stkitem)) {
                delayItem.putBoolean(((DaigramSTKItem) getParentItemList().get(i)).stkitem.code, true);
                ((DaigramSTKItem) getParentItemList().get(i)).stkitem.isDelayTagShown = false;
            }
        }
    }
}
