package com.drateto.widget.object;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of parents that open into their children (the expandablerecyclerview
 * model: ParentListItem, ParentWrapper), on the AndroidX RecyclerView. The flat list mItemList
 * holds a ParentWrapper per parent followed, while it is expanded, by its children. Subclasses
 * choose view types: every type other than TYPE_CHILD is a parent type and is passed to
 * onCreateParentViewHolder. Every bind goes to the four-argument bind methods (a full bind with no payloads).
 */
public abstract class ExpandRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ParentViewHolder.ParentListItemExpandCollapseListener {

    protected static final int TYPE_PARENT = 0;
    protected static final int TYPE_CHILD = 1;

    protected List<Object> mItemList;
    private List<? extends ParentListItem> mParentItemList;

    public ExpandRecyclerAdapter(@NonNull List<? extends ParentListItem> parentItemList) {
        setitems(parentItemList);
    }

    /**
     * Puts a new parent list in place (the caller notifies the view). A parent that was open
     * before stays open; a new one opens when it is initially expanded.
     */
    public void setitems(@NonNull List<? extends ParentListItem> parentItemList) {
        List<ParentListItem> expanded = new ArrayList<ParentListItem>();
        if (mItemList != null) {
            for (Object item : mItemList) {
                if (item instanceof ParentWrapper && ((ParentWrapper) item).isExpanded()) {
                    expanded.add(((ParentWrapper) item).getParentListItem());
                }
            }
        }
        mParentItemList = parentItemList;
        mItemList = new ArrayList<Object>();
        for (ParentListItem parentListItem : parentItemList) {
            ParentWrapper wrapper = new ParentWrapper(parentListItem);
            mItemList.add(wrapper);
            if (wrapper.isInitiallyExpanded() || expanded.contains(parentListItem)) {
                wrapper.setExpanded(true);
                List<?> children = wrapper.getChildItemList();
                if (children != null) {
                    mItemList.addAll(children);
                }
            }
        }
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem,
                                       List<Object> payloads) {
        onBindParentViewHolder(parentViewHolder, position, parentListItem);
    }

    public void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem, List<Object> payloads) {
        onBindChildViewHolder(childViewHolder, position, childListItem);
    }

    public List<? extends ParentListItem> getParentItemList() {
        return mParentItemList;
    }

    protected Object getListItem(int position) {
        if (position < 0 || position >= mItemList.size()) {
            return null;
        }
        return mItemList.get(position);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getListItem(position) instanceof ParentWrapper ? TYPE_PARENT : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(parent);
        }
        PVH holder = onCreateParentViewHolder(parent, viewType);
        if (holder != null) {
            holder.setParentListItemExpandCollapseListener(this);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getListItem(position);
        if (item instanceof ParentWrapper) {
            ParentWrapper wrapper = (ParentWrapper) item;
            PVH parentViewHolder = (PVH) holder;
            if (parentViewHolder.shouldItemViewClickToggleExpansion()) {
                parentViewHolder.setMainItemClickToExpand();
            }
            parentViewHolder.setExpanded(wrapper.isExpanded());
            onBindParentViewHolder(parentViewHolder, position, wrapper.getParentListItem(), new ArrayList<Object>());
        } else {
            onBindChildViewHolder((CVH) holder, position, item, new ArrayList<Object>());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        Object item = getListItem(position);
        if (item instanceof ParentWrapper) {
            onBindParentViewHolder((PVH) holder, position, ((ParentWrapper) item).getParentListItem(), payloads);
        } else {
            onBindChildViewHolder((CVH) holder, position, item, payloads);
        }
    }

    @Override
    public void onParentListItemExpanded(int position) {
        Object item = getListItem(position);
        if (!(item instanceof ParentWrapper) || ((ParentWrapper) item).isExpanded()) {
            return;
        }
        ParentWrapper wrapper = (ParentWrapper) item;
        wrapper.setExpanded(true);
        List<?> children = wrapper.getChildItemList();
        if (children != null && !children.isEmpty()) {
            mItemList.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
    }

    @Override
    public void onParentListItemCollapsed(int position) {
        Object item = getListItem(position);
        if (!(item instanceof ParentWrapper) || !((ParentWrapper) item).isExpanded()) {
            return;
        }
        ParentWrapper wrapper = (ParentWrapper) item;
        wrapper.setExpanded(false);
        List<?> children = wrapper.getChildItemList();
        if (children != null && !children.isEmpty()) {
            for (int i = 0; i < children.size(); i++) {
                mItemList.remove(position + 1);
            }
            notifyItemRangeRemoved(position + 1, children.size());
        }
    }

    /** Opens the parent (when it is in the list and closed) to show its children. */
    public void expandParent(ParentListItem parentListItem) {
        for (int i = 0; i < mItemList.size(); i++) {
            Object item = mItemList.get(i);
            if (item instanceof ParentWrapper && ((ParentWrapper) item).getParentListItem() == parentListItem) {
                onParentListItemExpanded(i);
                return;
            }
        }
    }

    private int getParentWrapperIndex(int parentPosition) {
        int parentIndex = -1;
        for (int i = 0; i < mItemList.size(); i++) {
            if (mItemList.get(i) instanceof ParentWrapper) {
                parentIndex++;
                if (parentIndex == parentPosition) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Tells the list that the child at childPosition of the parent at parentPosition was removed
     * from the parent's child list: an expanded parent drops that row.
     */
    public void notifyChildItemRemoved(int parentPosition, int childPosition) {
        int parentIndex = getParentWrapperIndex(parentPosition);
        if (parentIndex < 0) {
            return;
        }
        ParentWrapper wrapper = (ParentWrapper) mItemList.get(parentIndex);
        if (wrapper.isExpanded()) {
            int index = parentIndex + childPosition + 1;
            if (index < mItemList.size() && !(mItemList.get(index) instanceof ParentWrapper)) {
                mItemList.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    /** Redraws the row of the parent at parentPosition (its item taken again from the parent list). */
    public void notifyParentItemChanged(int parentPosition) {
        notifyParentItemChanged(parentPosition, null);
    }

    /** Like notifyParentItemChanged(int), with a payload for a partial rebind. */
    public void notifyParentItemChanged(int parentPosition, Object payload) {
        int parentIndex = getParentWrapperIndex(parentPosition);
        if (parentIndex < 0) {
            return;
        }
        if (parentPosition < mParentItemList.size()) {
            ((ParentWrapper) mItemList.get(parentIndex)).setParentListItem(mParentItemList.get(parentPosition));
        }
        notifyItemChanged(parentIndex, payload);
    }
}
