package com.drateto.function.classical;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import java.util.ArrayList;

/**
 * Fragment that shows a finance list as pages, each page backed by one CustomAdapter in
 * viewsAdapter and one view in pageViews. All rows share one scroller, so their columns scroll
 * sideways together.
 */
public class FinanceListManagerViewPager extends BaseFragment implements
		ClassicalFinanceInterface,ITradeNotification {
	protected String[] columnKeys;

    protected ScrollerCompat scroller;

    protected boolean isBusy;
    protected boolean isAdapterReady;
    protected boolean isLocked;
    protected boolean isPageReady;
    
    protected ArrayList<STKItem> stockItems;
    protected ArrayList<STKItem> currentItems;
    String gid;
    String myStocks;
    protected ArrayList<View> pageViews;
    
    protected int dataColumnCount;
    protected int errorWidth;
    
    protected int dataWidth;
    protected int columnWidth2;
    protected float textSize;
    protected float descriptionTextSize;
    
    protected float iconSize2;
    protected float screenWidth;
    protected float lastTouchY;

    private ArrayList<CustomAdapter> viewsAdapter;

    private String[] originalPositionList;

   
	private Bundle mCustomItemData;
    private String[] mPositionList;

    /**
     * Acts as a one-shot tap gate. A click handler clears it before acting and sets it back on
     * every path that does not open a page. It stays false once a page or order screen has been
     * opened.
     */
    private boolean isItemClicked; // 若为false则代表已经是开了一个页面
	protected boolean isTouchName;
    private boolean onStockDescriptionTagSetting;   //个股一览的设定
    private boolean isUSQuote;
    private int mDelayWidth;
    private int mDelayHeight;
    private int mNameWidth;
    private int mNameHeight;

    private class ViewDataHolder {
        TextView titleView;
        DratetoTextView code;  // 股票代码显示栏
        LinearLayout barContainer; // 成交前动态条显示业面
        KBar kBar; // 成交前动态条
        InOutBar inOutBar; // 内外盘条
        TextView bgText;
        DratetoTextView changeView; // 股票名称显示栏
        TextView volumeView;
        TextView amountView;
        ImageView arrowIcon; //语音播放的标识
        ImageView flagIcon;
        ImageView alertIcon;
        FinanceTextView financeView;
        TextView delayBubble; // 延迟泡泡
        TextView errorText; // 错误讯息显示栏
    }
    
    /**
     * Expandable-list adapter for one page. Only group views are built here, one row per STKItem.
     */
    protected class CustomAdapter extends BaseExpandableListAdapter {
        private int pageIndex = 0;
        
        public int getPageIndex() {
            return pageIndex;
        }
        
        private ClassicalFinanceInterface classicalFinanceInterface;
        public void setClassicalFinanceInterface(ClassicalFinanceInterface classicalFinanceInterface) {
            this.classicalFinanceInterface = classicalFinanceInterface;
        }

        /**
         * Every group reports id 0 and hasStableIds is false, so the list cannot track rows by id
         * across data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }
        
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            View view = null;
            final STKItem item = (STKItem) getGroup(groupPosition);
            ViewDataHolder holder;
            if (convertView == null) {
                view = activity.getLayoutInflater().inflate(R.layout.list_item_v2, parent, false); 
                view.setBackgroundResource(android.R.drawable.list_selector_background);
                
                // 个股一览界面
                FinanceRowLayout financeRowLayout = (FinanceRowLayout) view
                        .findViewById(R.id.finance_list_item_row_layout);
                // Rows get the fragment's shared scroller so a horizontal scroll moves every row
                // at once.
                financeRowLayout.setScroller(scroller);
                
                financeRowLayout.setIsTitle(false);
                financeRowLayout.setHeight();
                ViewGroup.LayoutParams layoutParams = financeRowLayout.getLayoutParams();
                // Row width is the sum of its parts: dataColumnCount is the title width (see the
                // title layout below), dataWidth is the data area, and two columnWidth2 slots hold
                // the name and code. For example, 200 + 600 + 2 × 150 gives 1100 px.
                layoutParams.width = dataColumnCount + dataWidth + columnWidth2 * 2;
                view.getLayoutParams().width = layoutParams.width;
                view.getLayoutParams().height = layoutParams.height;
                
                holder = new ViewDataHolder();
                
                holder.titleView = (TextView) view.findViewById(R.id.finance_list_item_description);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
                holder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                
                holder.code = (DratetoTextView) view.findViewById(R.id.finance_list_item_code);
                holder.code.setStkItemKey("CODE");
                holder.code.setGravity(Gravity.CENTER);
                holder.code.setTextSize(textSize);
                holder.code.setTextMargin((int) lastTouchY);
                
                holder.barContainer = (LinearLayout) view.findViewById(R.id.view_before_match);
                holder.kBar = (KBar) view.findViewById(R.id.view_kbar);
                holder.inOutBar = (InOutBar) view.findViewById(R.id.view_inoutbar);
                holder.bgText = (TextView) view.findViewById(R.id.text_bg);
                holder.changeView = (DratetoTextView) view.findViewById(R.id.text_name);
                holder.changeView.setStkItemKey("NAME", "Portfolio");
                holder.changeView.setGravity(Gravity.CENTER);
                holder.changeView.setTextSize(textSize);
                holder.volumeView = (TextView) view.findViewById(R.id.text_name_sub_1);
                holder.amountView = (TextView) view.findViewById(R.id.text_name_sub_2);

                //语言播放的标识
                holder.arrowIcon = (ImageView) view.findViewById(R.id.image_horn);
                holder.flagIcon = (ImageView) view.findViewById(R.id.image_product_states_1);
                holder.alertIcon = (ImageView) view.findViewById(R.id.image_product_states_2);

                LinearLayout.LayoutParams layoutParamslical = (LinearLayout.LayoutParams)holder.titleView.getLayoutParams();
                layoutParamslical.width = dataColumnCount;
                holder.titleView.setLayoutParams(layoutParamslical);

                LinearLayout.LayoutParams layoutParamslical2 = (LinearLayout.LayoutParams)holder.code.getLayoutParams();
                layoutParamslical2.width = columnWidth2;
                holder.code.setLayoutParams(layoutParamslical2);

                RelativeLayout.LayoutParams layoutParamsRlical = (RelativeLayout.LayoutParams) holder.arrowIcon.getLayoutParams();
                layoutParamsRlical.width = ( int)iconSize2;
                layoutParamsRlical.height = ( int)iconSize2;
                holder.arrowIcon.setLayoutParams(layoutParamsRlical);

                RelativeLayout.LayoutParams layoutParamsRlical2 = (RelativeLayout.LayoutParams) holder.flagIcon.getLayoutParams();
                layoutParamsRlical2.width = ( int)iconSize2;
                layoutParamsRlical2.height = ( int)iconSize2;
                holder.flagIcon.setLayoutParams(layoutParamsRlical2);

                RelativeLayout.LayoutParams layoutParamsRlical3 = (RelativeLayout.LayoutParams) holder.alertIcon.getLayoutParams();
                layoutParamsRlical3.width = ( int)iconSize2;
                layoutParamsRlical3.height = ( int)iconSize2;
                holder.alertIcon.setLayoutParams(layoutParamsRlical3);

                // Icon visibility set here applies only when a row is first inflated. Every bind
                // overwrites it further down.
                if(onStockDescriptionTagSetting){
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                    holder.flagIcon.setVisibility(View.VISIBLE);
                    holder.alertIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                    holder.flagIcon.setVisibility(View.INVISIBLE);
                    holder.alertIcon.setVisibility(View.INVISIBLE);
                }

                // name set layout size
                RelativeLayout.LayoutParams layoutParamsRlical_changeView = (RelativeLayout.LayoutParams) holder.changeView.getLayoutParams();
                layoutParamsRlical_changeView.width = mNameWidth;
                layoutParamsRlical_changeView.height = mNameHeight;
                holder.changeView.setLayoutParams(layoutParamsRlical_changeView);

                RelativeLayout.LayoutParams layoutParamsRlical_ViewName = (RelativeLayout.LayoutParams) view.findViewById(R.id.view_name).getLayoutParams();
                layoutParamsRlical_ViewName.width = mNameWidth;
                layoutParamsRlical_ViewName.height = mNameHeight;
                view.findViewById(R.id.view_name).setLayoutParams(layoutParamsRlical_ViewName);

                RelativeLayout.LayoutParams layoutParamsRlical_SubLayout = (RelativeLayout.LayoutParams) view.findViewById(R.id.text_name_sub_layout).getLayoutParams();
                layoutParamsRlical_SubLayout.width = mNameWidth;
                layoutParamsRlical_SubLayout.height = mNameHeight;
                view.findViewById(R.id.text_name_sub_layout).setLayoutParams(layoutParamsRlical_SubLayout);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
                lp.width = mNameWidth;
                holder.inOutBar.setLayoutParams(lp);
                
                FinanceDataLayout financeDataLayout = (FinanceDataLayout) view.findViewById(R.id.right_data);
                financeDataLayout.setHeight();
                
                holder.financeView = (FinanceTextView) financeDataLayout.findViewById(R.id.right_data_textview);
                holder.financeView.setPageIndex(pageIndex);

                // This mode is fixed when the row is created. A recycled row keeps whatever mode
                // it was built with.
                if (isAdapterReady) {
                    holder.financeView.setUsingSpecialMode(true);
                }

                holder.financeView.setIsViewPagerMode(true);

                holder.financeView.setStkItem(item);
                holder.financeView.setColumnWidth(columnWidth2);
                holder.financeView.setStkCode(originalPositionList);
                holder.financeView.setColumnKey(columnKeys);
                holder.financeView.setTotalAnimationTime(1500);
                holder.financeView.setAnimationLineHeight(2);
                

                //装载需要显示的列数
                LinearLayout.LayoutParams financeDataLayoutParams = (LinearLayout.LayoutParams) financeDataLayout.getLayoutParams();
                financeDataLayoutParams.width = dataWidth;
                financeDataLayout.setLayoutParams(financeDataLayoutParams);

                // 设置左name的宽
                LinearLayout.LayoutParams lnParams = (LinearLayout.LayoutParams)view.findViewById(R.id.left_name).getLayoutParams();
                lnParams.width = columnWidth2;
                view.findViewById(R.id.left_name).setLayoutParams(lnParams);

                holder.delayBubble = (TextView) view.findViewById(R.id.text_delay_bubble);
                RelativeLayout.LayoutParams delayParamsrParams = (RelativeLayout.LayoutParams) holder.delayBubble.getLayoutParams();
                delayParamsrParams.width = mDelayWidth;
                delayParamsrParams.height = mDelayHeight;
                // The bubble starts three and a quarter columns in. With columnWidth2 = 160 that
                // is 480 + 40 = 520 px.
                delayParamsrParams.leftMargin = (columnWidth2 * 3
                        + columnWidth2 / 4);
                holder.delayBubble.setLayoutParams(delayParamsrParams);

                holder.errorText = (TextView) view.findViewById(R.id.text_error);
                LinearLayout.LayoutParams errorTextParams = (LinearLayout.LayoutParams) holder.errorText.getLayoutParams();
                errorTextParams.width = dataWidth;
                holder.errorText.setLayoutParams(errorTextParams);
                
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewDataHolder) view.getTag();
            }
            
            // The name area places an order directly, but only in trade mode. The listener is
            // attached again on every bind, so it captures the current item and position.
            if (CommonInfo.isTrade) {
                view.findViewById(R.id.left_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (isItemClicked) {
                            isItemClicked = false;
                            // The item is looked up again at click time by page and position
                            // instead of using the item captured at bind time.
                            STKItem groupItem = (STKItem) viewsAdapter.get(pageIndex).getGroup(groupPosition);
                            if(groupItem.error != null) {
                                isItemClicked = true;
                                return;
                            }

                            // When order() returns false, the gate reopens so the user can tap
                            // again.
                            if (!TradeImpl.order.order(activity, item, 0, "")) {
                                isItemClicked = true;
                            }
                        }
                    }
                });
            }
            
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (isItemClicked) {
                        isItemClicked = false;
                        STKItem groupItem = (STKItem) viewsAdapter.get(pageIndex).getGroup(groupPosition);
                        if(groupItem.error != null) {
                            isItemClicked = true;
                            return;
                        } 
                        
                        // A tap that arrives while the horizontal scroll is still settling is
                        // ignored, so a fling does not open the detail page.
                        if (!scroller.isFinished()) {
                            isItemClicked = true;
                            return;
                        }
                        
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent",
                                "StockDetail");
                        Bundle stockDetailConfig = new Bundle();

                        // Custom lists without myStocks rebuild the item set in mPositionList
                        // order from mCustomItemData. mPositionList must be non-null, and a key
                        // missing from the bundle adds a null entry.
                        if(settings.getBoolean("Custom", false) && myStocks == null) {
                            ArrayList<STKItem> mItems = new ArrayList<STKItem>();
                            for(String key : mPositionList)
                            {
                                STKItem mItem = mCustomItemData.getParcelable(key);
                                mItems.add(mItem);
                            }
                            stockDetailConfig.putParcelableArrayList("ItemSet", mItems);
                            stockDetailConfig.putBoolean("Custom", true);
                        }else{
                            stockDetailConfig.putParcelableArrayList("ItemSet", stockItems);
                        }

                        // ItemPosition indexes into ItemSet. ItemSet order must therefore match
                        // the order of the adapter's groups.
                        stockDetailConfig.putInt("ItemPosition", groupPosition);
                        bundle.putBundle("Config", stockDetailConfig);
                        functionHost.doFunctionEvent(bundle);
                    }
                }
            });
                
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    // Returning false while locked, busy or scrolling leaves the long press
                    // unhandled.
                    if (isLocked || isBusy || !scroller.isFinished())
                        return false;
                    ImageView iv;
                    //找出对应的imageview: 只有可见的列才使用其语音标识
                    FinanceListExpanableListView listView = (FinanceListExpanableListView) CustomAdapter.this.getOuter()
                            .pageViews.get(pageIndex).findViewById(R.id.expanablelistview);
                    // Only a row that is on screen lends its voice icon. For an off-screen
                    // position a detached ImageView is passed instead. With first visible 10 and 8
                    // children, positions 10 to 17 use the row's icon.
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    if(groupPosition < firstVisiblePosition
                            ||groupPosition >= firstVisiblePosition + listView.getChildCount())
                    {
                        iv = new ImageView(activity);
                    }
                    else
                        iv = ((ViewDataHolder)v.getTag()).arrowIcon;
                    OnSTKLongClickListener onSTKLongClickListener = new OnSTKLongClickListener(
                            (STKItem) viewsAdapter.get(pageIndex).getGroup(groupPosition), iv, groupPosition);
                    onSTKLongClickListener.onLongClick(v);
                    return true;
                }
            });

            // 设置scroll到位置
            FinanceRowLayout layout = (FinanceRowLayout) view
                    .findViewById(R.id.finance_list_item_row_layout);
            // Every bind resets the horizontal offset so a recycled row lines up with the others.
            // The offset is 0 when isTouchName is set, otherwise three quarters of screenWidth,
            // e.g. 1080 gives 810.
            layout.scrollTo(
                    isTouchName ? 0 : (int) (screenWidth * 3f / 4f), 0);
            
            // 设置tag
            holder.barContainer.setTag(groupPosition);
            holder.titleView.setTag(groupPosition);
            holder.code.setTag(groupPosition);
            holder.kBar.setTag(groupPosition);
            holder.inOutBar.setTag(groupPosition);
            holder.bgText.setTag(groupPosition);
            holder.changeView.setTag(groupPosition);
            holder.volumeView.setTag(groupPosition);
            holder.amountView.setTag(groupPosition);
            holder.flagIcon.setTag(groupPosition);
            holder.alertIcon.setTag(groupPosition);
            holder.delayBubble.setTag(groupPosition);
            holder.errorText.setTag(groupPosition);
            
            holder.financeView.setTag(groupPosition);
            // The data view is first reset to page 0. It only gets the real page index when the
            // item has no error.
            holder.financeView.setPageIndex(0);
            
            // This block clears everything the row's previous item may have left behind: error
            // text, title, code, bubble, icons, bar and background animation.
            view.findViewById(R.id.right_data_textview).setVisibility(View.VISIBLE);
            holder.errorText.setText("");
            holder.errorText.setVisibility(View.GONE);
            holder.titleView.setText("");
            holder.titleView.postInvalidate();
            holder.code.setText("");
            holder.code.postInvalidate();
            holder.delayBubble.setVisibility(View.GONE);
            holder.flagIcon.setVisibility(View.INVISIBLE);
            holder.alertIcon.setVisibility(View.INVISIBLE);
            holder.barContainer.setVisibility(View.GONE);
            if(holder.bgText.getAnimation() != null)
                holder.bgText.clearAnimation();
            holder.bgText.setVisibility(View.INVISIBLE);

            // US quote mode always shows the code. Otherwise a code containing ".US" shows the
            // code, and anything else shows the name. This replaces the key set at inflation.
            if (!isUSQuote) {
                if(item.code != null && item.code.contains(".US"))
                    holder.changeView.setStkItemKey("CODE");
                else
                    holder.changeView.setStkItemKey("NAME");
            } else {
                holder.changeView.setStkItemKey("CODE");
            }

            holder.changeView.setSTKItem(item);
            holder.changeView.postInvalidate();

            // The new-law path and the old path each set bar and state icons. Only one of them
            // runs per bind.
            if(CommonInfo.isNewLaw) {
                FinanceListUtility.setProductState(activity, item, holder.kBar,
                        holder.barContainer, holder.changeView, holder.volumeView, holder.volumeView, holder.alertIcon);
            }else{
                FinanceListUtility.setupKBar_BeforeMatch(activity, item, holder.kBar,
                        holder.barContainer);
                FinanceListUtility.setProductStateIcon(activity, item, holder.changeView, holder.volumeView, holder.volumeView,
                        holder.flagIcon, holder.alertIcon,onStockDescriptionTagSetting);
            }

            FinanceListUtility.setupInOutBar(activity, holder.inOutBar, item);
            
            // 设置语音标识图片
            if(CommonInfo.isOpenSoundPlay) {
                // The voice icon shows only for custom lists without myStocks whose item is
                // registered with TTSManager under gid. Its image follows the global sound switch.
                if(settings.getBoolean("Custom") && myStocks == null) {
                    if(TTSManager.isExistItem(activity, gid, item.code)) {
                        holder.arrowIcon.setVisibility(View.VISIBLE);
                        holder.arrowIcon.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
                    } else {
                        holder.arrowIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
            }
                
            holder.code.setSTKItem(item);
            holder.code.postInvalidate();
            
            if (item.productStatus != null) {
                try {
                    Long.parseLong(item.productStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // The description title is filled only when productStatus is non-null. Otherwise
                // it stays empty from the reset above.
                String description = Utility.getDescriptionText(item,
                        getConfig(activity));
                holder.titleView.setText(description);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
                holder.titleView.invalidate();
            }

            // An error row hides the data text and delay bubble and shows the error text, fitted
            // to errorWidth at textSize.
            if (item.error != null) {
                view.findViewById(R.id.right_data_textview).setVisibility(View.GONE);
                holder.delayBubble.setVisibility(View.GONE);
                UICalculator.setAutoText(holder.errorText, item.error, errorWidth, textSize);
                holder.errorText.setVisibility(View.VISIBLE);
            } else {
                holder.financeView.setPageIndex(pageIndex);
                holder.financeView.setStkItem(item);
                holder.financeView.postInvalidate();
                if(holder.delayBubble != null) {
                    // An item without pull refresh must not keep a delay animation left over from
                    // a recycled row.
                    if (! CommonInfo.pullRefreshOn(item)) {
                        if (holder.delayBubble.getAnimation() != null)
                            holder.delayBubble.clearAnimation();
                    }
                }

                // The delay animation starts only for pull-refresh items in a custom list without
                // myStocks. It also needs the item not yet marked as shown, no animation already
                // running, and this page being the current one.
                if (CommonInfo.pullRefreshOn(item) && settings.getBoolean("Custom", false) && myStocks == null) {
                    if ((!item.isDelayTagShown) && holder.delayBubble.getAnimation() == null
                            && pageIndex == this.classicalFinanceInterface.getCurrentpage())
                        FinanceListUtility.doHKUSDelayAnimation(item,
                                holder.delayBubble, getConfig(activity).getProperty(
                                        "DELAY_TEXT", ""), 3000);
                } else {
                    holder.delayBubble.setVisibility(View.GONE);
                }
            }
            // Any bind on the current page marks the item as shown, even when no animation started
            // or the item has an error. Later binds then skip the animation.
            if (pageIndex == this.classicalFinanceInterface.getCurrentpage()) {
                item.isDelayTagShown = true;
            }
            return view;
        }
    }

}
